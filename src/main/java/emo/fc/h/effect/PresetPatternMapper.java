/*
 * Reads DrawingML-style shape markup held as dom4j elements and writes the results into a shape's
 * shared attribute rows: line and fill styles, shadows, 3D camera and light settings, text body
 * properties, preset geometry adjust values, arcs and line paths, and ink, which toInkml can also
 * write back out as InkML. Methods such as applyLineStyle, applyShapeStyle and
 * applyStyleRefsExtended take a SolidObject or ShapeObject plus an ImportContext. Colors go
 * through the context's ColorResolver, which keeps the result of its last parse, so each parse
 * must come right before the getColor, getTransparency or getSchemeIndex reads that belong to it.
 * Attribute setters return a new lib index that the code stores back on the object; convertFill
 * instead returns that index to its caller.
 */
package emo.fc.h.effect;

import android.util.Base64;
import android.util.Log;

import com.android.java.awt.Color;

import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.isf.IsfDataObject;
import emo.commonkit.isf.InkInfo;
import emo.commonkit.isf.InkPathBuilder;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;
import text.chars.ScaleFactors;
import emo.commonkit.AttributeChecker;
import emo.graphics.attr.CharAttrHelper;
import app.editor.ShapeObject;
import orge.dom4j.Branch;
import com.android.java.awt.geom.Rectangle2D;
import emo.commonkit.TextAttrUtil;
import java.util.Vector;
import emo.commonkit.isf.InkPoint;
import emo.commonkit.isf.Stroke;
import emo.fc.export.ValueParser;
import emo.fc.image.BorderTypes;
import emo.fc.image.Namespaces;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import org.dom4j.QName;
import java.util.Arrays;
import emo.graphics.shapes.Arc;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.NumberParser;
import emo.commonobj.IntList;

/**
 * Holds only static methods and declares no fields. The only state shared between calls lives in
 * the objects passed in, chiefly the ImportContext's color resolver and the attribute libs and
 * rows of each shape.
 */
public class PresetPatternMapper {

	/**
	 * Resolves the element's id attribute through the relationships to a target and builds a
	 * hyperlink from it. The result is null when the id is missing or empty, or when the
	 * relationship gives no non-empty target. Otherwise the tooltip attribute, which may be null,
	 * is passed on to HtmlUtils.createHyperLink with an empty string as the last argument.
	 */
	public static HyperLink createHyperLink(int type, Element element, Relationships relationships, DoorsSheet sheet) {
        String id = element.attributeValue("id");
        HyperLink link = null;
        if(id != null && id.length() > 0) {
            String target = relationships.getTargetById(id);
            if(target != null && target.length() > 0) {
                String tooltip = element.attributeValue("tooltip");
                link = HtmlUtils.createHyperLink(type, sheet, target, tooltip, "");
            }
        }
		return link;
	}

	/**
	 * Loads an ink element, with a definitions child and a trace child, into the object's ink
	 * data. Brush properties give color, width and transparency. Annotations of type data, types
	 * and path give stored ink bytes, stroke types and scaled points. The method returns false
	 * only when definitions or trace is missing, and true otherwise, even when nothing ends up
	 * attached. toInkml writes the same three annotation types, so both methods must agree on
	 * those names.
	 */
	public static boolean applyInk(Element element, SolidObject object) {
        Element definitions = element.element("definitions");
        Element trace = element.element("trace");
        if(definitions == null || trace == null)
		return false;
        // These are the values used when no brush matches: the ARGB int 0xFF000000 (opaque black),
        // a width of 2 and full opacity 255.
        int color = -16777216;
        float width = 2.0F;
        String contextRef = trace.attributeValue("contextRef");
        String brushRef = trace.attributeValue("brushRef");
        int alpha = 255;
        // Brush properties are read only when the trace names both a context and a brush. Every
        // child of definitions is compared, not only brush elements, and a later child with the
        // same id overwrites values taken from an earlier one.
        if(contextRef != null && brushRef != null) {
            List brushes = definitions.elements();
            if(brushes != null) {
                for(int i = 0; i < brushes.size(); ++i) {
                    Element brush = (Element)brushes.get(i);
                    String id = brush.attributeValue("id");
                    // brushRef holds a fragment reference, so a brush with id br0 matches the
                    // string #br0.
                    if(brushRef.equals("#"+id)) {
                        List properties = brush.elements();
                        if(properties != null) {
                            for(int j = 0; j < properties.size(); ++j) {
                                Element property = (Element)properties.get(j);
                                if("brushProperty".equals(property.getName())) {
                                    String name = property.attributeValue("name");
                                    String value = property.attributeValue("value");
                                    String units = property.attributeValue("units");
                                    if("color".equals(name)){
										// When the color string can't be parsed, the default black
										// stays in place.
										Color parsed = HtmlUtils.parseColor(value);
										if(parsed != null ){

											color =  parsed.getRGB();
										}


									}else if("width".equals(name)) {
                                        // Value and units are joined before parsing, so value 0.05
                                        // with units cm is parsed as the length 0.05cm.
                                        width = HtmlUtils.parseCssLength(value + units);
                                    } else if("transparency".equals(name)) {
                                        // Transparency is stored inverted as alpha, so
                                        // transparency 55 gives alpha 200. A result outside
                                        // 0..255, such as 300 giving -45, resets alpha to 255. A
                                        // value that isn't an integer makes Integer.valueOf throw
                                        // NumberFormatException out of this method.
                                        alpha =  255 - Integer.valueOf(value).intValue();
                                        if(alpha < 0 || alpha > 255) {
                                            alpha = 255;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only direct annotation children are read. Each one is matched on its type attribute, and
        // when a type repeats, the last one read wins.
        List annotations = element.elements("annotation");

        IsfDataObject data = null;
        float[] points = null;
        byte[] types = null;
        if(annotations != null) {
            for(Element annotation : (List<Element>)annotations) {
                if("data".equals(annotation.attributeValue("type"))) {
                    // Stored ink bytes are Base64-decoded and attached to the object at once,
                    // before color or width is applied. Their info and color are filled in further
                    // down.
                    byte[] bytes = Base64.decode(annotation.getTextTrim(), 0);
                    data = new IsfDataObject(bytes, null);
                    object.setDataByPointer(data);
                    continue;
                }

                if("types".equals(annotation.attributeValue("type"))) {
                    types = Base64.decode(annotation.getTextTrim(), 0);
                    continue;
                }

                if("path".equals(annotation.attributeValue("type"))) {
                    // Path points are divided by ScaleFactors.scale, the factor buildPointString
                    // multiplies by when writing. A written value therefore comes back as the
                    // stored point, apart from the int truncation on writing.
                    points = parseCoordinates(annotation.getTextTrim(), ScaleFactors.scale);
                }
            }
        }

        // without a "path" annotation the points are read from the trace itself
        boolean fromTrace;
        if(points == null) {
            // Trace text is read with a ratio of 1, so its numbers are kept unscaled and flagged
            // for later adjustment.
            points = parseCoordinates(trace.getTextTrim(), 1.0F);
            fromTrace = true;
        } else {
            fromTrace = false;
        }

        // Without stored ink bytes, the ink is built from the points. Here the width is scaled by
        // Units.scale and rounded, whereas the InkInfo branch below stores the unscaled width.
        if(points != null && data == null) {
            IsfDataObject built = new IsfDataObject(InkPathBuilder.buildInk(points, color, alpha,
                    Math.round(width * Units.scale)).getData(), null);
            object.setDataByPointer(built);
            built.setTransValue(alpha);
            // Only points read from the trace are handed over for adjustment. Path points were
            // already scaled, so null is passed for them.
            built.setNeedAdjustPoints(fromTrace?points: null);
            return true;
        }

        // With stored bytes, the object keeps them. If they carry no info, one is built from this
        // brush; otherwise only color, width and transparency are overwritten. For the color,
        // 0xFF112233 with alpha 128 gives 0x112233 | 0x80000000 = 0x80112233.
        if(data != null) {
            if(data.getInfo() == null) {
                // types and points may still be null here when their annotations were absent.
                data.setDataInfo(new InkInfo(color, width, types, points));
                data.setTransValue(alpha);
                return true;
            }

            // alpha goes into the top byte, the rgb value below it
            data.setInkColor(0xffffff & color | alpha << 24 & ~0xffffff);
            // The width is scaled by Units.scale, as in the building branch above, but not
            // rounded.
            data.setInkWidth(width * Units.scale);
            data.setTransValue(alpha);
        }

        // Also reached when neither points nor data exist, in which case nothing was attached to
        // the object.
        return true;
	}

	/**
	 * Applies a line properties element to the object's line attributes: width, compound type,
	 * dash, line fill (solid, pattern or gradient) and arrow heads. color and alpha are a
	 * placeholder color handed to every color parse, such as the lnRef color passed by
	 * applyStyleRefsExtended. Each setter returns a new lib index that is stored back on the
	 * object, so every step builds on the index left by the step before it.
	 */
	public static void applyLineStyle(Element element, SolidObject object, ImportContext context, Color color, int alpha) {
        SharedAttrLib lib = context.getShapeFactory().getSharedAttrLib();
        // Width is given in EMU and divided by 12700 to get points, so w=25400 writes 2.0. The
        // default 9525, which would give 0.75, is never written, because the value is set only
        // when the w attribute exists.
        float width = NumberUtil2.parseInt(element.attributeValue("w"), 9525) / 12700.0F;
        if(element.attributeValue("w") != null) {
            object.setLineAttLib(BorderAttrHelper.setRadius(lib, object.getLineAttRow(), object.getLineAttLib(), width));
        }

		int compound;
        String compoundType = element.attributeValue("cmpd");
        boolean isDouble =  "dbl".equalsIgnoreCase(compoundType);

		// cmpd values map to codes dbl 1, thickThin 2, thinThick 3 and tri 4, compared ignoring
		// case. Any other or missing value gives 0 and leaves the attribute untouched.
		if(isDouble) {
			compound = 1;
		} else if("thickThin".equalsIgnoreCase(compoundType)) {
			compound = 2;
		} else if("thinThick".equalsIgnoreCase(compoundType)) {
			compound = 3;
		} else if("tri".equalsIgnoreCase(compoundType)) {
			compound = 4;
		} else {
			compound = 0;
		}

		if(compound != 0) {
			object.setLineAttLib(BorderAttrHelper.setWidth(object.getShareAttLib(), object.getLineAttRow(),
					object.getLineAttLib(), compound));
		}

        // A noFill child turns the line fill off. A solidFill checked below can still write a
        // color on the same lib index.
        if(HtmlUtils.findChildNode(element, "noFill") != null) {
            object.setLineOtherLib(FillPaintKit.setFillOn(lib, object.getFillAttRow(), object.getLineOtherLib(), false));
        }

        // prstDash names map to styles solid 0, sysDot 1, sysDash 2, dash 3, dashDot 4, lgDash 5,
        // lgDashDot 6 and lgDashDotDot 7. Any other name gives -1 and leaves the dash style
        // unchanged.
        Element dash = (Element)HtmlUtils.findChildNode(element, "prstDash");
        if(dash != null) {
            String dashType = dash.attributeValue("val");
            int dashStyle;
            if("solid".equalsIgnoreCase(dashType)) {
                dashStyle = 0;
            } else if("sysDot".equalsIgnoreCase(dashType)) {
                dashStyle = 1;
            } else if("sysDash".equalsIgnoreCase(dashType)) {
                dashStyle = 2;
            } else if("dash".equalsIgnoreCase(dashType)) {
                dashStyle = 3;
            } else if("dashDot".equalsIgnoreCase(dashType)) {
                dashStyle = 4;
            } else if("lgDash".equalsIgnoreCase(dashType)) {
                dashStyle = 5;
            } else if("lgDashDot".equalsIgnoreCase(dashType)) {
                dashStyle = 6;
            } else if("lgDashDotDot".equalsIgnoreCase(dashType)) {
                dashStyle = 7;
            } else {
                dashStyle = -1;
            }

            if(dashStyle != -1) {
                object.setLineAttLib(BorderAttrHelper.setStyle(lib, object.getLineAttRow(), object.getLineAttLib(), dashStyle));
            }
        }

        Element solidFill = (Element)HtmlUtils.findChildNode(element, "solidFill");

        // The resolver is parsed with the caller's placeholder color, then read for color and
        // transparency. Another parse before these reads would replace both values.
        if(solidFill != null) {
            ColorResolver resolver = context.getColorResolver();
            resolver.parse(solidFill, color, alpha);

            Color lineColor = resolver.getColor();
            // A solidFill that resolves to no color falls back to black only while the line fill
            // is off. With the fill on, no color is written and the stored one stays.
            if(lineColor == null && !FillPaintKit.isFillOn(lib, object.getFillAttRow(), object.getLineOtherLib())) {
                lineColor = Color.BLACK;
            }

            if(lineColor != null) {
                object.setLineOtherLib(FillPaintKit.setSolidColor(lib, object.getFillAttRow(), object.getLineOtherLib(), lineColor));
            }

            int transparency = resolver.getTransparency();
            // Transparency is written only in 1..100. A value of 0 leaves the attribute as it is.
            if(transparency > 0 && transparency <= 100) {
                object.setLineOtherLib(FillPaintKit.setTransparency(lib, object.getFillAttRow(), object.getLineOtherLib(), transparency));
            }
        } else {
            // pattFill is read only when there is no solidFill. getNodeType() == 1 is the DOM
            // element node type, checked before the cast.
            Node pattFill = HtmlUtils.findChildNode(element, "pattFill");
            if(pattFill != null && pattFill.getNodeType() == 1) {
                Element pattern = (Element)pattFill;
                String preset = pattern.attributeValue("prst");
                Element foreground = (Element)HtmlUtils.findChildNode(pattern, "fgClr");
                Color foreColor = null;
                int foreTransparency = 0;
                if(foreground != null) {
                    // The resolver is shared, so the foreground color and transparency are read
                    // right after their parse and before the background parse replaces them.
                    context.getColorResolver().parse(foreground, color, alpha);
                    foreColor = context.getColorResolver().getColor();
                    foreTransparency = context.getColorResolver().getTransparency();
                }

                Element background = (Element)HtmlUtils.findChildNode(pattern, "bgClr");
                Color backColor = null;
                if(background != null) {
                    context.getColorResolver().parse(background, color, alpha);
                    backColor = context.getColorResolver().getColor();
                }

                // The preset name is looked up in BorderTypes.NAME_TABLE, which gives its index or
                // -1 when the name is unknown. A missing prst gives 0. Only the foreground's
                // transparency is written.
                int patternIndex = preset != null ? indexInNameTable(preset) : 0;
                object.setLineOtherLib(FillPaintKit.setPatternFill(lib, object.getFillAttRow(), -1, patternIndex, -1,
                        foreColor, -1, backColor, foreTransparency));
            }
        }

        // A gradFill child goes to the fill reader with mode 1 and no relationships. It is checked
        // whether or not the solid or pattern branch above ran.
        Node gradFill = HtmlUtils.findChildNode(element, "gradFill");
        if(gradFill != null && gradFill.getNodeType() == 1) {
            context.getFillReader().applyFill((Element)gradFill, object, (Relationships)null, 1, null, -1, false);
        }

        // The fill reader's own applyLineStyle runs for every line element, after all the settings
        // above.
        context.getFillReader().applyLineStyle(element, object);
        BaseShape shape = object.getShapeByPointer();
        // Arrow sizes default to med when w or len is missing. A head with no type or an empty
        // type is ignored.
        Node headEnd = HtmlUtils.findChildNode(element, "headEnd");
        if(headEnd != null && headEnd.getNodeType() == 1) {
            Element head = (Element)headEnd;
            String headType = head.attributeValue("type");
            String headWidth = head.attributeValue("w", "med");
            String headLength = head.attributeValue("len", "med");
            if(headType != null && !headType.equals("")) {
				int shapeType = object.getShapeType();
				int arrowCode = getArrowHeadCode(headType);
				// For shape type 50 the head arrow goes on the end of the shape; for every other
				// type it goes on the beginning.
				if(shapeType == 50) {
					shape.setEndArrowStyle(arrowCode);
					shape.setEndArrowSize(getPenSizeCode(headWidth, headLength));
				} else {
					shape.setBeginArrowStyle(arrowCode);
					shape.setBeginArrowSize(getPenSizeCode(headWidth, headLength));
				}
            }
        }

        Node tailEnd = HtmlUtils.findChildNode(element, "tailEnd");
        if(tailEnd != null && tailEnd.getNodeType() == 1) {
            Element tail = (Element)tailEnd;
            String tailType = tail.attributeValue("type");
            String tailWidth = tail.attributeValue("w", "med");
            String tailLength = tail.attributeValue("len", "med");
            // A missing or empty tail type returns from the method. Nothing follows, so only the
            // tail is skipped.
            if(tailType == null || tailType.equals("")) {
                return;
            }

			// The tail goes on the end unless the shape is type 50 or is a Line whose arrow type
			// isn't -1. In those cases it goes on the beginning, the opposite of the head
			// placement above.
			boolean atEnd = object.getShapeType() != 50 && (!(shape instanceof Line) || ((Line)shape).getArrowType() == -1);
			if(atEnd) {
				shape.setEndArrowStyle(getArrowHeadCode(tailType));
				shape.setEndArrowSize(getPenSizeCode(tailWidth, tailLength));
			} else {
				shape.setBeginArrowStyle(getArrowHeadCode(tailType));
				shape.setBeginArrowSize(getPenSizeCode(tailWidth, tailLength));
			}
        }

    }

	/**
	 * Converts a path list element into the flat coordinate array and command signs that
	 * Line.setModel takes. Each child path contributes its moveTo, lnTo, cubicBezTo, arcTo and
	 * close commands; quadBezTo is skipped. Each sign is built by Line.setSignTogather from
	 * pointIndex and a pair of command codes. pointIndex advances by 2 for a line, arc or close,
	 * by 6 for a cubic Bézier, and not at all for moveTo.
	 */
	public static void buildLinePath(Element element, Line line) {
        List paths = element.elements();
        // points holds x and y as alternating Float values. signs holds one int per drawing
        // command, one per moveTo after the first, and a final end marker.
        ArrayList points = new ArrayList();
        ArrayList signs = new ArrayList();
        if(paths == null)
		return;
        int pathCount = paths.size();
        boolean closed = false;
        // Maps the index of a path child to the start point of its last moveTo. A close command
        // uses it to draw back to that point.
        HashMap startPoints = null;
        int pointIndex = 0;
        for(int i = 0; i < pathCount; ++i) {
            Element path = (Element)paths.get(i);
            if(path != null) {
                String pathName = path.getName();
                if(pathName != null) {
                    if(pathName.equals("path")) {
                        String stroke = path.attributeValue("stroke");
                        // A path with stroke="0" is skipped entirely, points included.
                        if(HtmlUtils.isNotEmpty(stroke) && stroke.equals("0"))
						continue;
                    }

                    List commands = path.elements();
                    if(commands != null) {
                        int commandCount = commands.size();
                        for(int j = 0; j < commandCount; ++j) {
                            Element command = (Element)commands.get(j);
                            if(command != null) {
                                String commandName = command.getName();
                                if(commandName != null) {
                                    if("moveTo".equalsIgnoreCase(commandName)) {
                                        // A moveTo adds a sign only when some point already
                                        // exists, so the first moveTo of the whole list produces
                                        // no sign. In every case it adds its point without
                                        // advancing pointIndex.
                                        if(points.size() > 0) {
                                            int sign = Line.setSignTogather(pointIndex, 0, 2);
                                            signs.add(Integer.valueOf(sign));
                                        }

                                        Node ptNode = HtmlUtils.findChildNode(command, "pt");
                                        if(ptNode != null && ptNode.getNodeType() == 1) {
                                            Element pt = (Element)ptNode;
                                            float x = NumberUtil2.parseFloat(pt.attributeValue("x"));
                                            float y = NumberUtil2.parseFloat(pt.attributeValue("y"));
                                            // Coordinates at or above 2^31 (2.14748365E9 as a
                                            // float) are replaced by 0. Each axis is checked on
                                            // its own.
                                            x = x >= 2.14748365E9F? 0.0F: x;
                                            y = y >= 2.14748365E9F? 0.0F: y;
                                            Float value = new Float(x);
                                            points.add(value);
                                            value = new Float(y);
                                            points.add(value);
                                            float[] start = new float[]{x, y};
                                            if(startPoints == null) {
                                                startPoints = new HashMap();
                                            }

                                            // Start points are keyed by path index, so a later
                                            // moveTo in the same path replaces the earlier start.
                                            startPoints.put(Integer.valueOf(i), start);
                                        }
                                    } else if("arcTo".equalsIgnoreCase(commandName)) {
                                        int widthRadius = NumberUtil2.parseInt(command.attributeValue("wR"), 0);
                                        int heightRadius = NumberUtil2.parseInt(command.attributeValue("hR"), 0);
                                        int startAngle = NumberUtil2.parseInt(command.attributeValue("stAng"), 0);
                                        int swingAngle = NumberUtil2.parseInt(command.attributeValue("swAng"), 0);
                                        // An arc is recorded only when both radii are positive and
                                        // the swing isn't 0. Otherwise the command adds nothing,
                                        // not even a sign.
                                        if(widthRadius > 0 && heightRadius > 0 && swingAngle != 0) {
                                            int pathWidth = NumberUtil2.parseInt(path.attributeValue("w"), 0);
                                            int pathHeight = NumberUtil2.parseInt(path.attributeValue("h"), 0);
                                            int sign = Line.setSignTogather(pointIndex, 3, 3);
                                            signs.add(Integer.valueOf(sign));
                                            pointIndex += 2;
                                            // The stored point is the path size minus the radii: a
                                            // path of w=200, h=100 with wR=50, hR=25 stores (150,
                                            // 75). Arc size and angles are set on the line itself,
                                            // so with several arcs the last one wins.
                                            float coordinate = (float)(pathWidth - widthRadius);
                                            Float value = new Float(coordinate);
                                            points.add(value);
                                            coordinate = (float)(pathHeight - heightRadius);
                                            value = new Float(coordinate);
                                            points.add(value);
                                            line.setmLineArcWidth(widthRadius);
                                            line.setmLineArcHeight(heightRadius);
                                            // angles are given in 60000ths of a degree
                                            float startDegrees = (float)startAngle * 1.0F / 60000.0F;
                                            // For example, stAng=5400000 gives 90 degrees and
                                            // swAng=-2700000 gives -45.
                                            line.setStartAngle(startDegrees);
                                            float swingDegrees = (float)swingAngle * 1.0F / 60000.0F;
                                            line.setSwingAngel(swingDegrees);
                                            Log.i("wppp", "stang：" + startDegrees);
                                            Log.i("wppp", "swang：" + swingDegrees);
                                        }
                                    } else if("cubicBezTo".equalsIgnoreCase(commandName)) {
                                        // pointIndex advances by 6 whatever the number of
                                        // children. The coordinates appended follow the command's
                                        // actual element children.
                                        int sign = Line.setSignTogather(pointIndex, 3, 0);
                                        signs.add(Integer.valueOf(sign));
                                        pointIndex += 6;
                                        List controlPoints = command.content();
                                        if(controlPoints != null) {
                                            int controlCount = controlPoints.size();
                                            for(int k = 0; k < controlCount; ++k) {
                                                Node controlNode = (Node)controlPoints.get(k);
                                                if(controlNode != null && controlNode.getNodeType() == 1) {
                                                    Element control = (Element)controlNode;
                                                    float x = NumberUtil2.parseFloat(control.attributeValue("x"));
                                                    float y = NumberUtil2.parseFloat(control.attributeValue("y"));
                                                    x = x >= 2.14748365E9F? 0.0F: x;
                                                    y = y >= 2.14748365E9F? 0.0F: y;
                                                    Float value = new Float(x);
                                                    points.add(value);
                                                    value = new Float(y);
                                                    points.add(value);
                                                }
                                            }
                                        }
                                    } else if("lnTo".equalsIgnoreCase(commandName)) {
                                        // A lnTo adds its sign and advances pointIndex by 2 even
                                        // when its pt child is missing.
                                        int sign = Line.setSignTogather(pointIndex, 0, 1);
                                        signs.add(Integer.valueOf(sign));
                                        pointIndex += 2;
                                        Node ptNode = HtmlUtils.findChildNode(command, "pt");
                                        if(ptNode != null && ptNode.getNodeType() == 1) {
                                            Element pt = (Element)ptNode;
                                            float x = NumberUtil2.parseFloat(pt.attributeValue("x"));
                                            float y = NumberUtil2.parseFloat(pt.attributeValue("y"));
                                            x = x >= 2.14748365E9F? 0.0F: x;
                                            y = y >= 2.14748365E9F? 0.0F: y;
                                            Float value = new Float(x);
                                            points.add(value);
                                            value = new Float(y);
                                            points.add(value);
                                        }
                                    } else if("quadBezTo".equalsIgnoreCase(commandName)) {
                                        // quadratic segments are skipped
                                    } else if("close".equalsIgnoreCase(commandName)) {
                                        // close appends a line back to the path's start only when
                                        // this isn't the last path and that path's moveTo was
                                        // recorded. closed is set in every case.
                                        if(i != pathCount - 1) {
                                            if(startPoints != null) {
                                                float[] start = (float[])startPoints.get(Integer.valueOf(i));
                                                if(start != null) {
                                                    int sign = Line.setSignTogather(pointIndex, 0, 1);
                                                    signs.add(Integer.valueOf(sign));
                                                    pointIndex += 2;
                                                    Float value = Float.valueOf(start[0]);
                                                    points.add(value);
                                                    value = Float.valueOf(start[1]);
                                                    points.add(value);
                                                }
                                            }
                                        }

                                        closed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The end sign is always added, so even an empty list yields one sign and an empty
        // coordinate array. For moveTo(0,0), lnTo(10,0), lnTo(10,10), the coordinates are
        // [0,0,10,0,10,10], the line signs are built at pointIndex 0 and 2, and the end sign at 4.
        int endSign = Line.setSignTogather(pointIndex, 0, 2);
        signs.add(Integer.valueOf(endSign));
        int signCount = signs.size();
        int[] signArray = new int[signCount];

        int n;
        for(n = 0; n < signCount; ++n) {
            Integer sign = (Integer)signs.get(n);
            signArray[n] = sign.intValue();
        }

        int pointCount = points.size();
        float[] coordinates = new float[points.size()];

        for(n = 0; n < pointCount; ++n) {
            Float value = (Float)points.get(n);
            coordinates[n] = value.floatValue();
        }

        // closed is only ever set to true here. A path without any close command leaves the line's
        // closed state as it was.
        line.setModel(signArray, coordinates);
        if(closed) {
            line.setIsClosed(true);
        }

    }

	/**
	 * Applies an element's fill and line properties to the object. A line element is used only
	 * when it has attributes or content. A fill element goes first to the fill reader; when that
	 * returns false, convertFill is reached through applyDefault, and its result becomes the fill
	 * lib index. name is passed on as convertFill's media path.
	 */
	public static void applyShapeStyle(Element fillElement, Element lineElement, ImportContext context, SolidObject object, Relationships relationships, String name) {
        if(fillElement != null || lineElement != null) {
            if(lineElement != null && (lineElement.attributeCount() != 0 || lineElement.hasContent())) {
                applyLineStyle(lineElement, object, context, (Color)null, -1);
            }

            if(fillElement != null && !context.getFillReader().applyFill(fillElement, object, relationships, 0, null, -1, false)) {
                int fillLib;
                // For sourceType 27, the default fill starts from lib -1 instead of the object's
                // current fill lib.
                if(context.sourceType != 27) {
                    fillLib = object.getFillAttLib();
                } else {
                    fillLib = -1;
                }

				fillLib = applyDefault(object.getShareAttLib(), object.getFillAttRow(), fillLib, context, fillElement, relationships, name, (Color)null, -1);
				object.setFillAttLib(fillLib);
            }

        }
	}


    /**
     * Turns one shadow effect element into the object's shadow attribute. dir and dist give the
     * offset; outerShdw picks a shadow type from its scale and skew, prstShdw from its preset
     * number. Any other name, innerShdw included, writes the starting values with type -1. Every
     * path ends in one createShadowAttr call, and its result becomes the shadow lib index.
     */
    @Deprecated
    public static void applyShadow(String type, Element effectEl, SolidObject shape, ImportContext ctx, Color phClr, int styleIdx) {
        // dir is in 60000ths of a degree and is cut to whole degrees by int division; dist is in
        // EMU and is divided by 12700 to get points. For example, dir=2700000 and dist=38100 give
        // 45 degrees and 3 points, so both offsets round 3 × 0.7071 to 2.
        int rot = NumberUtil2.parseInt(effectEl.attributeValue("dir"), 0) / 60000;
        float dist = NumberUtil2.parseInt(effectEl.attributeValue("dist"), 0) / 12700.0F;
        int offX = 0;
        if (dist != 0) {
            offX = (int) Math.round(dist * Math.cos(rot / 180d * Math.PI));
        }
        int offY = 0;
        if (dist != 0) {
            offY = (int) Math.round(dist * Math.sin(rot / 180d * Math.PI));
        }
        int shadowType = -1;
        int blurRange = -1;
        Color shadowColor = null;
        int transparency = 0;
        if ("innerShdw".equalsIgnoreCase(type)) {
            // inner shadows get the default shadow attributes written below
        } else if ("outerShdw".equalsIgnoreCase(type)) {
            int sx = NumberUtil2.parseInt(effectEl.attributeValue("sx"), 0);
            int sy = NumberUtil2.parseInt(effectEl.attributeValue("sy"), 0);
            int kx = NumberUtil2.parseInt(effectEl.attributeValue("kx"), 0);
            int ky = NumberUtil2.parseInt(effectEl.attributeValue("ky"), 0);
            ctx.getColorResolver().parse(effectEl, phClr, styleIdx);
            shadowColor = ctx.getColorResolver().getColor();
            blurRange = ctx.getColorResolver().getBlurRange();
            // getAlpha is divided by 100, scaled to 0..255 and then inverted, so alpha 60 gives
            // 255 - 153 = 102.
            transparency = 255 - (int) (ctx.getColorResolver().getAlpha() * 255 / 100.0F);
            // Without skew, equal scales choose type 8 at 75000 and type 9 at 125000, both adding
            // 6 to each offset. Any other equal scale chooses type 13 and subtracts 2. With
            // unequal scales, a negative sy chooses 19, but only when the object type isn't 0; any
            // other sy chooses 18.
            if (kx == 0 && ky == 0) {
                if (sx == sy) {
                    if (sx == 75000) {
                        offX += 6;
                        offY += 6;
                        shadowType = 8;
                    } else if (sx == 125000) {
                        offX += 6;
                        offY += 6;
                        shadowType = 9;
                    } else {
                        shadowType = 13;
                        offX -= 2;
                        offY -= 2;
                    }
                } else {
                    if (sy < 0) {
                        if (shape.getObjectType() != 0) {
                            shadowType = 19;
                        }
                    } else {
                        shadowType = 18;
                    }
                }
            } else {
                // With skew, the signs of sy and kx choose type 2, 3, 6 or 7. When sy or kx is 0,
                // the type stays -1.
                if (sy > 0 && kx > 0) {
                    shadowType = 2;
                } else if (sy > 0 && kx < 0) {
                    shadowType = 3;
                } else if (sy < 0 && kx > 0) {
                    shadowType = 6;
                } else if (sy < 0 && kx < 0) {
                    shadowType = 7;
                }
            }

            shape.setShadowAttLib(CharAttrHelper.createShadowAttr(shape.getShareAttLib(), shape.getShadowAttRow(), true,
                    shadowType, offX, offY, blurRange, shadowColor, transparency));
            return;
        } else if ("prstShdw".equalsIgnoreCase(type)) {
            String preset = effectEl.attributeValue("prst");
            int presetIdx = -1;
            // The number after shdw is reduced by one, so shdw13 gives type 12, whose case adds 3
            // to both offsets. A name that doesn't start with shdw gives -2 and no adjustment.
            if (preset.startsWith("shdw")) {
                presetIdx = NumberUtil2.parseInt(preset.substring(4), -1);
            }
            shadowType = presetIdx - 1;
            // Preset shadows are parsed without the placeholder color and style index passed in.
            ctx.getColorResolver().parse(effectEl, null, -1);
            shadowColor = ctx.getColorResolver().getColor();
            blurRange = ctx.getColorResolver().getBlurRange();
            transparency = 255 - (int) (ctx.getColorResolver().getAlpha() * 255 / 100.0F);
            // Types without a case keep the offsets computed from dir and dist.
            switch (shadowType) {
                case 0:
                    offX += 6;
                    offY += 6;
                    break;
                case 1:
                    offX -= 6;
                    offY += 6;
                    break;
                case 4:
                    offX += 6;
                    offY -= 6;
                    break;
                case 5:
                    offX -= 6;
                    offY -= 6;
                    break;
                case 8:
                case 9:
                    offX += 6;
                    offY += 6;
                    break;
                case 12:
                    offX += 3;
                    offY += 3;
                    break;
                case 13:
                    offX -= 2;
                    offY -= 2;
                    break;
                case 16:
                    offX--;
                    offY--;
                    break;
                case 17:
                    offX++;
                    offY++;
                    break;
            }

            shape.setShadowAttLib(CharAttrHelper.createShadowAttr(shape.getShareAttLib(), shape.getShadowAttRow(), true,
                    shadowType, offX, offY, blurRange, shadowColor, transparency));
            return;
        }
        // Reached for innerShdw and for unknown names. It writes type -1, blur range -1, no color
        // and transparency 0, with the offsets from dir and dist.
        shape.setShadowAttLib(CharAttrHelper.createShadowAttr(shape.getShareAttLib(), shape.getShadowAttRow(), true,
                shadowType, offX, offY, blurRange, shadowColor, transparency));
    }

    /**
     * Walks the direct element children of a shape properties container in document order.
     * effectLst goes to the fill reader's effect list, any name ending in Fill goes to applyFill,
     * and ln goes to applyLineStyle, so a later fill child overrides an earlier one. Afterwards,
     * the container's scene3d and sp3d children are applied only when set3dScene is false. Both
     * casts need shape to be a SolidObject.
     */
    public static void applyEffects(Element container, ShapeObject shape, ImportContext ctx, Relationships shapeRel, boolean set3dScene
    ) {
        for (Object aChild : container.content()) {
            if (aChild == null || !(aChild instanceof Element)) {
                continue;
            }
            Element el = (Element) aChild;
            String name = el.getName();
            if ("effectLst".equals(name)) {
                ctx.getFillReader().applyEffectList(el, shape, null, -1, false);
            } else if (name != null && name.endsWith("Fill")) {
                ctx.getFillReader().applyFill(el, shape, shapeRel, 0, null, -1, false);
            } else if ("ln".equals(name)) {
                applyLineStyle(el, (SolidObject) shape, ctx, null, -1);
            }
        }
        if (!set3dScene) {
            applyScene3d(container, (SolidObject) shape, ctx, null);
        }
    }

    /**
     *
     * @param pstEl may be null
     * @param scene3dEl may be null
     */
    public static void apply3D(Element pstEl, SolidObject shape, ImportContext ctx,
                               Element scene3dEl) {
        // Collects camera, light and extrusion settings into locals and writes them with one
        // createThreeDAttLib call at the end. That call is skipped when both elements are null.
        // Unlike applyScene3d, this method doesn't read the camera's rot child and doesn't look up
        // scene3d on its own.
        Branch scene = null;
        if (scene3dEl != null) {
            scene = scene3dEl;
        }
        // Defaults are zoom 50 (passed as 0.5), all rotations 0, the first light at (50000, 0),
        // the second at (-50000, 0) and light level 100. rotationAngle2 is passed where
        // applyScene3d passes its vertical angle, and rotationAngle1 where it passes the
        // horizontal one.
        float zoom = 50f;
        float rotationAngle = 0f;
        float rotationAngle1 = 0f;
        float rotationAngle2 = 0f;
        float lightAngle1X = 50000;
        float lightAngle1Y = 0;
        float lightAngle2X = -50000;
        float lightAngle2Y = 0;
        boolean is3DScene = false;
        boolean perspective = false;
        int lightLevel = 100;
        if (scene != null) {
            List<Node> nodes = scene.content();
            int nnum = nodes.size();
            for (int i = 0; i < nnum; i++) {
                Node node = nodes.get(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String name = node.getName();
                if (name == null) {
                    continue;
                }
                if ("camera".equalsIgnoreCase(name)) {
                    Element cameraEl = (Element) node;
                    String camera = cameraEl.attributeValue("prst");
                    // Perspective presets take the three angles from a constant table and turn
                    // perspective on; perspectiveFront also sets zoom to 0. A name missing from
                    // the table keeps the values already set.
                    if (camera.startsWith("perspective")) {
                        perspective = true;
                        if ("perspectiveAbove".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 0;
                            rotationAngle2 = 340;
                            rotationAngle = -90;
                        } else if ("perspectiveAboveLeftFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 14.3f;
                            rotationAngle2 = 39.3f;
                            rotationAngle = -45;
                        } else if ("perspectiveAboveRightFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 345.7f;
                            rotationAngle2 = 39.3f;
                            rotationAngle = -135;
                        } else if ("perspectiveBelow".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 0;
                            rotationAngle2 = 20;
                            rotationAngle = 90;
                        } else if ("perspectiveContrastingLeftFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 43.9f;
                            rotationAngle2 = 10.4f;
                            rotationAngle = -360;
                        } else if ("perspectiveContrastingRightFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 316.1f;
                            rotationAngle2 = 10.4f;
                            rotationAngle = 180;
                        } else if ("perspectiveFront".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 0;
                            rotationAngle2 = 0;
                            rotationAngle = 0;
                            zoom = 0;
                        } else if ("perspectiveHeroicExtremeLeftFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 34.5f;
                            rotationAngle2 = 8.1f;
                            rotationAngle = -360;
                        } else if ("perspectiveHeroicExtremeRightFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 340;
                            rotationAngle2 = 335;
                            rotationAngle = 180;
                        } else if ("perspectiveHeroicLeftFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 14.3f;
                            rotationAngle2 = 349;
                            rotationAngle = -360;
                        } else if ("perspectiveHeroicRightFacing".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 345.7f;
                            rotationAngle2 = 349;
                            rotationAngle = 180;
                        } else if ("perspectiveLeft".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 20;
                            rotationAngle2 = 0;
                            rotationAngle = -360;
                        } else if ("perspectiveRelaxed".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 10;
                            rotationAngle2 = 320.6f;
                            rotationAngle = 0;
                        } else if ("perspectiveRelaxedModerately".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 0;
                            rotationAngle2 = 324.8f;
                            rotationAngle = -90;
                        } else if ("perspectiveRight".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 340;
                            rotationAngle2 = 0;
                            rotationAngle = 180;
                        }
                    } else if (camera.startsWith("isometric")) {
                        if ("isometricOffAxis1Left".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 64;
                            rotationAngle2 = 18;
                        } else if ("isometricOffAxis1Right".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 334;
                            rotationAngle2 = 18;
                        } else if ("isometricOffAxis1Top".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 306.5f;
                            rotationAngle2 = 301.3f;
                        } else if ("isometricOffAxis2Left".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 26;
                            rotationAngle2 = 18;
                        } else if ("isometricOffAxis2Right".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 296;
                            rotationAngle2 = 18;
                        } else if ("isometricOffAxis2Top".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 53.5f;
                            rotationAngle2 = 301.3f;
                        } else if ("isometricOffAxis3Bottom".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 306.5f;
                            rotationAngle2 = 58.7f;
                        } else if ("isometricOffAxis3Left".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 64;
                            rotationAngle2 = 342;
                        } else if ("isometricOffAxis3Right".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 334;
                            rotationAngle2 = 342;
                        } else if ("isometricOffAxis4Bottom".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 53.5f;
                            rotationAngle2 = 58.7f;
                        } else if ("isometricOffAxis4Left".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 26;
                            rotationAngle2 = 342;
                        } else if ("isometricOffAxis4Right".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 296;
                            rotationAngle2 = 342;
                        } else if ("isometricBottomUp".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 45.3f;
                            rotationAngle2 = 35.4f;
                        } else if ("isometricLeftDown".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 45;
                            rotationAngle2 = 35;
                        } else if ("isometricLeftUp".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 45;
                            rotationAngle2 = 325;
                        } else if ("isometricRightDown".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 315;
                            rotationAngle2 = 325;
                        } else if ("isometricRightUp".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 315;
                            rotationAngle2 = 35;
                        } else if ("isometricTopDown".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 45.3f;
                            rotationAngle2 = 324.6f;
                        } else if ("isometricBottomDown".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 314.7f;
                            rotationAngle2 = 35.4f;
                        } else if ("isometricTopUp".equalsIgnoreCase(camera)) {
                            rotationAngle1 = 314.7f;
                            rotationAngle2 = 324.6f;
                        }
                        rotationAngle = 0;
                    } else { //orthographic
                        if (camera.endsWith("BottomRight")) {
                            rotationAngle = 135;
                        } else if (camera.endsWith("BottomLeft")) {
                            rotationAngle = 45;
                        } else if (camera.endsWith("TopRight")) {
                            rotationAngle = -135;
                        } else if (camera.endsWith("TopLeft")) {
                            rotationAngle = -45;
                        } else if (camera.endsWith("Top")) {
                            rotationAngle = -90;
                        } else if (camera.endsWith("Bottom")) {
                            rotationAngle = 90;
                        } else if (camera.endsWith("Right")) {
                            rotationAngle = 180;
                        } else if (camera.endsWith("Front")) {
                            rotationAngle = 0;
                            zoom = 0;
                        } else if (camera.endsWith("Left")) {
                            rotationAngle = -360;
                        }
                        if (camera.startsWith("legacyPerspective")) {
                            perspective = true;
                        }
                    }
                    // orthographicFront also clears both tilt angles, whichever branch ran before.
                    if (camera.equalsIgnoreCase("orthographicFront")) {
                        zoom = 0;
                        rotationAngle1 = 0;
                        rotationAngle2 = 0;
                        rotationAngle = 0;
                    }
                    // A zoom attribute replaces the preset zoom using int division: zoom=100000
                    // gives 100, which is later passed as 1.0.
                    int fov = NumberUtil2.parseInt(cameraEl.attributeValue("zoom"), -1);
                    if (fov != -1) {
                        zoom = fov / 1000;
                    }
                } else if ("lightRig".equalsIgnoreCase(name)) {
                    Element lightEl = (Element) node;
                    String rigType = lightEl.attributeValue("dir");
                    // Each light direction sets both light vectors. b keeps the defaults, and br
                    // or bl change only the first vector.
                    if ("tr".equalsIgnoreCase(rigType)) {
                        lightAngle1X = -50000;
                        lightAngle1Y = -50000;
                        lightAngle2X = 50000;
                        lightAngle2Y = 0;
                    } else if ("r".equalsIgnoreCase(rigType)) {
                        lightAngle1X = 0;
                        lightAngle1Y = -50000;
                        lightAngle2X = 0;
                        lightAngle2Y = 50000;
                    } else if ("br".equalsIgnoreCase(rigType)) {
                        lightAngle1X = 0;
                        lightAngle1Y = -50000;
                    } else if ("t".equalsIgnoreCase(rigType)) {
                        lightAngle1X = -50000;
                        lightAngle1Y = 0;
                        lightAngle2X = 50000;
                        lightAngle2Y = 0;
                    } else if ("b".equalsIgnoreCase(rigType)) {
                        // bottom light keeps the default angles
                    } else if ("tl".equalsIgnoreCase(rigType)) {
                        lightAngle1X = -50000;
                        lightAngle1Y = 50000;
                        lightAngle2X = 50000;
                        lightAngle2Y = 0;
                    } else if ("l".equalsIgnoreCase(rigType)) {
                        lightAngle1X = 0;
                        lightAngle1Y = 50000;
                        lightAngle2X = 0;
                        lightAngle2Y = -50000;
                    } else if ("bl".equalsIgnoreCase(rigType)) {
                        lightAngle1X = 0;
                        lightAngle1Y = 50000;
                    }

                    // morning lowers the light level to 70, and sunset or threePt to 40; these are
                    // passed on as 0.7 and 0.4. Other rigs keep 100.
                    String rig = lightEl.attributeValue("rig");
                    if ("morning".equalsIgnoreCase(rig)) {
                        lightLevel = 70;
                    } else if ("sunset".equalsIgnoreCase(rig) || "threePt".equalsIgnoreCase(rig)) {
                        lightLevel = 40;
                    }
                }
            }
            // A scene element counts as 3D even when it contains no camera and no light.
            is3DScene = true;
        }
        float extH = 0;
        Color extColor = null;
        int matrial = 1;
        if (pstEl != null && pstEl.getNodeType() == Node.ELEMENT_NODE) {
            // extrusionH is in EMU and becomes points, so 38100 gives 3.0.
            extH = NumberUtil2.parseInt(pstEl.attributeValue("extrusionH"), 0) / 12700.0F;
            Node extrusionClrNode = HtmlUtils.findChildNode(pstEl, "extrusionClr");
            if (extrusionClrNode != null && extrusionClrNode.getNodeType() == Node.ELEMENT_NODE) {
                ctx.getColorResolver().parse((Element) extrusionClrNode, null, -1);
                extColor = ctx.getColorResolver().getColor();
            }
            is3DScene = true;
            // Material codes are plastic and matte 2, metal 3, legacyWireframe 0, and 1 for
            // anything else.
            String material = pstEl.attributeValue("prstMaterial");
            if ("plastic".equalsIgnoreCase(material)) {
                matrial = 2;
            } else if ("metal".equalsIgnoreCase(material)) {
                matrial = 3;
            } else if ("legacyWireframe".equalsIgnoreCase(material)) {
                matrial = 0;
            } else if ("matte".equalsIgnoreCase(material)) {
                matrial = 2;
            }
        }
        if (pstEl == null && scene == null) {
            return;
        }
        Log.i("wppp", "hxRotationAngle:" + rotationAngle1 + ",hyRotationAngle:" + rotationAngle2);
        float[] lightAngle1 = null;
        // The first light vector always gets z -10000 and the second z 10000.
        lightAngle1 = new float[3];
        lightAngle1[0] = lightAngle1X;
        lightAngle1[1] = lightAngle1Y;
        lightAngle1[2] = -10000;
        float[] lightAngle2 = null;
        lightAngle2 = new float[3];
        lightAngle2[0] = lightAngle2X;
        lightAngle2[1] = lightAngle2Y;
        lightAngle2[2] = 10000;

        shape.setThreeDAttLib(AttributeChecker.createThreeDAttLib(shape.getShareAttLib(), shape.getThreeDAttRow(), is3DScene,
                rotationAngle, zoom / 100, lightAngle1, lightAngle2, rotationAngle2,
                rotationAngle1, extH, -1,
                lightLevel / 100f, perspective, extColor, matrial));
    }

    /**
     * Same as applyStyleRefsExtended without the extra fill style list, so a fillRef idx outside
     * fillStyles turns the fill off.
     */
    public static void applyStyleRefs(final ImportContext ic, final SolidObject solidObj, final Element shape, final Vector<Element> fillStyles, final Vector<Element> lineStyles, final Vector<Element> effectStyles) {
        applyStyleRefsExtended(ic, solidObj, shape, fillStyles, lineStyles, effectStyles, null);
    }

    /**
     * Resolves the style reference children of a shape style element: fillRef, lnRef, effectRef
     * and fontRef. Each child's own color is resolved first and passed on as the placeholder color
     * for the referenced theme entry, together with the resolver's modifier. idx is 1-based into
     * the style lists; a fillRef idx of 1001 or more addresses extraFillStyles instead.
     */
    public static void applyStyleRefsExtended(final ImportContext ic, final SolidObject solidObj, final Element shape, final Vector<Element> fillStyles, final Vector<Element> lineStyles, final Vector<Element> effectStyles, final Vector<Element> extraFillStyles) {
        if (shape == null) {
            return;
        }
        final List nodes = shape.content();
        final int size = (nodes == null) ? 0 : nodes.size();
        for (int count = 0; count < size; ++count) {
            final Node node = (Node) nodes.get(count);
            final String nodeName = node.getName();
            if (node.getNodeType() == 1) {
                final Element sub = (Element)node;
                // idx=1 selects entry 0. A missing idx gives -1, which no list branch accepts.
                int index = NumberUtil2.parseInt(sub.attributeValue("idx"), 0) - 1;
                ic.getColorResolver().parse(sub, null, -1);
                Color color = ic.getColorResolver().getColor();
                final int mdf = ic.getColorResolver().getModifier();
                // For fills, idx 1..size of fillStyles applies that style, first through the fill
                // reader and, if the reader doesn't handle it, through applyDefault with the
                // resolved color. idx 1001 addresses extraFillStyles entry 0, always through
                // applyDefault. Any other idx turns the fill off starting from lib 0, replacing
                // the object's fill lib.
                if (nodeName.equalsIgnoreCase("fillRef")) {
                    if (fillStyles == null && extraFillStyles == null) {
                        continue;
                    }
                    int fill_attlist = -1;
                    Element styleElement = null;
                    if (fillStyles != null && index >= 0 && index < fillStyles.size()) {
                        styleElement = fillStyles.get(index);
                        if (styleElement == null) {
                            continue;
                        }
                        // A true result means the fill reader has already written the fill, so the
                        // stored lib index is left alone.
                        if (ic.getFillReader().applyFill(styleElement, solidObj, null, 0, color, mdf, true)) {
                            continue;
                        }
                        final SharedAttrLib lib = solidObj.getShareAttLib();
                        final int row = solidObj.getFillAttRow();
                        final int lib_value = solidObj.getFillAttLib();
                        fill_attlist = applyDefault(lib, row, lib_value, ic, styleElement, null, null, color, mdf);
                    }
                    else if (extraFillStyles != null && index >= 1000 && index < 1000 + extraFillStyles.size()) {
                        index -= 1000;
                        styleElement = extraFillStyles.get(index);
                        if (styleElement == null) {
                            continue;
                        }
                        final SharedAttrLib lib = solidObj.getShareAttLib();
                        final int row = solidObj.getFillAttRow();
                        final int lib_value = solidObj.getFillAttLib();
                        fill_attlist = applyDefault(lib, row, lib_value, ic, styleElement, null, null, color, mdf);
                    }
                    else {
                        // Also reached when fillStyles is null but extraFillStyles isn't, for an
                        // idx below 1001.
                        fill_attlist = FillPaintKit.setFillOn(solidObj.getShareAttLib(), solidObj.getFillAttRow(), 0, false);
                    }
                    solidObj.setFillAttLib(fill_attlist);
                }
                else if (nodeName.equalsIgnoreCase("lnRef")) {
                    // lnRef must give an idx from 1 to the size of lineStyles and point at a
                    // non-null entry; otherwise nothing is applied.
                    if (lineStyles == null) {
                        continue;
                    }
                    if (index < 0) {
                        continue;
                    }
                    if (index >= lineStyles.size()) {
                        continue;
                    }
                    final Element ln = lineStyles.get(index);
                    if (ln == null) {
                        continue;
                    }
                    // The resolved lnRef color is the placeholder color for the line style, with
                    // alpha -1.
                    applyLineStyle(ln, solidObj, ic, color, -1);
                }
                else if (nodeName.equalsIgnoreCase("effectRef")) {
                    if (effectStyles == null) {
                        continue;
                    }
                    if (index < 0) {
                        continue;
                    }
                    if (index >= effectStyles.size()) {
                        continue;
                    }
                    final Element ln = effectStyles.get(index);
                    if (ln == null) {
                        continue;
                    }
                    // From the referenced effect style, only the effectLst child is applied as
                    // effects. Its scene3d and sp3d children go through applyScene3d.
                    final Element effectLst = (Element)HtmlUtils.findChildNode(ln, "effectLst");
                    if (effectLst != null) {
                        ic.getFillReader().applyEffectList(effectLst, solidObj, color, mdf, false);
                    }
                    applyScene3d(ln, solidObj, ic, null);
                }
                else if (nodeName.equalsIgnoreCase("fontRef")) {
                    // fontRef colors are kept in the context's map, keyed by object ID. A null
                    // color is stored as well, and a later fontRef for the same ID replaces the
                    // earlier one.
                    final int id = solidObj.getObjectID();
                    if (ic.shapeFontColors == null) {
                        ic.shapeFontColors = new HashMap();
                    }
                    ic.shapeFontColors.put(id, color);
                }
            }
        }
    }

    /**
     * Same as applyBodyPropsWithMap without placeholder inheritance.
     */
    public static int applyBodyProps(final ShapeObject shapeObj, final Element bodyPr, final boolean desc, final int preType) {
        return applyBodyPropsWithMap(shapeObj, bodyPr, desc, preType, false, null);
    }

    /**
     * Writes the text body properties of bodyPr into a new attribute row and commits it together
     * with the text attributes: upright flag, anchor, text direction and alignment, insets,
     * autofit and wrap. With useParentPh and a map, anchor, anchorCtr, vert and missing insets
     * come from the bodyPr that the map holds for the shape's placeholder type. That entry is
     * found through bodyPr's parent, then its parent shape and nvSpPr/nvPr/ph. desc and preType
     * change some defaults.
     */
    public static int applyBodyPropsWithMap(final ShapeObject shapeObj, final Element bodyPr, final boolean desc, final int preType, final boolean useParentPh, final HashMap<String, Element> placeholderMap) {
        final int placehodel = shapeObj.getPlaceHolderType();
        int phType = -1;
        // Only placeholder types 1, 2, 3, 5, 6, 7, 8, 9 and 10 count as placeholders below. Any
        // other type, 13 included, leaves phType at -1.
        if (placehodel == 2 || placehodel == 6 || placehodel == 8 || placehodel == 9 || placehodel == 7 || placehodel == 1 || placehodel == 5 || placehodel == 10 || placehodel == 3) {
            phType = placehodel;
        }
        final String wrap = bodyPr.attributeValue("wrap");
        final Element autoFit = (Element)HtmlUtils.findChildNode(bodyPr, "spAutoFit");
        final String rot = bodyPr.attributeValue("rot");
        final SharedAttrLib shareAttLib = shapeObj.getShareAttLib();
        final int textAttRow = shapeObj.getTextAttRow();
        int textAttlist = shapeObj.getTextAttLib();
        // Each setInt and setFloat below writes a negative int key into this fresh row. commit
        // merges the row with textAttRow and the updated text lib at the end.
        final int objAttRow = shareAttLib.createRow(9);
        final String upright = bodyPr.attributeValue("upright");
        // For preType 29, a rot attribute decides key -424: a rotation whose whole-degree part
        // isn't 0 writes 0, anything smaller writes 1, so rot=5400000 (90 degrees) writes 0.
        // Without rot, and for every other preType, upright=1 writes 0 and anything else writes 1.
        if (preType == 29) {
            if (rot != null) {
                final int angle = NumberUtil2.parseInt(rot, 0);
                final int degrees = angle / 60000;
                if (degrees != 0) {
                    shareAttLib.setInt(objAttRow, -424, 0);
                }
                else {
                    shareAttLib.setInt(objAttRow, -424, 1);
                }
            }
            else {
                shareAttLib.setInt(objAttRow, -424, (NumberUtil2.parseInt(upright, 0) != 1) ? 1 : 0);
            }
        }
        else {
            shareAttLib.setInt(objAttRow, -424, (NumberUtil2.parseInt(upright, 0) != 1) ? 1 : 0);
        }
        String anchor = null;
        String anchorCtr = null;
        int ctr = -1;
        // When useParentPh is set and bodyPr has no anchor, take anchor and anchorCtr
        // from the bodyPr that the placeholder map holds for the shape's ph type.
        if (useParentPh && placeholderMap != null && bodyPr.attributeValue("anchor") == null) {
            // The walk expects bodyPr inside a text body inside the shape. A missing step, a
            // missing map entry or an empty ph type leaves anchor and anchorCtr null and ctr -1.
            // An anchor set on bodyPr itself skips the lookup and is read in the else branch.
            final Node parentP = bodyPr.getParent();
            if (parentP != null) {
                final Element parentSp = parentP.getParent();
                if (parentSp != null) {
                    final Element nvSpPr = (Element) HtmlUtils.findChildNode(parentSp, "nvSpPr");
                    if (nvSpPr != null) {
                        final Element nvPr = (Element) HtmlUtils.findChildNode(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            final Element ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                            if (ph != null) {
                                final String phName = ph.attributeValue("type");
                                if (HtmlUtils.isNotEmpty(phName)) {
                                    final Element refPr = placeholderMap.get(phName);
                                    if (refPr != null) {
                                        anchor = refPr.attributeValue("anchor");
                                        anchorCtr = refPr.attributeValue("anchorCtr");
                                        ctr = NumberUtil2.parseInt(anchorCtr, -1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            anchor = bodyPr.attributeValue("anchor");
            anchorCtr = bodyPr.attributeValue("anchorCtr");
            ctr = NumberUtil2.parseInt(anchorCtr, -1);
        }
        // anchor maps t to 0, ctr to 1 and b to 2; with anchorCtr=1 these become 3, 4 and 5. Any
        // other anchor value gives 0.
        int htextAlign = -1;
        if (anchor != null) {
            if (anchor.equalsIgnoreCase("ctr")) {
                htextAlign = 1;
                if (ctr == 0) {
                    htextAlign = 1;
                }
                else if (ctr == 1) {
                    htextAlign = 4;
                }
            }
            else if (anchor.equalsIgnoreCase("t")) {
                htextAlign = 0;
                if (ctr == 0) {
                    htextAlign = 0;
                }
                else if (ctr == 1) {
                    htextAlign = 3;
                }
            }
            else if (anchor.equalsIgnoreCase("b")) {
                htextAlign = 2;
                if (ctr == 0) {
                    htextAlign = 2;
                }
                else if (ctr == 1) {
                    htextAlign = 5;
                }
            }
            else {
                htextAlign = 0;
            }
        }
        else if (phType == -1 && !desc) {
            if (placehodel == 13) {
                htextAlign = TextAttrUtil.getAnchor(shareAttLib, textAttRow, textAttlist);
                if (htextAlign == 0) {
                    htextAlign = 1;
                }
            }
            else {
                htextAlign = 0;
            }
        }
        else {
            htextAlign = TextAttrUtil.getAnchor(shareAttLib, textAttRow, textAttlist);
            if (htextAlign == -1) {
                htextAlign = 0;
            }
        }
        // SmartArt shapes don't get the anchor key.
        if (!shapeObj.isSmartArt()) {
            shareAttLib.setInt(objAttRow, -423, htextAlign);
        }
        String vert = null;
        // When useParentPh is set and bodyPr has no vert, take it from the placeholder's bodyPr.
        if (useParentPh && placeholderMap != null && bodyPr.attributeValue("vert") == null) {
            // This is the same ancestor walk as for the anchor; vert stays null when any step is
            // missing.
            final Node parentP2 = bodyPr.getParent();
            if (parentP2 != null) {
                final Element parentSp2 = parentP2.getParent();
                if (parentSp2 != null) {
                    final Element nvSpPr = (Element) HtmlUtils.findChildNode(parentSp2, "nvSpPr");
                    if (nvSpPr != null) {
                        final Element nvPr = (Element) HtmlUtils.findChildNode(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            final Element ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                            if (ph != null) {
                                final String phName = ph.attributeValue("type");
                                if (HtmlUtils.isNotEmpty(phName)) {
                                    final Element refPr = placeholderMap.get(phName);
                                    if (refPr != null) {
                                        vert = refPr.attributeValue("vert");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            vert = bodyPr.attributeValue("vert");
        }
        // vorient starts from the stored direction, where -1 means none is stored.
        int vorient = TextAttrUtil.getTextDirection(shareAttLib, textAttRow, textAttlist);
        // With no stored direction and no vert, a non-placeholder becomes horizontal. A
        // placeholder with an anchor or anchorCtr maps stored direction codes 0, 1, 3, 2 and 5 to
        // horz, eaVert, vert, vert270 and wordArtVertRtl.
        if (vorient == -1 && vert == null) {
            if (phType == -1) {
                vert = "horz";
            }
            else if (anchor != null || ctr != -1) {
                final int direction = TextAttrUtil.getTextDirection(shareAttLib, textAttRow, textAttlist);
                switch (direction) {
                    case 0: {
                        vert = "horz";
                        break;
                    }
                    case 1: {
                        vert = "eaVert";
                        break;
                    }
                    case 3: {
                        vert = "vert";
                        break;
                    }
                    case 2: {
                        vert = "vert270";
                        break;
                    }
                    case 5: {
                        vert = "wordArtVertRtl";
                        break;
                    }
                }
            }
        }
        int valign = 0;
        int hAlign = 0;
        if (vert != null) {
            // For horizontal text, anchor gives the vertical alignment (t 0, ctr 1, b 2), and
            // anchorCtr=1 adds horizontal alignment 1.
            if (vert.equalsIgnoreCase("horz")) {
                vorient = 0;
                valign = 0;
                if (anchor != null) {
                    if (anchor.equalsIgnoreCase("ctr")) {
                        valign = 1;
                        if (ctr == 0) {
                            valign = 1;
                        }
                        else if (ctr == 1) {
                            valign = 1;
                            hAlign = 1;
                        }
                    }
                    else if (anchor.equalsIgnoreCase("t")) {
                        valign = 0;
                        if (ctr == 0) {
                            valign = 0;
                        }
                        else if (ctr == 1) {
                            valign = 0;
                            hAlign = 1;
                        }
                    }
                    else if (anchor.equalsIgnoreCase("b")) {
                        valign = 2;
                        if (ctr == 0) {
                            valign = 2;
                        }
                        else if (ctr == 1) {
                            valign = 2;
                            hAlign = 1;
                        }
                    }
                }
            }
            else if (vert.equalsIgnoreCase("eaVert") || vert.equalsIgnoreCase("vert") || vert.equalsIgnoreCase("wordArtVertRtl")) {
                if (vert.equalsIgnoreCase("eaVert")) {
                    // An eaVert shape rotated by 270, flipped horizontally and with bodyPr
                    // rot=10800000 keeps direction 0.
                    if (shapeObj.getRotateAngle() == 270.0f && shapeObj.isHorizontalFlip() && "10800000".equals(bodyPr.attributeValue("rot"))) {
                        vorient = 0;
                    }
                    else {
                        vorient = 1;
                    }
                }
                else if (vert.equalsIgnoreCase("vert")) {
                    vorient = 3;
                }
                else {
                    vorient = 5;
                }
                if (anchor == null) {
                    valign = 0;
                }
                else if (anchor.equalsIgnoreCase("ctr")) {
                    hAlign = 1;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 0;
                    }
                }
                else if (anchor.equalsIgnoreCase("t")) {
                    hAlign = 2;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 0;
                    }
                }
                else if (anchor.equalsIgnoreCase("b")) {
                    hAlign = 0;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 0;
                    }
                }
            }
            else if (vert.equalsIgnoreCase("vert270") || vert.equalsIgnoreCase("wordArtVert")) {
                if (vert.equalsIgnoreCase("vert270")) {
                    vorient = 2;
                }
                else {
                    vorient = 5;
                }
                if (anchor == null) {
                    valign = 0;
                }
                else if (anchor.equalsIgnoreCase("ctr")) {
                    hAlign = 1;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 2;
                    }
                }
                else if (anchor.equalsIgnoreCase("t")) {
                    hAlign = 0;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 2;
                    }
                }
                else if (anchor.equalsIgnoreCase("b")) {
                    hAlign = 2;
                    if (ctr == 1) {
                        valign = 1;
                    }
                    else {
                        valign = 2;
                    }
                }
            }
        }
        // An unresolved direction falls back to 0, so the direction key and both alignments are
        // written for every shape.
        if (vorient == -1) {
            vorient = 0;
        }
        if (vorient != -1) {
            shareAttLib.setInt(objAttRow, -362, vorient);
            // The horizontal alignment is set first, and the lib it returns goes to the vertical
            // setter; textAttlist then holds the combined lib for commit.
            textAttlist = TextAttrUtil.setVerticalAlign(shareAttLib, textAttRow, TextAttrUtil.setHorizontalAlign(shareAttLib, textAttRow, textAttlist, hAlign), valign);
        }
        // Insets in EMU; with useParentPh a missing inset falls back to the placeholder's bodyPr.
        int lIns = -1;
        int tIns = -1;
        int rIns = -1;
        int bIns = -1;
        // When useParentPh and the map are given but no placeholder bodyPr is found, bodyPr's own
        // insets aren't read, so all four take the defaults below.
        if (useParentPh && placeholderMap != null) {
            final Node parentP3 = bodyPr.getParent();
            if (parentP3 != null) {
                final Element parentSp3 = parentP3.getParent();
                if (parentSp3 != null) {
                    final Element nvSpPr = (Element) HtmlUtils.findChildNode(parentSp3, "nvSpPr");
                    if (nvSpPr != null) {
                        final Element nvPr = (Element) HtmlUtils.findChildNode(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            final Element ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                            if (ph != null) {
                                final String phName = ph.attributeValue("type");
                                if (HtmlUtils.isNotEmpty(phName)) {
                                    final Element refPr = placeholderMap.get(phName);
                                    if (refPr != null) {
                                        lIns = NumberUtil2.parseInt(bodyPr.attributeValue("lIns"), -1);
                                        if (lIns == -1) {
                                            lIns = NumberUtil2.parseInt(refPr.attributeValue("lIns"), -1);
                                        }
                                        tIns = NumberUtil2.parseInt(bodyPr.attributeValue("tIns"), -1);
                                        if (tIns == -1) {
                                            tIns = NumberUtil2.parseInt(refPr.attributeValue("tIns"), -1);
                                        }
                                        rIns = NumberUtil2.parseInt(bodyPr.attributeValue("rIns"), -1);
                                        if (rIns == -1) {
                                            rIns = NumberUtil2.parseInt(refPr.attributeValue("rIns"), -1);
                                        }
                                        bIns = NumberUtil2.parseInt(bodyPr.attributeValue("bIns"), -1);
                                        if (bIns == -1) {
                                            bIns = NumberUtil2.parseInt(refPr.attributeValue("bIns"), -1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            lIns = NumberUtil2.parseInt(bodyPr.attributeValue("lIns"), -1);
            tIns = NumberUtil2.parseInt(bodyPr.attributeValue("tIns"), -1);
            rIns = NumberUtil2.parseInt(bodyPr.attributeValue("rIns"), -1);
            bIns = NumberUtil2.parseInt(bodyPr.attributeValue("bIns"), -1);
        }
        // Missing or negative insets default to 91440 EMU left and right and 45720 EMU top and
        // bottom. After the division by 12700 these become 7.2 and 3.6 points.
        if (lIns < 0) {
            lIns = 91440;
        }
        if (tIns < 0) {
            tIns = 45720;
        }
        if (rIns < 0) {
            rIns = 91440;
        }
        if (bIns < 0) {
            bIns = 45720;
        }
        shareAttLib.setFloat(objAttRow, -428, lIns / 12700.0f);
        shareAttLib.setFloat(objAttRow, -426, tIns / 12700.0f);
        shareAttLib.setFloat(objAttRow, -427, rIns / 12700.0f);
        shareAttLib.setFloat(objAttRow, -425, bIns / 12700.0f);
        int lnWrap = -1;
        boolean bResize = false;
        // With spAutoFit, resize 1 is written only for preType 27, or for preType 29 with object
        // type 1 or 7 and shape type 1; every other case writes 0. Without spAutoFit, a
        // non-placeholder writes 0 and a placeholder leaves the key unset.
        if (autoFit != null) {
            if ((preType == 29 && (shapeObj.getObjectType() == 1 || shapeObj.getObjectType() == 7) && shapeObj.getShapeType() == 1) || preType == 27) {
                bResize = true;
            }
            shareAttLib.setInt(objAttRow, -430, bResize ? 1 : 0);
        }
        else if (phType == -1) {
            shareAttLib.setInt(objAttRow, -430, 0);
        }
        // wrap=none leaves line wrap at -1, and any other value gives 2. Without the attribute,
        // desc mode keeps 2 only when the stored text attributes are wrapped; all other cases
        // write 2.
        if (wrap != null) {
            if (!"none".equalsIgnoreCase(wrap)) {
                lnWrap = 2;
            }
        }
        else if (desc) {
            lnWrap = 2;
            if (!TextAttrUtil.isWrapped(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib())) {
                lnWrap = -1;
            }
        }
        else {
            lnWrap = 2;
        }
        shareAttLib.setInt(objAttRow, -429, lnWrap);
        // commit receives the scratch row, the text row and the text lib updated by the alignment
        // setters. Its result is returned as this method's value.
        return shareAttLib.commit(objAttRow, textAttRow, textAttlist);
    }

    // Maps the line's points from childRect into the box (oldX, oldY)-(newX, newY) and scales its arc size.
    public static void scaleLinePoints(final Line geoLine, final float oldX, final float oldY, final float newX, final float newY, final Rectangle2D childRect) {
        // Sizes below 0.001 in magnitude are raised to 0.001, so no division can hit zero. A
        // negative new size keeps its sign and mirrors the points.
        final float pX = newX - oldX;
        final float sX = (Math.abs(pX) > 0.001f) ? pX : 0.001f;
        final double minSize = 0.001f;
        final float cx = (Math.abs(childRect.getWidth()) < minSize) ? 0.001f : (float) childRect.getWidth();
        // scX and scY are the same ratios as sX / cx and sY / cy. They are used only for the arc
        // size.
        final float scX = (float) (((Math.abs(pX) > 0.001f) ? pX : 0.001f) / ((Math.abs(childRect.getWidth()) < minSize) ? minSize : childRect.getWidth()));
        final float pY = newY - oldY;
        final float sY = (Math.abs(pY) > 0.001f) ? pY : 0.001f;
        final float cy = (Math.abs(childRect.getHeight()) < minSize) ? 0.001f : (float) childRect.getHeight();
        final float scY = (float) (((Math.abs(pY) > 0.001f) ? pY : 0.001f) / ((Math.abs(childRect.getHeight()) < minSize) ? minSize : childRect.getHeight()));
        final float[] points = geoLine.getPointsList();
        final int[] types = geoLine.getIndexList();
        if (points != null) {
            for (int i = 0; i < points.length; i += 2) {
                // When the first type entry is -1000, a point at (-10000, -10000) is left as it
                // is; every other point is mapped. With childRect (0, 0, 100, 50), old corner (10,
                // 20) and new corner (210, 120), the point (50, 25) becomes (10 + 50 × 2, 20 + 25
                // × 2) = (110, 70).
                if (types[0] != -1000 || points[i] != -10000.0f || points[i + 1] != -10000.0f) {
                    points[i] = (float) (oldX + (points[i] - childRect.getX()) * sX / cx);
                    points[i + 1] = (float) (oldY + (points[i + 1] - childRect.getY()) * sY / cy);
                }
            }
        }
        // The caller's childRect is overwritten with the new frame and passed as the line's
        // bounds. The arc size is scaled by the same factors, 2 and 2 in the example above.
        childRect.setFrame(oldX, oldY, pX, pY);
        geoLine.setBounds(childRect);
        geoLine.setmLineArcWidth(geoLine.getmLineArcWidth() * scX);
        geoLine.setmLineArcHeight(geoLine.getmLineArcHeight() * scY);
    }

	/**
	 * Writes the object's ink as an InkML document: one context with X, Y and F channels, one
	 * brush with width, color and transparency, one trace per stroke, and, for ink that isn't raw
	 * data, the path, data and types annotations that applyInk reads back. The object's
	 * IsfDataObject must have a target with at least one stroke and, for the annotation branch, an
	 * info.
	 */
	public static Document toInkml(ShapeObject shape) {

		Document doc = DocumentHelper.createDocument();
		Element ink = doc.addElement(new QName("ink", Namespaces.INKML));
		IsfDataObject obj = (IsfDataObject)shape.getDataByPointer();

		Element definitions = ink.addElement(new QName("definitions", Namespaces.INKML));
		Element context = definitions.addElement(new QName("context", Namespaces.INKML));
		context.addAttribute("xml:id", "ctx0");
		Element inkSource = context.addElement(new QName("inkSource", Namespaces.INKML));
		inkSource.addAttribute("xml:id", "inkSrc0");
		Element timestamp = context.addElement(new QName("timestamp", Namespaces.INKML));
		timestamp.addAttribute("xml:id", "ts0");
		// The timestamp is the current time, formatted with SimpleDateFormat in the default locale
		// and time zone as date, T, then time.
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
		String timeString = df.format(d) + "T" + tf.format(d);
		timestamp.addAttribute("timeString", timeString);

		// X and Y are integer channels in centimetres with a resolution of 1000 per cm. F has a
		// maximum of 1023 and carries the third value of each trace point.
		Element traceFormat = inkSource.addElement(new QName("traceFormat", Namespaces.INKML));
		Element channel = traceFormat.addElement(new QName("channel", Namespaces.INKML));
		channel.addAttribute("name", "X");
		channel.addAttribute("type", "integer");
		channel.addAttribute("min", "-2.14748E9");
		channel.addAttribute("max", "2.14748E9");
		channel.addAttribute("units", "cm");
		Element channelY = traceFormat.addElement(new QName("channel", Namespaces.INKML));
		channelY.addAttribute("name", "Y");
		channelY.addAttribute("type", "integer");
		channelY.addAttribute("min", "-2.14748E9");
		channelY.addAttribute("max", "2.14748E9");
		channelY.addAttribute("units", "cm");
		Element channelF = traceFormat.addElement(new QName("channel", Namespaces.INKML));
		channelF.addAttribute("name", "F");
		channelF.addAttribute("type", "integer");
		channelF.addAttribute("max", "1023");
		channelF.addAttribute("units", "dev");

		Element channelProperties = inkSource.addElement(new QName("channelProperties", Namespaces.INKML));
		Element channelProperty = channelProperties.addElement(new QName("channelProperty", Namespaces.INKML));
		channelProperty.addAttribute("channel", "X");
		channelProperty.addAttribute("name", "resolution");
		channelProperty.addAttribute("value", "1000");
		channelProperty.addAttribute("units", "1/cm");
		Element channelProperty2 = channelProperties.addElement(new QName("channelProperty", Namespaces.INKML));
		channelProperty2.addAttribute("channel", "Y");
		channelProperty2.addAttribute("name", "resolution");
		channelProperty2.addAttribute("value", "1000");
		channelProperty2.addAttribute("units", "1/cm");
		Element channelProperty3 = channelProperties.addElement(new QName("channelProperty", Namespaces.INKML));
		channelProperty3.addAttribute("channel", "F");
		channelProperty3.addAttribute("name", "resolution");
		channelProperty3.addAttribute("value", "1");
		channelProperty3.addAttribute("units", "1/dev");

		Element brush = definitions.addElement(new QName("brush", Namespaces.INKML));
		brush.addAttribute("xml:id", "br0");
		// The ink width is divided by Units.unitsPerCm to get centimetres. The same value is
		// written as brush width and brush height.
		float penWidth = (float)(obj.getInkWidth() / Units.unitsPerCm);
		Element brushProperty = brush.addElement(new QName("brushProperty", Namespaces.INKML));
		brushProperty.addAttribute("name", "width");
		brushProperty.addAttribute("value", Float.toString(penWidth));
		brushProperty.addAttribute("units", "cm");
		Element brushProperty2 = brush.addElement(new QName("brushProperty", Namespaces.INKML));
		brushProperty2.addAttribute("name", "height");
		brushProperty2.addAttribute("value", Float.toString(penWidth));
		brushProperty2.addAttribute("units", "cm");
		Element brushProperty3 = brush.addElement(new QName("brushProperty", Namespaces.INKML));
		brushProperty3.addAttribute("name", "fitToCurve");
		brushProperty3.addAttribute("value", "1");

		Color color = new Color(obj.getInkColor());
		Element brushProperty4 = brush.addElement(new QName("brushProperty", Namespaces.INKML));
		brushProperty4.addAttribute("name", "color");
		brushProperty4.addAttribute("value", ValueParser.colorToString(color));

		// transparency is 255 minus the stored alpha and is written only when positive. Alpha 200
		// gives 55, which applyInk turns back into alpha 200.
		int value = 255 - obj.getTransValue();
		if (value > 0) {
			Element brushProperty5 = brush.addElement(new QName("brushProperty", Namespaces.INKML));
			brushProperty5.addAttribute("name", "transparency");
			brushProperty5.addAttribute("value", String.valueOf(value));
		}

		// Strokes come from the stored ink bytes. When there are none, the single path string is
		// used as the only trace, and it may itself be empty or null.
		List<String> strokes = extractTraces(shape);
		String path = buildPointString(shape);

		if (strokes == null) {
			strokes = new ArrayList<String>();
			strokes.add(path);
		}
		for (int i = 0; i < strokes.size(); i++) {
			// Null entries, such as a path string rejected for an odd point count, produce no
			// trace.
			if (strokes.get(i) == null) {
				continue;
			}
			Element trace = ink.addElement(new QName("trace", Namespaces.INKML));
			trace.addAttribute("contextRef", new StringBuilder().append("#").append("ctx0").toString());
			trace.addAttribute("brushRef", new StringBuilder().append("#").append("br0").toString());
			trace.addText(strokes.get(i));
		}

		// Annotations are written only when the first stroke isn't raw data. They carry the scaled
		// path, the Base64 ink bytes and the Base64 types from the info, matching the path, data
		// and types cases in applyInk.
		if (!obj.getTarget().strokes.get(0).isRawData()) {
			Element path1 = ink.addElement(new QName("annotation", Namespaces.INKML));
			path1.addAttribute("type", "path");
			path1.addText(path);

			Element data = ink.addElement(new QName("annotation", Namespaces.INKML));
			data.addAttribute("type", "data");
			data.addText(Base64.encodeToString(((IsfDataObject) shape.getDataByPointer()).getInkData(), Base64.DEFAULT));

			InkInfo info = ((IsfDataObject) shape.getDataByPointer()).getInfo();
			Element inkTypes = ink.addElement(new QName("annotation", Namespaces.INKML));
			inkTypes.addAttribute("type", "types");
			inkTypes.addText(Base64.encodeToString(info.getInkData(), Base64.DEFAULT));
		}

		return doc;
	}

	/**
	 * 解析逗号分隔的坐标串，返回按比例缩放后的坐标
	 * @param point
	 * @param ratio
	 * @return
	 */
	private static float[] parseCoordinates(String point, float ratio) {

		// Null or empty input gives null. Input with no usable pair gives an empty array, not
		// null.
		if (point == null || point.length() <= 0) {
			return null;
		}

		StringTokenizer tokenizer = new StringTokenizer(point, ",");
		ArrayList<Float> list = new ArrayList<Float>();
		// type counts the tokens read so far and selects the format. Token 0 must be an absolute
		// pair. Token 1 may be relative with ' separators. Token 2 may be relative with "
		// separators, which also turns on char-by-char relative parsing for every later token.
		int type = 0;
		float deltaX = 0;
		float deltaY = 0;
		boolean isRelative = false;
		try {
			// The digit buffer lives across tokens, so digits not yet ended by a separator carry
			// into the next token.
			StringBuffer buffer =  new StringBuffer(4);
			while (tokenizer.hasMoreTokens()) {
				String valueStr = tokenizer.nextToken().trim();
				String[] posString = valueStr.split(" ");

				if (type == 0) {
					if (posString != null && posString.length > 1) {
						list.add(Float.parseFloat(posString[0]));
						list.add(Float.parseFloat(posString[1]));
					}
				} else if (type == 1) {
					if (posString != null && posString.length > 1) {
						list.add(Float.parseFloat(posString[0]));
						list.add(Float.parseFloat(posString[1]));
					} else {
						// A relative token such as '3'4 splits into an empty first part and two
						// deltas. Deltas accumulate, and each new point is the previous point plus
						// the running delta: from (100, 200), token 1 '3'4 gives (103, 204), and
						// then token 2 "1"1 gives (107, 209).
						String[] posString1 = valueStr.split("'");
						if (posString1 != null && posString1.length > 2) {
							deltaX += Float.parseFloat(posString1[1]);
							deltaY += Float.parseFloat(posString1[2]);
							// x is added first, so size - 2 then points at the previous y for the
							// second add.
							list.add(list.get(list.size() - 2) + deltaX);
							list.add(list.get(list.size() - 2) + deltaY);
						}
					}
				} else {
					if (type != 2) {
						// In relative mode only digits are collected; other characters such as '.'
						// are skipped, and a space or '-' ends a number, with '-' also starting
						// the next one. The first number adds to deltaX and the second to deltaY,
						// and the point is appended at the separator after the second number,
						// which ends the token. So 3 4-1 appends a point at the '-', while 3 4
						// appends none and leaves 4 in the buffer.
						if (isRelative) {
							int index = 0;
							for (int i = 0; i < valueStr.length(); i++) {
								char ch = valueStr.charAt(i);
								if (Character.isDigit(ch)) {
									buffer.append(ch);
								} else if (' ' == ch || '-' == ch) {
									if (buffer.length() > 0) {
										if (index == 0) {
											deltaX += Float.parseFloat(buffer.toString());
											buffer.setLength(0);
										} else if (index == 1) {
											deltaY += Float.parseFloat(buffer.toString());
											list.add(list.get(list.size() - 2) + deltaX);
											list.add(list.get(list.size() - 2) + deltaY);
											buffer.setLength(0);
											break;
										}
										index += 1;
									}
									if ('-' == ch) {
										buffer.append(ch);
									}
								}
							}
						} else if (posString != null && posString.length > 1) {
							list.add(Float.parseFloat(posString[0]));
							list.add(Float.parseFloat(posString[1]));
						}
					} else {
						if (posString != null && posString.length > 1) {
							list.add(Float.parseFloat(posString[0]));
							list.add(Float.parseFloat(posString[1]));
						} else {
							// A " separated token in position 2 applies the same running delta and
							// turns relative mode on for later tokens. It also replaces ratio with
							// Units.baseScale × 20, which then divides every point, including the
							// ones read earlier.
							String[] posString2 = valueStr.split("\"");
							if (posString2 != null && posString2.length > 2) {
								deltaX += Float.parseFloat(posString2[1]);
								deltaY += Float.parseFloat(posString2[2]);
								list.add(list.get(list.size() - 2) + deltaX);
								list.add(list.get(list.size() - 2) + deltaY);
								isRelative = true;
								ratio = Units.baseScale * 20;
							}
						}
					}
				}
				type++;
			}
		} catch (Exception e) {
			return null;
		}

		// Every coordinate is divided by the final ratio, so a ratio of 1 keeps the values as
		// read.
		float[] pnts = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			pnts[i] = list.get(i) / ratio;
		}

		return pnts;
	}

	/**
	 * 匹配笔尖大小
	 * @param start
	 * @param end
	 * @return
	 */
	public static int getPenSizeCode(String start, String end) {

		// Combines width and length as 3 × width + length, with sm 0, med 1 and lg 2 for each,
		// compared ignoring case: w=med, len=lg gives 3 + 2 = 5. A null or empty argument, or any
		// other word in either one, gives the default 4, which equals med/med.
		int penSize = 4;
		if (start != null && end != null && !start.equals("") && !end.equals("")) {
			if ("sm".equalsIgnoreCase(start) && "sm".equalsIgnoreCase(end)) {
				penSize = 0;
			} else if ("sm".equalsIgnoreCase(start) && "med".equalsIgnoreCase(end)) {
				penSize = 1;
			} else if ("sm".equalsIgnoreCase(start) && "lg".equalsIgnoreCase(end)) {
				penSize = 2;
			} else if ("med".equalsIgnoreCase(start) && "sm".equalsIgnoreCase(end)) {
				penSize = 3;
			} else if ("med".equalsIgnoreCase(start) && "med".equalsIgnoreCase(end)) {
				penSize = 4;
			} else if ("med".equalsIgnoreCase(start) && "lg".equalsIgnoreCase(end)) {
				penSize = 5;
			} else if ("lg".equalsIgnoreCase(start) && "sm".equalsIgnoreCase(end)) {
				penSize = 6;
			} else if ("lg".equalsIgnoreCase(start) && "med".equalsIgnoreCase(end)) {
				penSize = 7;
			} else if ("lg".equalsIgnoreCase(start) && "lg".equalsIgnoreCase(end)) {
				penSize = 8;
			}
		}

		return penSize;
	}

	/**
	 * 箭头类型名称转换为编码
	 * @param name
	 * @return
	 */
	public static int getArrowHeadCode(String name) {
		// Codes are triangle 1, arrow 2, stealth 3, diamond 4 and oval 5, compared ignoring case.
		// none, null, empty and unknown names all give 0.
		int code = 0;
		if (name == null || name.equals("")) {
			return code;
		}
		if (name.equalsIgnoreCase("triangle")) {
			code = 1;
		} else if (name.equalsIgnoreCase("arrow")) {
			code = 2;
		} else if (name.equalsIgnoreCase("stealth")) {
			code = 3;
		} else if (name.equalsIgnoreCase("diamond")) {
			code = 4;
		} else if (name.equalsIgnoreCase("oval")) {
			code = 5;
		} else if (name.equalsIgnoreCase("none")) {
			code = 0;
		}

		return code;
	}

	/**
	 * Maps a pattern name to a fill model code in two steps. The name's position in
	 * BorderTypes.PATTERN_NAMES gives an intermediate id, and the switch maps that id to the
	 * returned code. The first case-insensitive match stops the search. For example, position 2
	 * gives id 2, which returns 1. A name not in the table gives id 0 and returns 0, and position
	 * 0 gives id 1, which also returns 0.
	 */
	private static byte getEncodingCode(String name) {

		int id = 0;
		for (int i = 0; i < BorderTypes.PATTERN_NAMES.length; i++) {
			if (name.equalsIgnoreCase(BorderTypes.PATTERN_NAMES[i])) {
				if (i == 0) {
					id = 1;
				} else if (i == 1) {
					id = 3;
				} else if (i == 2) {
					id = 2;
				} else if (i == 3) {
					id = 4;
				} else if (i == 4) {
					id = 17;
				} else if (i == 5) {
					id = 18;
				} else if (i == 6) {
					id = 5;
				} else if (i == 7) {
					id = 6;
				} else if (i == 8) {
					id = 7;
				} else if (i == 9) {
					id = 8;
				} else if (i == 10) {
					id = 9;
				} else if (i == 11) {
					id = 10;
				} else if (i == 12) {
					id = 11;
				} else if (i == 13) {
					id = 12;
				} else if (i == 14) {
					id = 13;
				} else if (i == 15) {
					id = 14;
				} else if (i == 16) {
					id = 15;
				} else if (i == 17) {
					id = 16;
				} else {
					id = 0;
				}

				break;
			}
		}

		// Ids 2 to 18 each return their own code. Ids 0 and 1, and any other value, return 0.
		switch (id) {
			case 2:
				return 1;
			case 3:
				return 17;
			case 4:
				return 24;
			case 5:
				return 43;
			case 6:
				return 35;
			case 7:
				return 18;
			case 8:
				return 26;
			case 9:
				return 23;
			case 10:
				return 38;
			case 11:
				return 11;
			case 12:
				return 3;
			case 13:
				return 2;
			case 14:
				return 10;
			case 15:
				return 7;
			case 16:
				return 32;
			case 17:
				return 16;
			case 18:
				return 8;
			default:
				return 0;
		}
	}



	/**
	 * 提取各笔画的路径点
	 * @param shape
	 * @return
	 */
	private static String buildPointString(ShapeObject shape) {

		// Writes each stored point pair as " x y 1", with x and y multiplied by ScaleFactors.scale
		// and truncated to int, and a comma between pairs. For [1.0, 2.0, 3.0, 4.0] and a scale of
		// 10 the text is " 10 20 1, 30 40 1". An odd number of coordinates gives null, and missing
		// info gives an empty string.
		StringBuilder builder = new StringBuilder();

		InkInfo info = ((IsfDataObject)shape.getDataByPointer()).getInfo();
		if (info != null) {
			float[] points = info.getPoints();

			// An odd count can't form pairs. toInkml skips the resulting null when it writes
			// traces.
			if (points.length % 2 != 0) {
				return null;
			}

			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			for(int i=0; i<points.length;) {
				builder.append(" ");
				builder.append((int)(points[i++] * ScaleFactors.scale));
				builder.append(" ");
				builder.append((int)(points[i++] * ScaleFactors.scale));
				builder.append(" ");
				builder.append("1");

				if (i < points.length) {
					builder.append(",");
				}
			}
		}

		return builder.toString();
	}

	// 从ink中提取各笔画的数据
	private static List<String> extractTraces(ShapeObject shape) {
		// Re-parses the stored ink bytes into a fresh IsfDataObject and reads its strokes. Returns
		// null when there are no bytes, no target or no strokes; otherwise it returns a list,
		// which can be empty.
		byte[] inkData = ((IsfDataObject)shape.getDataByPointer()).getInkData();
		if (inkData != null) {
			IsfDataObject obj = new IsfDataObject(inkData, null);
			// 包含的笔画组顶层
			if (obj.getTarget() != null && obj.getTarget().strokes != null && obj.getTarget().strokes.size() > 0) {
				List<InkPoint> points = null;
				Stroke stroke = null;
				List<String> posList = new ArrayList<String>();
				StringBuilder builder = null;
				InkPoint p = null;
				int x, y, pen;
				for (int i = 0; i < obj.getTarget().strokes.size(); i++) {
					stroke = obj.getTarget().strokes.get(i);
					if (stroke != null) {
						points = stroke.getPoints();
						builder = new StringBuilder();
						int pos = 0;
						// Points with positive pressure are appended as " x y p,". A point with
						// zero or negative pressure ends the run: a run of more than one point is
						// emitted with that ending point appended without a comma, and shorter
						// runs are dropped. Pressures 5, 5, 0 give " x1 y1 5, x2 y2 5, x3 y3 0".
						for (int j = 0; j < points.size(); j++) {
							p = points.get(j);
							x = (int)p.getX();
							y = (int)p.getY();
							pen = (int)p.getPressure();
							if (pen > 0) {
								builder.append(" ");
								builder.append(x);
								builder.append(" ");
								builder.append(y);
								builder.append(" ");
								builder.append(pen);
								if (j < points.size()) {
									builder.append(",");
								}
								pos++;
							} else {
								if (pos > 1) {
									builder.append(" ");
									builder.append(x);
									builder.append(" ");
									builder.append(y);
									builder.append(" ");
									builder.append(pen);
									posList.add(builder.toString());
								}
								builder.setLength(0);
								pos = 0;
							}
						}
						// A run still open after the last point is emitted only if it has more
						// than one point, and in that case it ends with a comma.
						if (pos > 1) {
							posList.add(builder.toString());
						}
					}
				}
				return posList;
			}
		}
		return null;
	}

	/**
	 * 查找画笔名称的索引，未找到返回-1
	 * @param brush
	 * @return
	 */
	public static int indexOfName(String brush) {
		// Linear, case-insensitive search in BorderTypes.BRUSH_NAMES. The loop index equals the
		// table length only when nothing matched, and that case becomes -1.
		int i = 0;
		for (i = 0; i < BorderTypes.BRUSH_NAMES.length; i++) {
			if (brush.equalsIgnoreCase(BorderTypes.BRUSH_NAMES[i])) {
				break;
			}
		}

		if (i == BorderTypes.BRUSH_NAMES.length) {
			i = -1;
		}

		return i;
	}

    
    // Maps a name from the tag table to its numeric id; unknown names map to 1.
    public static int lookupTagId(String value) {
        // Names are tested in table order, and the first case-insensitive match returns, so a name
        // listed twice resolves to its earlier entry. The table must hold at least 181 entries for
        // the indexes below to stay in bounds.
        String[] names = BorderTypes.TAG_NAMES;
        // Entries 0 and 1 both map to 20.
        if (names[0].equalsIgnoreCase(value) || names[1].equalsIgnoreCase(value)) {
            return 20;
        }
        if (names[2].equalsIgnoreCase(value)) {
            return 5;
        }
        if (names[3].equalsIgnoreCase(value)) {
            return 6;
        }
        if (names[4].equalsIgnoreCase(value)) {
            // Entry 4 returns 1, the same value as an unknown name, so a caller can't tell the two
            // apart from the result.
            return 1;
        }
        if (names[5].equalsIgnoreCase(value)) {
            return 4;
        }
        if (names[6].equalsIgnoreCase(value)) {
            return 7;
        }
        if (names[7].equalsIgnoreCase(value)) {
            return 723;
        }
        if (names[8].equalsIgnoreCase(value)) {
            return 8;
        }
        if (names[9].equalsIgnoreCase(value)) {
            return 56;
        }
        if (names[10].equalsIgnoreCase(value)) {
            return 9;
        }
        if (names[11].equalsIgnoreCase(value)) {
            return 706;
        }
        if (names[12].equalsIgnoreCase(value)) {
            return 10;
        }
        if (names[13].equalsIgnoreCase(value)) {
            return 707;
        }
        if (names[14].equalsIgnoreCase(value)) {
            return 708;
        }
        if (names[15].equalsIgnoreCase(value)) {
            return 187;
        }
        if (names[16].equalsIgnoreCase(value)) {
            return 12;
        }
        if (names[17].equalsIgnoreCase(value)) {
            return 724;
        }
        if (names[18].equalsIgnoreCase(value)) {
            return 725;
        }
        if (names[19].equalsIgnoreCase(value)) {
            return 58;
        }
        if (names[20].equalsIgnoreCase(value)) {
            return 726;
        }
        if (names[21].equalsIgnoreCase(value)) {
            return 727;
        }
        if (names[22].equalsIgnoreCase(value)) {
            return 59;
        }
        if (names[23].equalsIgnoreCase(value)) {
            return 92;
        }
        if (names[24].equalsIgnoreCase(value)) {
            return 60;
        }
        if (names[25].equalsIgnoreCase(value)) {
            return 2;
        }
        if (names[26].equalsIgnoreCase(value)) {
            return 720;
        }
        if (names[27].equalsIgnoreCase(value)) {
            return 721;
        }
        if (names[28].equalsIgnoreCase(value)) {
            return 722;
        }
        if (names[29].equalsIgnoreCase(value)) {
            return 719;
        }
        if (names[30].equalsIgnoreCase(value)) {
            return 716;
        }
        if (names[31].equalsIgnoreCase(value)) {
            return 717;
        }
        if (names[32].equalsIgnoreCase(value)) {
            return 718;
        }
        if (names[33].equalsIgnoreCase(value)) {
            return 21;
        }
        if (names[34].equalsIgnoreCase(value)) {
            return 3;
        }
        if (names[35].equalsIgnoreCase(value)) {
            return 711;
        }
        if (names[36].equalsIgnoreCase(value)) {
            return 15;
        }
        if (names[37].equalsIgnoreCase(value)) {
            return 55;
        }
        if (names[38].equalsIgnoreCase(value)) {
            return 730;
        }
        if (names[39].equalsIgnoreCase(value)) {
            return 709;
        }
        if (names[40].equalsIgnoreCase(value)) {
            return 744;
        }
        if (names[41].equalsIgnoreCase(value)) {
            return 23;
        }
        if (names[42].equalsIgnoreCase(value)) {
            return 57;
        }
        if (names[43].equalsIgnoreCase(value)) {
            return 13;
        }
        if (names[44].equalsIgnoreCase(value)) {
            return 66;
        }
        if (names[45].equalsIgnoreCase(value)) {
            return 68;
        }
        if (names[46].equalsIgnoreCase(value)) {
            return 67;
        }
        if (names[47].equalsIgnoreCase(value)) {
            return 93;
        }
        if (names[48].equalsIgnoreCase(value)) {
            return 94;
        }
        if (names[49].equalsIgnoreCase(value)) {
            return 90;
        }
        if (names[50].equalsIgnoreCase(value)) {
            return 69;
        }
        if (names[51].equalsIgnoreCase(value)) {
            return 70;
        }
        if (names[52].equalsIgnoreCase(value)) {
            return 89;
        }
        if (names[53].equalsIgnoreCase(value)) {
            return 182;
        }
        if (names[54].equalsIgnoreCase(value)) {
            return 76;
        }
        if (names[55].equalsIgnoreCase(value)) {
            return 77;
        }
        if (names[56].equalsIgnoreCase(value)) {
            return 78;
        }
        if (names[57].equalsIgnoreCase(value)) {
            return 79;
        }
        if (names[58].equalsIgnoreCase(value)) {
            return 80;
        }
        if (names[59].equalsIgnoreCase(value)) {
            return 81;
        }
        if (names[60].equalsIgnoreCase(value)) {
            return 82;
        }
        if (names[61].equalsIgnoreCase(value)) {
            return 83;
        }
        if (names[62].equalsIgnoreCase(value)) {
            return 91;
        }
        if (names[63].equalsIgnoreCase(value)) {
            return 101;
        }
        if (names[64].equalsIgnoreCase(value)) {
            return 99;
        }
        if (names[65].equalsIgnoreCase(value)) {
            return 749;
        }
        if (names[67].equalsIgnoreCase(value)) {
            return 102;
        }
        if (names[68].equalsIgnoreCase(value)) {
            return 103;
        }
        if (names[69].equalsIgnoreCase(value)) {
            return 104;
        }
        if (names[70].equalsIgnoreCase(value)) {
            return 105;
        }
        if (names[71].equalsIgnoreCase(value)) {
            return 729;
        }
        if (names[72].equalsIgnoreCase(value)) {
            return 16;
        }
        if (names[73].equalsIgnoreCase(value)) {
            return 22;
        }
        if (names[74].equalsIgnoreCase(value)) {
            return 73;
        }
        if (names[75].equalsIgnoreCase(value)) {
            return 74;
        }
        if (names[76].equalsIgnoreCase(value)) {
            return 183;
        }
        if (names[77].equalsIgnoreCase(value)) {
            return 184;
        }
        if (names[78].equalsIgnoreCase(value)) {
            return 96;
        }
        if (names[79].equalsIgnoreCase(value)) {
            return 71;
        }
        if (names[80].equalsIgnoreCase(value)) {
            return 72;
        }
        if (names[81].equalsIgnoreCase(value)) {
            return 65;
        }
        if (names[82].equalsIgnoreCase(value)) {
            return 84;
        }
        if (names[83].equalsIgnoreCase(value)) {
            return 712;
        }
        if (names[84].equalsIgnoreCase(value)) {
            return 713;
        }
        if (names[85].equalsIgnoreCase(value)) {
            return 714;
        }
        if (names[86].equalsIgnoreCase(value)) {
            return 715;
        }
        if (names[87].equalsIgnoreCase(value)) {
            return 710;
        }
        if (names[88].equalsIgnoreCase(value)) {
            return 19;
        }
        if (names[89].equalsIgnoreCase(value)) {
            return 85;
        }
        if (names[90].equalsIgnoreCase(value)) {
            return 86;
        }
        if (names[91].equalsIgnoreCase(value)) {
            return 87;
        }
        if (names[92].equalsIgnoreCase(value)) {
            return 88;
        }
        if (names[93].equalsIgnoreCase(value)) {
            return 185;
        }
        if (names[94].equalsIgnoreCase(value)) {
            return 186;
        }
        if (names[95].equalsIgnoreCase(value)) {
            return 32;
        }
        if (names[96].equalsIgnoreCase(value)) {
            return 33;
        }
        if (names[97].equalsIgnoreCase(value)) {
            return 34;
        }
        if (names[98].equalsIgnoreCase(value)) {
            return 35;
        }
        if (names[99].equalsIgnoreCase(value)) {
            return 36;
        }
        if (names[100].equalsIgnoreCase(value)) {
            return 37;
        }
        if (names[101].equalsIgnoreCase(value)) {
            return 38;
        }
        if (names[102].equalsIgnoreCase(value)) {
            return 39;
        }
        if (names[103].equalsIgnoreCase(value)) {
            return 40;
        }
        if (names[104].equalsIgnoreCase(value)) {
            return 41;
        }
        if (names[105].equalsIgnoreCase(value)) {
            return 42;
        }
        if (names[106].equalsIgnoreCase(value)) {
            return 43;
        }
        if (names[107].equalsIgnoreCase(value)) {
            return 44;
        }
        if (names[108].equalsIgnoreCase(value)) {
            return 45;
        }
        if (names[109].equalsIgnoreCase(value)) {
            return 46;
        }
        if (names[110].equalsIgnoreCase(value)) {
            return 47;
        }
        if (names[111].equalsIgnoreCase(value)) {
            return 48;
        }
        if (names[112].equalsIgnoreCase(value)) {
            return 49;
        }
        if (names[113].equalsIgnoreCase(value)) {
            return 50;
        }
        if (names[114].equalsIgnoreCase(value)) {
            return 51;
        }
        if (names[115].equalsIgnoreCase(value)) {
            return 52;
        }
        if (names[116].equalsIgnoreCase(value)) {
            return 61;
        }
        if (names[117].equalsIgnoreCase(value)) {
            return 62;
        }
        if (names[118].equalsIgnoreCase(value)) {
            return 63;
        }
        if (names[119].equalsIgnoreCase(value)) {
            return 106;
        }
        if (names[120].equalsIgnoreCase(value)) {
            return 728;
        }
        if (names[121].equalsIgnoreCase(value)) {
            return 53;
        }
        if (names[122].equalsIgnoreCase(value)) {
            return 54;
        }
        if (names[123].equalsIgnoreCase(value)) {
            return 107;
        }
        if (names[124].equalsIgnoreCase(value)) {
            return 108;
        }
        if (names[125].equalsIgnoreCase(value)) {
            return 734;
        }
        if (names[126].equalsIgnoreCase(value)) {
            return 97;
        }
        if (names[127].equalsIgnoreCase(value)) {
            return 98;
        }
        if (names[128].equalsIgnoreCase(value)) {
            return 64;
        }
        if (names[129].equalsIgnoreCase(value)) {
            return 188;
        }
        if (names[130].equalsIgnoreCase(value)) {
            return 11;
        }
        if (names[131].equalsIgnoreCase(value)) {
            return 109;
        }
        if (names[132].equalsIgnoreCase(value)) {
            return 110;
        }
        if (names[133].equalsIgnoreCase(value)) {
            return 111;
        }
        if (names[134].equalsIgnoreCase(value)) {
            return 112;
        }
        if (names[135].equalsIgnoreCase(value)) {
            return 113;
        }
        if (names[136].equalsIgnoreCase(value)) {
            return 114;
        }
        if (names[137].equalsIgnoreCase(value)) {
            return 115;
        }
        if (names[138].equalsIgnoreCase(value)) {
            return 116;
        }
        if (names[139].equalsIgnoreCase(value)) {
            return 117;
        }
        if (names[140].equalsIgnoreCase(value)) {
            return 118;
        }
        if (names[141].equalsIgnoreCase(value)) {
            return 119;
        }
        if (names[142].equalsIgnoreCase(value)) {
            return 120;
        }
        if (names[143].equalsIgnoreCase(value)) {
            return 121;
        }
        if (names[144].equalsIgnoreCase(value)) {
            return 122;
        }
        if (names[145].equalsIgnoreCase(value)) {
            return 123;
        }
        if (names[146].equalsIgnoreCase(value)) {
            return 124;
        }
        if (names[147].equalsIgnoreCase(value)) {
            return 125;
        }
        if (names[148].equalsIgnoreCase(value)) {
            return 126;
        }
        if (names[149].equalsIgnoreCase(value)) {
            return 127;
        }
        if (names[150].equalsIgnoreCase(value)) {
            return 128;
        }
        if (names[151].equalsIgnoreCase(value)) {
            return 129;
        }
        if (names[152].equalsIgnoreCase(value)) {
            return 130;
        }
        if (names[153].equalsIgnoreCase(value)) {
            return 131;
        }
        if (names[154].equalsIgnoreCase(value)) {
            return 132;
        }
        if (names[155].equalsIgnoreCase(value)) {
            return 133;
        }
        if (names[156].equalsIgnoreCase(value)) {
            return 134;
        }
        if (names[157].equalsIgnoreCase(value)) {
            return 135;
        }
        if (names[158].equalsIgnoreCase(value)) {
            return 176;
        }
        if (names[159].equalsIgnoreCase(value)) {
            return 177;
        }
        if (names[160].equalsIgnoreCase(value)) {
            return 189;
        }
        if (names[161].equalsIgnoreCase(value)) {
            return 190;
        }
        if (names[162].equalsIgnoreCase(value)) {
            return 191;
        }
        if (names[163].equalsIgnoreCase(value)) {
            return 192;
        }
        if (names[164].equalsIgnoreCase(value)) {
            return 193;
        }
        if (names[165].equalsIgnoreCase(value)) {
            return 194;
        }
        if (names[166].equalsIgnoreCase(value)) {
            return 195;
        }
        if (names[167].equalsIgnoreCase(value)) {
            return 196;
        }
        if (names[168].equalsIgnoreCase(value)) {
            return 197;
        }
        if (names[169].equalsIgnoreCase(value)) {
            return 198;
        }
        if (names[170].equalsIgnoreCase(value)) {
            return 199;
        }
        if (names[171].equalsIgnoreCase(value)) {
            return 200;
        }
        if (names[172].equalsIgnoreCase(value)) {
            return 733;
        }
        if (names[173].equalsIgnoreCase(value)) {
            return 732;
        }
        if (names[174].equalsIgnoreCase(value)) {
            return 731;
        }
        if (names[175].equalsIgnoreCase(value)) {
            return 700;
        }
        if (names[176].equalsIgnoreCase(value)) {
            return 701;
        }
        if (names[177].equalsIgnoreCase(value)) {
            return 702;
        }
        if (names[178].equalsIgnoreCase(value)) {
            return 703;
        }
        if (names[179].equalsIgnoreCase(value)) {
            return 704;
        }
        if (names[180].equalsIgnoreCase(value)) {
            return 705;
        }
        // Reached when nothing matched, including for a null value, since equalsIgnoreCase(null)
        // is false.
        return 1;
    }

    /**
     * Returns the position of value in BorderTypes.NAME_TABLE, compared ignoring case, or -1 when
     * the name is absent. The loop stops at the first match. applyLineStyle and convertFill use
     * the result as a pattern index.
     */
    public static int indexInNameTable(String value) {
        int i = 0;
        String[] strArr;
        while (true) {
            strArr = BorderTypes.NAME_TABLE;
            if (i >= strArr.length) {
                i = -1;
                break;
            } else if (value.equalsIgnoreCase(strArr[i])) {
                break;
            } else {
                i++;
            }
        }
        if (i == strArr.length) {
            return -1;
        }
        return i;
    }

    /**
     * Runs the same search over BorderTypes.VALID_NAMES; convertFill uses it for sourceType 27. A
     * null or empty value returns -1 before the search.
     */
    private static int indexOfValidName(String value) {
        if (!HtmlUtils.isNotEmpty(value)) {
            return -1;
        }
        int i = 0;
        String[] strArr;
        while (true) {
            strArr = BorderTypes.VALID_NAMES;
            if (i >= strArr.length) {
                i = -1;
                break;
            } else if (value.equalsIgnoreCase(strArr[i])) {
                break;
            } else {
                i++;
            }
        }
        if (i == strArr.length) {
            return -1;
        }
        return i;
    }

    /**
     * The file of the relationship nameAttr of rels (a picture, a sound): a part of the package is
     * extracted to a file (ImportContext.resolvePath), a link written as a URL is converted to its
     * path. Returns null when rels is null or the lookup gives null.
     */
    public static String resolveValue(ImportContext ctx, String nameAttr, Relationships rels) {
        String value;
        // The lookup result is assigned inside the condition, so value is read only after a
        // non-null target was found.
        if (rels == null || (value = ctx.resolveTarget(rels, nameAttr, null, 0)) == null) {
            return null;
        }
        // Targets that need conversion are returned converted and never reach resolvePath.
        if (CellAttrUtil.needsConversion(value)) {
            return ctx.convertPath(value);
        }
        // the callers show, save and export the picture from a file, not from the part's name
        String file = ctx.resolvePath(value);
        // When extraction gives no file, the unresolved target is returned.
        return file != null ? file : value;
    }

    // For an element inside mc:Fallback, finds the group element in the matching mc:Choice drawing.
    public static Element getWgpFromFallback(Element wps) {
        // The element must sit directly inside mc:Fallback, whose parent must be
        // mc:AlternateContent; any other nesting returns null. Names are compared without prefix,
        // since dom4j getName returns the local name.
        Element fallback = wps.getParent();
        if (fallback == null || !"Fallback".equals(fallback.getName())) {
            return null;
        }
        Element alternateContent = fallback.getParent();
        if (alternateContent == null || !"AlternateContent".equals(alternateContent.getName())) {
            return null;
        }
        // Only the first Choice child is searched, since dom4j element(name) returns the first
        // match.
        Element choice = alternateContent.element("Choice");
        if (choice == null) {
            return null;
        }
        Element drawingTag = choice.element("drawing");
        Element graphic = null;
        if (drawingTag != null) {
            // graphic is reassigned for each element child of drawing, so the last such child
            // decides it, and a last child without graphic leaves it null.
            for (Object num : drawingTag.content()) {
                if (num != null && (num instanceof Element)) {
                    graphic = ((Element) num).element("graphic");
                }
            }
        }
        if (graphic == null) {
            return null;
        }
        Element graphicData = graphic.element("graphicData");
        if (graphicData != null) {
            return graphicData.element("wgp");
        }
        return null;
    }

    // For an element inside mc:Fallback, finds the shape element in the matching mc:Choice drawing.
    public static Element getWspFromFallback(Element wps) {
        Element fallback = wps.getParent();
        if (fallback == null || !"Fallback".equals(fallback.getName())) {
            return null;
        }
        Element alternateContent = fallback.getParent();
        if (alternateContent == null || !"AlternateContent".equals(alternateContent.getName())) {
            return null;
        }
        Element choice = alternateContent.element("Choice");
        if (choice == null) {
            return null;
        }
        Element drawingTag = choice.element("drawing");
        Element graphic = null;
        if (drawingTag != null) {
            for (Object num : drawingTag.content()) {
                if (num != null && (num instanceof Element)) {
                    graphic = ((Element) num).element("graphic");
                }
            }
        }
        if (graphic == null) {
            return null;
        }
        // Only this last step differs from getWgpFromFallback: graphicData's first wsp child is
        // returned.
        Element graphicData = graphic.element("graphicData");
        if (graphicData != null) {
            return graphicData.element("wsp");
        }
        return null;
    }

    /**
     * 按 xfrm 的 off/ext 和几何 path 的 w/h 缩放线条路径; 任一值为 0 时不处理。
     */
    public static void setPathBounds(Line line, Element xfrm, Element geom) {
        if (xfrm == null || geom == null)
            return;
        Element x = xfrm.element("off");
        float offx = 0, offy = 0;
        if (x != null) {
            offx = NumberUtil2.parseInt(x.attributeValue("x"), 0);
            String temp = x.attributeValue("y");
            // A missing or zero off y is read as 1, so only a zero x, ext or path size can stop
            // the scaling below.
            if (temp == null || temp.equals("0"))
                temp = "1";
            offy = NumberUtil2.parseInt(temp, 0);
        }
        float extx = 0, exty = 0;
        x = xfrm.element("ext");
        if (x != null) {
            extx = NumberUtil2.parseInt(x.attributeValue("cx"), 0);
            exty = NumberUtil2.parseInt(x.attributeValue("cy"), 0);
        }
        float pathx = 0, pathy = 0;
        x = geom.element("path");
        if (x != null) {
            pathx = NumberUtil2.parseInt(x.attributeValue("w"), 0);
            pathy = NumberUtil2.parseInt(x.attributeValue("h"), 0);
        }
        // For example, off (914400, 1), ext (1828800, 914400) and a 100 × 50 path map points from
        // the 100 × 50 path box into the box from (914400, 1) to (2743200, 914401), in EMU.
        if (offx == 0 || offy == 0 || extx == 0 || exty == 0 || pathx == 0 || pathy == 0)
            return;
        // A new rectangle is passed because scaleLinePoints overwrites the one it receives.
        PresetPatternMapper.scaleLinePoints(line, offx, offy, extx + offx, exty + offy,
                new com.android.java.awt.geom.Rectangle2D.Float(0, 0, pathx, pathy));
    }

    /**
     * 同上, 但 off 的 x 为 0 时取 1, path 缺少 w/h 时取 ext 的值, 且不要求 ext 非 0。
     */
    public static void setPathBounds(Line line, Element xfrm, Element geom, boolean end) {
        if (xfrm == null || geom == null)
            return;
        Element x = xfrm.element("off");
        float offx = 0, offy = 0;
        if (x != null) {
            offx = NumberUtil2.parseInt(x.attributeValue("x"), 0);
            // Here a zero x inside off also becomes 1. Without an off element both values stay 0,
            // and the check below returns.
            if (offx == 0)
                offx = 1;
            String temp = x.attributeValue("y");
            if (temp == null || temp.equals("0"))
                temp = "1";
            offy = NumberUtil2.parseInt(temp, 0);
        }
        float extx = 0, exty = 0;
        x = xfrm.element("ext");
        if (x != null) {
            extx = NumberUtil2.parseInt(x.attributeValue("cx"), 0);
            exty = NumberUtil2.parseInt(x.attributeValue("cy"), 0);
        }
        float pathx = 0, pathy = 0;
        x = geom.element("path");
        if (x != null) {
            pathx = NumberUtil2.parseInt(x.attributeValue("w"), 0);
            // A w written explicitly as 0 stays 0 and ends the method, while a missing w takes ext
            // cx. h works the same way with cy.
            if (pathx == 0) {
                if (x.attributeValue("w") == null)
                    pathx = extx;
            }
            pathy = NumberUtil2.parseInt(x.attributeValue("h"), 0);
            if (pathy == 0) {
                if (x.attributeValue("h") == null)
                    pathy = exty;
            }
        }
        // ext isn't checked, so a zero ext reaches scaleLinePoints, which raises that size to
        // 0.001.
        if (offx == 0 || offy == 0 || pathx == 0 || pathy == 0)
            return;
        PresetPatternMapper.scaleLinePoints(line, offx, offy, extx + offx, exty + offy,
                new com.android.java.awt.geom.Rectangle2D.Float(0, 0, pathx, pathy));
    }

    /** 把 DML 中的 3D 相机、光照预设和 sp3d 设置写入对象的 3D 属性。 */
    public static void applyScene3d(Element sp, SolidObject o, ImportContext c, Element scene) {
        // When no scene is passed in, the sp element's own scene3d child is used.
        if (scene == null) {
            Node sNode = HtmlUtils.findChildNode(sp, "scene3d");
            if (sNode != null && sNode.getNodeType() == 1)
                scene = (Element) sNode;
        }

        boolean has3d = false;
        float rotateAngel = 0; // Z轴旋转角度
        float angelH = 0; // X方向角度值
        float angelV = 0; // y方向角度值
        boolean perspective = false;
        int zdir = 50; // 相机缩放
        float xdir = 50000;// 光源方向
        float ydir = 0;
        float ldir = -50000;
        float tdir = 0;
        float ambient = 1f;// 环境光照
        // A scene element always makes the shape 3D, whatever it contains.
        if (scene != null) {
            List<Node> list = scene.content();
            has3d = true;
            for (Node n : list) {
                if (n.getNodeType() == 1) {
                    String wpsName = n.getName();
                    if (wpsName == null)
                        continue;
                    if ("camera".equalsIgnoreCase(wpsName)) {
                        Element value = (Element) n;
                        String attr = value.attributeValue("prst");
                        // Perspective presets set rotation, vertical and horizontal angle from a
                        // constant table and turn perspective on. This table gives different
                        // values from apply3D's for some presets, such as perspectiveRelaxed.
                        if (attr.startsWith("perspective")) {
                            perspective = true;
                            if ("perspectiveAbove".equalsIgnoreCase(attr)) {
                                rotateAngel = -90;
                                angelV = 340;
                                angelH = 0;
                            } else if ("perspectiveAboveLeftFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -45;
                                angelV = 39.3f;
                                angelH = 14.3f;
                            } else if ("perspectiveAboveRightFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -135;
                                angelV = 39.3f;
                                angelH = 345.7f;
                            } else if ("perspectiveBelow".equalsIgnoreCase(attr)) {
                                rotateAngel = 90;
                                angelV = 20;
                                angelH = 0;
                            } else if ("perspectiveContrastingLeftFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -360;
                                angelV = 10.4f;
                                angelH = 43.9f;
                            } else if ("perspectiveContrastingRightFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = 180;
                                angelV = 10.4f;
                                angelH = 316.1f;
                            } else if ("perspectiveFront".equalsIgnoreCase(attr)) {
                                rotateAngel = 0;
                                zdir = 0;
                                angelV = 0;
                                angelH = 0;
                            } else if ("perspectiveHeroicExtremeLeftFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -360;
                                angelV = 8.1f;
                                angelH = 34.5f;
                            } else if ("perspectiveHeroicExtremeRightFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = 180;
                                angelV = 8.1f;
                                angelH = 325.5f;
                            } else if ("perspectiveHeroicLeftFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = -360;
                                angelV = 349;
                                angelH = 14.3f;
                            } else if ("perspectiveHeroicRightFacing".equalsIgnoreCase(attr)) {
                                rotateAngel = 180;
                                angelV = 349;
                                angelH = 345.7f;
                            } else if ("perspectiveLeft".equalsIgnoreCase(attr)) {
                                rotateAngel = -360;
                                angelV = 0;
                                angelH = 20;
                            } else if ("perspectiveRelaxed".equalsIgnoreCase(attr)) {
                                rotateAngel = -90;
                                angelV = 309.6f;
                                angelH = 0;
                            } else if ("perspectiveRelaxedModerately".equalsIgnoreCase(attr)) {
                                rotateAngel = -90;
                                angelV = 324.8f;
                                angelH = 0;
                            } else if ("perspectiveRight".equalsIgnoreCase(attr)) {
                                rotateAngel = 180;
                                angelV = 0;
                                angelH = 340;
                            }
                        } else if (attr.startsWith("isometric")) {
                            if ("isometricOffAxis1Left".equalsIgnoreCase(attr)) {
                                angelV = 18;
                                angelH = 64;
                            } else if ("isometricOffAxis1Right".equalsIgnoreCase(attr)) {
                                angelV = 18;
                                angelH = 334;
                            } else if ("isometricOffAxis1Top".equalsIgnoreCase(attr)) {
                                angelV = 301.3f;
                                angelH = 306.5f;
                            } else if ("isometricOffAxis2Left".equalsIgnoreCase(attr)) {
                                angelV = 18;
                                angelH = 26;
                            } else if ("isometricOffAxis2Right".equalsIgnoreCase(attr)) {
                                angelV = 18;
                                angelH = 296;
                            } else if ("isometricOffAxis2Top".equalsIgnoreCase(attr)) {
                                angelV = 301.3f;
                                angelH = 53.5f;
                            } else if ("isometricOffAxis3Bottom".equalsIgnoreCase(attr)) {
                                angelV = 58.7f;
                                angelH = 306.5f;
                            } else if ("isometricOffAxis3Left".equalsIgnoreCase(attr)) {
                                angelV = 342;
                                angelH = 64;
                            } else if ("isometricOffAxis3Right".equalsIgnoreCase(attr)) {
                                angelV = 342;
                                angelH = 334;
                            } else if ("isometricOffAxis4Bottom".equalsIgnoreCase(attr)) {
                                angelV = 58.7f;
                                angelH = 53.5f;
                            } else if ("isometricOffAxis4Left".equalsIgnoreCase(attr)) {
                                angelV = 342;
                                angelH = 26;
                            } else if ("isometricOffAxis4Right".equalsIgnoreCase(attr)) {
                                angelV = 342;
                                angelH = 296;
                            } else if ("isometricBottomUp".equalsIgnoreCase(attr)) {
                                angelV = 35.4f;
                                angelH = 45.3f;
                            } else if ("isometricLeftDown".equalsIgnoreCase(attr)) {
                                angelV = 35;
                                angelH = 45;
                            } else if ("isometricLeftUp".equalsIgnoreCase(attr)) {
                                angelV = 325;
                                angelH = 45;
                            } else if ("isometricRightDown".equalsIgnoreCase(attr)) {
                                angelV = 325;
                                angelH = 315;
                            } else if ("isometricRightUp".equalsIgnoreCase(attr)) {
                                angelV = 35;
                                angelH = 315;
                            } else if ("isometricTopDown".equalsIgnoreCase(attr)) {
                                angelV = 324.6f;
                                angelH = 45.3f;
                            } else if ("isometricBottomDown".equalsIgnoreCase(attr)) {
                                angelV = 35.4f;
                                angelH = 314.7f;
                            } else if ("isometricTopUp".equalsIgnoreCase(attr)) {
                                angelV = 324.6f;
                                angelH = 314.7f;
                            }
                            rotateAngel = 0;
                        } else {
                            // Other presets are matched by suffix, with BottomRight tested before
                            // Right and TopLeft before Left. A Front suffix also sets the zoom to
                            // 0, and legacyPerspective names turn perspective on.
                            if (attr.endsWith("BottomRight")) {
                                rotateAngel = 135;
                            } else if (attr.endsWith("BottomLeft")) {
                                rotateAngel = 45;
                            } else if (attr.endsWith("TopRight")) {
                                rotateAngel = -135;
                            } else if (attr.endsWith("TopLeft")) {
                                rotateAngel = -45;
                            } else if (attr.endsWith("Top")) {
                                rotateAngel = -90;
                            } else if (attr.endsWith("Bottom")) {
                                rotateAngel = 90;
                            } else if (attr.endsWith("Right")) {
                                rotateAngel = 180;
                            } else if (attr.endsWith("Front")) {
                                zdir = 0;
                                rotateAngel = 0;
                            } else if (attr.endsWith("Left")) {
                                rotateAngel = -360;
                            }

                            if (attr.startsWith("legacyPerspective")) {
                                perspective = true;
                            }
                        }
                        // orthographicFront resets rotation, zoom and both angles.
                        if (attr.equalsIgnoreCase("orthographicFront")) {
                            HtmlUtils.findChildNode(sp, "sp3d");
                            rotateAngel = 0;
                            zdir = 0;
                            angelV = 0;
                            angelH = 0;
                        }
                        // zoom uses int division by 1000, so 100000 gives 100, which is passed on
                        // as 1.0.
                        int zoom = NumberUtil2.parseInt(value.attributeValue("zoom"), -1);
                        if (zoom != -1)
                            zdir = zoom / 1000;
                        // A rot child overrides the preset angles. lat and lon are in 60000ths of
                        // a degree and are cut to whole degrees; values over 270 are shifted by
                        // -360, so lat=19800000 gives 330 and then -30. A missing lat or lon gives
                        // -1 / 60000, which is 0 in int division.
                        Node rot = HtmlUtils.findChildNode(n, "rot");
                        if (rot != null && rot.getNodeType() == 1) {
                            Element r = (Element) rot;
                            angelV = NumberUtil2.parseInt(r.attributeValue("lat"), -1) / 60000;
                            angelH = NumberUtil2.parseInt(r.attributeValue("lon"), -1) / 60000;
                            if (angelV > 270)
                                angelV -= 360;
                            if (angelH > 270)
                                angelH -= 360;
                        }

                    } else if ("lightRig".equalsIgnoreCase(wpsName)) {
                        Element light = (Element) n;
                        String attr = light.attributeValue("dir");
                        if ("tr".equalsIgnoreCase(attr)) { // topRight
                            xdir = -50000;
                            ydir = -50000;
                            ldir = 50000;
                            tdir = 0;
                        } else if ("r".equalsIgnoreCase(attr)) { // Right
                            xdir = 0;
                            ydir = -50000;
                            ldir = 0;
                            tdir = 50000;
                        } else if ("br".equalsIgnoreCase(attr)) { // bottomRight
                            xdir = 0;
                            ydir = -50000;
                        } else if ("t".equalsIgnoreCase(attr)) { // top
                            xdir = -50000;
                            ydir = 0;
                            ldir = 50000;
                            tdir = 0;
                        } else if ("b".equalsIgnoreCase(attr)) {// bottom: 保持默认方向

                        } else if ("tl".equalsIgnoreCase(attr)) { // topLeft
                            xdir = -50000;
                            ydir = 50000;
                            ldir = 50000;
                            tdir = 0;
                        } else if ("l".equalsIgnoreCase(attr)) { // left
                            xdir = 0;
                            ydir = 50000;
                            ldir = 0;
                            tdir = -50000;
                        } else if ("bl".equalsIgnoreCase(attr)) { // bottomLeft
                            xdir = 0;
                            ydir = 50000;
                        }
                        // morning gives ambient 0.7 and sunset 0.4. Other rigs, threePt included,
                        // keep 1.
                        attr = light.attributeValue("rig");
                        if ("morning".equalsIgnoreCase(attr)) {
                            ambient = 0.7f;
                        } else if ("sunset".equalsIgnoreCase(attr)) {
                            ambient = 0.4f;
                        }
                    }
                }
            }
        }
        float degree_extrusion = 0;
        Color color = null;
        int type = 1;
        Node sp3d = HtmlUtils.findChildNode(sp, "sp3d");
        if (sp3d != null && sp3d.getNodeType() == 1) {
            Element shape3d = (Element) sp3d;
            // extrusionH stays in EMU until the division below turns it into points.
            degree_extrusion = NumberUtil2.parseInt(shape3d.attributeValue("extrusionH"), 0);
            Node extrusionClr = HtmlUtils.findChildNode(sp3d, "extrusionClr");
            if (extrusionClr != null && extrusionClr.getNodeType() == 1) {
                c.getColorResolver().parse((Element) extrusionClr, null, -1);
                color = c.getColorResolver().getColor();
            }
            String material = shape3d.attributeValue("prstMaterial");
            // 材质: plastic 2, metal 3, legacyWireframe 0, 其他 1
            if ("plastic".equalsIgnoreCase(material)) {
                type = 2;
            } else if ("metal".equalsIgnoreCase(material)) {
                type = 3;
            } else if ("legacyWireframe".equalsIgnoreCase(material)) {
                type = 0;
            }
            has3d = true;
            // Dividing by 12700 turns EMU into points, so 25400 gives 2.0. The trailing / 1 leaves
            // the value unchanged.
            degree_extrusion = degree_extrusion / 12700 / 1;
        }

        // The 3D attribute is written when either sp3d or scene exists; has3d is true in both
        // cases.
        if (sp3d != null || scene != null) {
            o.setThreeDAttLib(AttributeChecker.createThreeDAttLib(o.getShareAttLib(), o.getThreeDAttRow(),
                    has3d, rotateAngel, zdir / (float) 100, new float[] { xdir, ydir, -10000F },
                    new float[] { ldir, tdir, 10000F },
                    angelV, angelH,
                    degree_extrusion, -1, ambient, perspective, color, type));
        }
    }

    /**
     * 读取 gd 元素中的 adj 调整值，换算为 21600 坐标后写入图形
     */
    public static int[] parseAdjustValues(SolidObject object, Element fmla_ele, int w, int h) {
        // dom4j content() includes text nodes, so adjust is sized by all child nodes, and each gd
        // value lands at its node position i. Slots with no gd, or whose conversion is skipped,
        // keep 0. Only gd names starting with adj are converted.
        List list = fmla_ele.content();
        int[] adjust;
        if (list != null) {
            int len = list.size();
            adjust = new int[len];
            for (int i = 0; i < len; i++) {
                Node node = (Node)list.get(i);
                if(node.getNodeType() == Node.ELEMENT_NODE && "gd".equalsIgnoreCase(node.getName())) {
                    Element e = (Element) node;
                    if(e.attributeValue("name").startsWith("adj")) {
                        String value = e.attributeValue("fmla");
                        // fmla "val 50000" is reduced to 50000. A missing or unparsable value
                        // gives -1, which the branches below treat as no value.
                        if (value != null && value.startsWith("val ")) {
                            value = value.substring(4);
                        }
                        float adj = -1.0f;
                        float old_value = NumberUtil2.toFloat(value, -1.0f);
                        // Types 7 and 9 scale by the aspect ratio. rate is w/h in 100000ths, so
                        // w=200, h=100 gives 200000, and adj 50000 becomes 50000 / 200000 × 21600
                        // = 5400.
                        if (object.getShapeType() == 7 || object.getShapeType() == 9) {
                            if (w != -1 && h != -1 && h != 0) {
                                int rate = (int)(w / (h / 100000f));
                                if (rate != -1 && rate != 0) {
                                    adj = (old_value == -1) ? adj : old_value / rate * 21600.0f;
                                    adjust[i] = (int)adj;
                                }
                            }
                        } else if (object.getShapeType() == 86 || object.getShapeType() == 85) {
                            // Types 86 and 85 use h/w instead: w=200, h=100 gives rate 50000, so
                            // adj 25000 becomes 10800.
                            if (w != -1 && h != -1 && h != 0) {
                                int rate = (int)(h / (w / 100000f));
                                if (rate != -1 && rate != 0) {
                                    adj = (old_value == -1) ? adj : old_value / rate * 21600.0f;
                                    adjust[i] = (int)adj;
                                }
                            }
                        } else if (object.getShapeType() == 96) {
                            // Type 96 shifts and rescales by constants, so adj 0 gives
                            // (int)(76432.34 / 99968.234 × 21600) = 16514.
                            adj = (old_value == -1) ? adj : (old_value + 76432.34f) / 99968.234f * 21600.0f;
                            adjust[i] = (int)adj;
                        } else if (object.getShapeType() == 13 || object.getShapeType() == 66
                                || object.getShapeType() == 69 || object.getShapeType() == 93
                                || object.getShapeType() == 94) {
                            // For these types the first gd goes to slot 1 as half the remaining
                            // span, clamped to 0..10800: 50000 gives 10800 and then (21600 -
                            // 10800) / 2 = 5400. The second gd goes to slot 0, scaled by w/h,
                            // mirrored as 21600 minus the value for 13, 93 and 94, and clamped to
                            // 0..21600.
                            if (i == 0) {
                                adjust[1] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                if (adjust[1] != -1) {
                                    adjust[1] = (21600 - adjust[1]) / 2;
                                    adjust[1] = (adjust[1] < 0) ? 0 : ((adjust[1] > 10800) ? 10800 : adjust[1]);
                                }
                            } else if (i == 1 && w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[0] = (int)adj;
                                if (object.getShapeType() == 13 || object.getShapeType() == 93
                                        || object.getShapeType() == 94) {
                                    adjust[0] = 21600 - adjust[0];
                                }
                                adjust[0] = (adjust[0] > 21600) ? 21600 : ((adjust[0] < 0) ? 0 : adjust[0]);
                            }
                        } else if (object.getShapeType() == 67 || object.getShapeType() == 68) {
                            if (i == 0) {
                                adjust[1] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                if (adjust[1] != -1) {
                                    adjust[1] = (21600 - adjust[1]) / 2;
                                    adjust[1] = (adjust[1] < 0) ? 0 : ((adjust[1] > 10800) ? 10800 : adjust[1]);
                                }
                            } else if (i == 1 && w != -1 && h != -1 && h != 0) {
                                // Types 67 and 68 fill slot 1 as above. Slot 0 uses the plain
                                // 21600 / 100000 scale when h ≤ w and the h/w ratio otherwise, and
                                // is mirrored for 67.
                                if (h <= w) {
                                    adjust[0] = (int)(old_value / 100000f * 21600.0f);
                                } else {
                                    int mm = (int)(h / (w / 100000f));
                                    adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                    adjust[0] = (int)adj;
                                }
                                if (object.getShapeType() == 67) {
                                    adjust[0] = 21600 - adjust[0];
                                }
                                adjust[0] = (adjust[0] > 21600) ? 21600 : ((adjust[0] < 0) ? 0 : adjust[0]);
                            }
                        } else if (object.getShapeType() == 70) {
                            // Type 70 keeps the slot order: the first gd becomes the clamped half
                            // span in slot 0, and the second is scaled by h/w into slot 1.
                            if (i == 0) {
                                adjust[0] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                if (adjust[0] != -1) {
                                    adjust[0] = (21600 - adjust[0]) / 2;
                                    adjust[0] = (adjust[0] < 0) ? 0 : (adjust[0] > 10800 ? 10800 : adjust[0]);
                                }
                            } else if (i == 1 && w != -1 && h != -1 && h != 0) {
                                int mm = (int)(h / (w / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[1] = (int)adj;
                                adjust[1] = (adjust[1] > 21600) ? 21600 : ((adjust[1] < 0) ? 0 : adjust[1]);
                            }
                        } else if (object.getShapeType() == 104 || object.getShapeType() == 105) {
                            // For types 104 and 105, slots 0 and 1 scale by w/h and the others by
                            // 21600 / 100000. After the last gd, slot 0 becomes 21600 minus slot
                            // 1, clamped to 11182..17152, and slot 1 a point between it and 21600,
                            // at least 128 past their midpoint. Slot 2 is mirrored and clamped to
                            // 5565..21600 for 105, or clamped to 0..16035 for 104. At least three
                            // slots are needed.
                            if (i != 1 && i != 0) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            } else if (w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = (int)adj;
                            }
                            if (i == len - 1) {
                                int temp = adjust[0];
                                adjust[0] = 21600 - adjust[1];
                                adjust[0] = (adjust[0] > 17152) ? 17152 : ((adjust[0] < 11182) ? 11182 : adjust[0]);
                                adjust[1] = (int)((temp + 10800) / 21600.0f * (21600 - adjust[0])) + adjust[0];
                                if (adjust[1] > 21600) {
                                    adjust[1] = 21600;
                                } else if (adjust[1] < adjust[0] + (21600 - adjust[0]) / 2 + 128) {
                                    adjust[1] = adjust[0] + (21600 - adjust[0]) / 2 + 128;
                                }
                                if (object.getShapeType() == 105) {
                                    adjust[2] = 21600 - adjust[2];
                                    adjust[2] = (adjust[2] < 5565) ? 5565 : ((adjust[2] > 21600) ? 21600 : adjust[2]);
                                } else {
                                    adjust[2] = (adjust[2] > 16035) ? 16035 : ((adjust[2] < 0) ? 0 : adjust[2]);
                                }
                            }
                        } else if (object.getShapeType() == 15) {
                            if (w != -1 && h != -1 && h != 0) {
                                // For type 15, the ratio w/h scales the value, with ratios of 0.5
                                // or less using 100000; the result is mirrored and clamped. w=300,
                                // h=100 gives mm 300000, so adj 50000 gives 21600 - 3600 = 18000.
                                float ratio = (float)w / h;
                                int mm = ratio <= 0.5 ? 100000 : (int)(ratio * 100000f);
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = 21600 - (int)adj;
                                adjust[i] = (adjust[i] > 21600) ? 21600 : ((adjust[i] < 0) ? 0 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 55) {
                            if (w != -1 && h != -1 && h != 0) {
                                // For type 55, mm is w/h in 100000ths when w > h and 100000
                                // otherwise. The value is mirrored and clamped to 0..21600.
                                int mm = w > h ? (int)(w / (h / 100000f)) : 100000;
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = 21600 - (int)adj;
                                adjust[i] = (adjust[i] > 21600) ? 21600 : ((adjust[i] < 0) ? 0 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 83) {
                            // Type 83 converts every gd by 21600 / 100000 and then, at the last
                            // one, rearranges four slots. Slot 0 becomes half the span left by the
                            // last value, slot 1 is mirrored around 10800 and raised to at least
                            // slot 0, slot 2 is capped at slot 0, and slot 3 is half the span left
                            // by the old slot 0, raised to at least slot 1. At least four slots
                            // are needed.
                            adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            int last = len - 1;
                            if (i == last) {
                                int temp = adjust[0];
                                adjust[0] = (21600 - adjust[last]) / 2;
                                adjust[1] = 10800 - adjust[1];
                                adjust[3] = (21600 - temp) / 2;
                                if (adjust[1] < adjust[0]) {
                                    adjust[1] = adjust[0];
                                }
                                if (adjust[2] > adjust[0]) {
                                    adjust[2] = adjust[0];
                                }
                                if (adjust[3] < adjust[1]) {
                                    adjust[3] = adjust[1];
                                }
                            }
                        } else if (object.getShapeType() == 78 || object.getShapeType() == 80
                                || object.getShapeType() == 77 || object.getShapeType() == 79
                                || object.getShapeType() == 81 || object.getShapeType() == 82) {
                            // For types 77 to 82, the first three gd values use the plain scale or
                            // the w/h ratio depending on type and slot; later values use the plain
                            // scale.
                            if (i >= 0 && i <= 2) {
                                if (object.getShapeType() != 77 && object.getShapeType() != 81
                                        && object.getShapeType() != 78) {
                                    if (i == 2) {
                                        adj = (old_value == -1) ? adj : old_value / 100000f * 21600.0f;
                                        adjust[i] = (int)adj;
                                    } else if (w != -1 && h != -1 && h != 0) {
                                        int mm = (int)(w / (h / 100000f));
                                        adj = (old_value == -1) ? adj : old_value * 21600.0f / mm;
                                        adjust[i] = (int)adj;
                                    }
                                } else if (i == 2) {
                                    if (w != -1 && h != -1 && h != 0) {
                                        int mm = (int)(w / (h / 100000f));
                                        adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                        adjust[i] = (int)adj;
                                    }
                                } else {
                                    adj = (old_value == -1) ? adj : old_value / 100000f * 21600.0f;
                                    adjust[i] = (int)adj;
                                }
                            } else {
                                adj = (old_value == -1) ? adj : old_value / 100000f * 21600.0f;
                                adjust[i] = (int)adj;
                            }

                            int last = len - 1;
                            // With more than three slots, after the last gd, slot 0 comes from the
                            // last value: mirrored for 77 and 79, half the span for 81 and 82,
                            // copied for 78 and 80. Slot 1 is mirrored around 10800 and capped at
                            // (21600 - old slot 0) / 21600 × 10800, so an old slot 0 of 5400 caps
                            // it at 8100. Slot 2 is kept between slot 0 and 21600 for 78 and 80
                            // (after mirroring), or between 0 and slot 0 for the others. Slot 3 is
                            // half of 21600 minus old slot 0, at least slot 1.
                            if (i == last && len > 3) {
                                int temp = adjust[0];
                                if (object.getShapeType() == 77 || object.getShapeType() == 79) {
                                    adjust[0] = 21600 - adjust[last];
                                } else if (object.getShapeType() == 81 || object.getShapeType() == 82) {
                                    adjust[0] = (21600 - adjust[last]) / 2;
                                } else {
                                    adjust[0] = adjust[last];
                                }
                                adjust[1] = 10800 - adjust[1];
                                if (object.getShapeType() != 77 && object.getShapeType() != 79
                                        && object.getShapeType() != 81 && object.getShapeType() != 82) {
                                    adjust[2] = 21600 - adjust[2];
                                }
                                adjust[0] = (adjust[0] < 0) ? 0 : ((adjust[0] > 21600) ? 21600 : adjust[0]);
                                if (object.getShapeType() != 77 && object.getShapeType() != 79
                                        && object.getShapeType() != 81 && object.getShapeType() != 82) {
                                    adjust[2] = (adjust[2] < adjust[0]) ? adjust[0] : ((adjust[2] > 21600) ? 21600 : adjust[2]);
                                } else {
                                    adjust[2] = (adjust[2] > adjust[0]) ? adjust[0] : ((adjust[2] < 0) ? 0 : adjust[2]);
                                }
                                float current = adjust[1];
                                int mm = 21600 - temp;
                                float limit = mm / 21600.0f * 10800.0f;
                                if (current > limit) {
                                    adjust[1] = (int)limit;
                                }
                                adjust[3] = mm / 2;
                                adjust[3] = (adjust[3] < adjust[1]) ? adjust[1] : adjust[3];
                            }
                        } else if (object.getShapeType() == 76 || object.getShapeType() == 182) {
                            // Types 76 and 182 use the plain scale for every value. After the last
                            // gd, slot 1 becomes half of 21600 minus slot 0, and slot 0 becomes
                            // 10800 minus the old slot 1, kept between slot 2 and the new slot 1.
                            // Both are then clamped to 0..10800, and slot 2 is capped at slot 0.
                            adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            if (i == len - 1) {
                                int temp = adjust[1];
                                adjust[1] = (21600 - adjust[0]) / 2;
                                adjust[0] = 10800 - temp;
                                if (adjust[0] < adjust[2]) {
                                    adjust[0] = adjust[2];
                                }
                                if (adjust[0] > adjust[1]) {
                                    adjust[0] = adjust[1];
                                }
                                adjust[0] = (adjust[0] < 0) ? 0 : ((adjust[0] > 10800) ? 10800 : adjust[0]);
                                adjust[1] = (adjust[1] < 0) ? 0 : ((adjust[1] > 10800) ? 10800 : adjust[1]);
                                if (adjust[2] > adjust[0]) {
                                    adjust[2] = adjust[0];
                                }
                            }
                        } else if (object.getShapeType() == 91) {
                            // For type 91, slots 0 and 2 scale by w/h. After the last gd, slot 0
                            // becomes 21600 minus slot 2, and slot 1 becomes half of 12158 minus
                            // the old slot 0, which is first capped at 12158.
                            if ((i == 0 || i == 2) && w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = (int)adj;
                            }
                            if (i == len - 1) {
                                int temp = adjust[0];
                                adjust[0] = 21600 - adjust[2];
                                temp = (temp > 12158) ? 12158 : temp;
                                adjust[1] = (12158 - temp) / 2;
                            }
                        } else if (object.getShapeType() == 89 || object.getShapeType() == 90) {
                            // Types 89 and 90 keep raw values until the last gd, then rebuild
                            // slots 0 to 2 from w and h and clamp each to 0..21600. The old slot 0
                            // sets slot 1 as a share of the span above the new slot 0.
                            adjust[i] = (int)old_value;
                            if (i == len - 1) {
                                int temp = adjust[0];
                                if (w != -1 && h != -1) {
                                    if (w >= h) {
                                        float width = w;
                                        adjust[0] = (int)((width - adjust[1] * 2 / 100000f * h) / width * 21600.0f);
                                        adjust[2] = (old_value != -1) ? Math.round(adjust[2] / 100000f * 21600.0f) : -1;
                                    } else {
                                        adjust[0] = (old_value != -1) ? Math.round(adjust[1] / 100000f * 21600.0f) : -1;
                                        adjust[0] = 21600 - adjust[0] * 2;
                                        adjust[2] = (int)(adjust[2] / 100000f * w / h * 21600.0f);
                                    }
                                }
                                int mm = ((21600 - adjust[0]) / 2) + adjust[0] <= 21600
                                        ? ((21600 - adjust[0]) / 2) + adjust[0] : 21600;
                                adjust[1] = (21600 - adjust[0] == 0) ? 21600
                                        : (int)((21600 - adjust[0]) / 2.0f * (temp / 100000f * 21600.0f / (21600 - adjust[0])) + mm);
                                adjust[0] = (adjust[0] < 0) ? 0 : ((adjust[0] > 21600) ? 21600 : adjust[0]);
                                adjust[1] = (adjust[1] < 0) ? 0 : ((adjust[1] > 21600) ? 21600 : adjust[1]);
                                adjust[2] = (adjust[2] < 0) ? 0 : ((adjust[2] > 21600) ? 21600 : adjust[2]);
                            }
                        } else if (object.getShapeType() == 99) {
                            // Type 99 keeps raw values. At the last gd it turns slots 3 and 2 into
                            // slots 0 and 1 by dividing by 1.08E7, subtracting 2 when the result
                            // is above 1, and multiplying by 1.179648E7: 16200000 gives 1.5, then
                            // -0.5, then -5898240. Slot 2 comes from slot 4 by the plain scale,
                            // mirrored around 10800. Slots 3 and 4 become -1 and aren't applied.
                            // At least five slots are needed.
                            adjust[i] = (int)old_value;
                            if (i == len - 1) {
                                int first = adjust[0];
                                adjust[0] = adjust[3];
                                float angle = adjust[0] / 1.08E07f;
                                if (!(angle <= 1.0f)) {
                                    angle -= 2.0f;
                                }
                                adjust[0] = (int)(angle * 1.179648E07f);
                                adjust[1] = adjust[2];
                                float angle2 = adjust[1] / 1.08E07f;
                                if (!(angle2 <= 1.0f)) {
                                    angle2 -= 2.0f;
                                }
                                adjust[1] = (int)(angle2 * 1.179648E07f);
                                adjust[2] = adjust[4] != -1 ? Math.round(adjust[4] * 21600.0f / 100000.0f) : -1;
                                adjust[2] = 10800 - adjust[2];
                                adjust[3] = -1;
                                adjust[4] = -1;
                            }
                        } else if (object.getShapeType() == 749) {
                            // Type 749 converts the same way as 99 and then swaps slots 0 and 1.
                            adjust[i] = (int)old_value;
                            if (i == len - 1) {
                                int first = adjust[0];
                                adjust[0] = adjust[3];
                                float angle = adjust[0] / 1.08E07f;
                                if (!(angle <= 1.0f)) {
                                    angle -= 2.0f;
                                }
                                adjust[0] = (int)(angle * 1.179648E07f);
                                adjust[1] = adjust[2];
                                float angle2 = adjust[1] / 1.08E07f;
                                if (!(angle2 <= 1.0f)) {
                                    angle2 -= 2.0f;
                                }
                                adjust[1] = (int)(angle2 * 1.179648E07f);
                                adjust[2] = adjust[4] != -1 ? Math.round(adjust[4] * 21600.0f / 100000.0f) : -1;
                                adjust[2] = 10800 - adjust[2];
                                int temp = adjust[0];
                                adjust[0] = adjust[1];
                                adjust[1] = temp;
                                adjust[3] = -1;
                                adjust[4] = -1;
                            }
                        } else if (object.getShapeType() == 8) {
                            // Type 8 scales by w/h and clamps to 0..10800. Type 65 below also
                            // mirrors the value and clamps it to 10800..21600.
                            if (w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = (int)adj;
                                adjust[i] = (adjust[i] < 0) ? 0 : ((adjust[i] > 10800) ? 10800 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 65) {
                            if (w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = 21600 - (int)adj;
                                adjust[i] = (adjust[i] < 10800) ? 10800 : ((adjust[i] > 21600) ? 21600 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 22) {
                            // Type 22 uses the plain scale when w ≥ h and the h/w ratio otherwise,
                            // clamped to 0..10800.
                            if (w != -1 && h != -1 && h != 0) {
                                if (w >= h) {
                                    adj = (old_value == -1) ? adj : old_value / 100000f * 21600.0f;
                                    adjust[i] = (int)adj;
                                } else {
                                    int mm = (int)(h / (w / 100000f));
                                    adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                    adjust[i] = (int)adj;
                                }
                                adjust[i] = (adjust[i] < 0) ? 0 : ((adjust[i] > 10800) ? 10800 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 88 || object.getShapeType() == 87) {
                            // For types 87 and 88, the first gd is scaled by h/w into slot 0, and
                            // every later gd is converted by the plain scale into slot 1.
                            if (i == 0) {
                                if (w != -1 && h != -1 && h != 0) {
                                    int mm = (int)(h / (w / 100000f));
                                    adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                    adjust[0] = (int)adj;
                                }
                            } else {
                                adjust[1] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            }
                        } else if (object.getShapeType() == 95) {
                            // Types 95, 739 and 744 convert angle slots by × 65536 / 60000, and
                            // values above 11796480 are lowered by 2.359296E7: 16200000 gives
                            // 17694720 and then -5898240. Slot 2 uses the plain scale, mirrored
                            // around 10800. 744 treats slots 0 and 1 as angles; 95 and 739 treat
                            // only slot 0 that way.
                            if (i == 0) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 60000f * 65536.0f) : -1;
                                if (old_value != -1 && adjust[i] > 11796480) {
                                    adjust[i] = (int)(adjust[i] - 2.359296E07f);
                                }
                            } else if (i == 2) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                adjust[i] = 10800 - adjust[i];
                            }
                        } else if (object.getShapeType() == 739) {
                            if (i == 0) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 60000f * 65536.0f) : -1;
                                if (old_value != -1 && adjust[i] > 11796480) {
                                    adjust[i] = (int)(adjust[i] - 2.359296E07f);
                                }
                            } else if (i == 2) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                adjust[i] = 10800 - adjust[i];
                            }
                        } else if (object.getShapeType() == 744) {
                            if (i != 0 && i != 1) {
                                if (i == 2) {
                                    adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                    adjust[i] = 10800 - adjust[i];
                                }
                            } else {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 60000f * 65536.0f) : -1;
                                if (old_value != -1 && adjust[i] > 11796480) {
                                    adjust[i] = (int)(adjust[i] - 2.359296E07f);
                                }
                            }
                        } else if (object.getShapeType() == 729) {
                            // For type 729, the first gd goes to slot 1 as value / 56250 × 21600.
                            // The second goes to slot 0 as 21600 minus its plain-scaled size,
                            // which is first divided by w/h when the shape is wider than tall.
                            if (i == 0) {
                                adjust[1] = (int)(old_value / 56250.0f * 21600.0f);
                            } else if (i == 1) {
                                float size = old_value / 100000f * 21600.0f;
                                if (w > h) {
                                    size /= (float)w / h;
                                }
                                adjust[0] = (int)(21600.0f - size);
                            }
                        } else {
                            // Every other type uses the plain scale: adj 25000 gives
                            // Math.round(25000 / 100000 × 21600) = 5400. Then type 57 is capped at
                            // 7200; 187, 58, 59, 92 and 60 are mirrored around 10800 and floored
                            // at 0; 64 and 188 add 10800 to slot 1; and at the last gd, 54, 53,
                            // 108, 107, 102 and 103 rearrange their slots.
                            adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            if (adjust[i] != -1) {
                                if (object.getShapeType() == 57) {
                                    if (adjust[i] > 7200) {
                                        adjust[i] = 7200;
                                    }
                                } else if (object.getShapeType() == 187 || object.getShapeType() == 58
                                        || object.getShapeType() == 59 || object.getShapeType() == 92
                                        || object.getShapeType() == 60) {
                                    adjust[i] = 10800 - adjust[i];
                                    if (adjust[i] < 0) {
                                        adjust[i] = 0;
                                    }
                                } else if ((object.getShapeType() == 64 || object.getShapeType() == 188) && i == 1) {
                                    adjust[i] += 10800;
                                } else if (i == len - 1) {
                                    // For 54 and 53, slot 0 becomes half of 21600 minus the old
                                    // slot 1, and slot 1 takes the old slot 0, mirrored for 54.
                                    if (object.getShapeType() == 54) {
                                        int temp = adjust[1];
                                        adjust[1] = 21600 - adjust[0];
                                        adjust[0] = (21600 - temp) / 2;
                                    } else if (object.getShapeType() == 53) {
                                        int temp = adjust[1];
                                        adjust[1] = adjust[0];
                                        adjust[0] = (21600 - temp) / 2;
                                    } else if (object.getShapeType() == 108) {
                                        int temp = adjust[0];
                                        adjust[0] = (21600 - adjust[1]) / 2;
                                        adjust[0] = (adjust[0] < 2700) ? 2700 : ((adjust[0] > 8096) ? 8096 : adjust[0]);
                                        adjust[2] = (adjust[2] > 5400) ? 5400 : ((adjust[2] < 675) ? 675 : adjust[2]);
                                        adjust[1] = 21600 - temp;
                                        adjust[1] = (adjust[1] > 18900) ? 18900 : ((adjust[1] < 12600) ? 12600 : adjust[1]);
                                    } else if (object.getShapeType() == 107) {
                                        int temp = adjust[0];
                                        adjust[0] = (21600 - adjust[1]) / 2;
                                        adjust[0] = (adjust[0] < 2700) ? 2700 : ((adjust[0] > 8096) ? 8096 : adjust[0]);
                                        adjust[2] = 21600 - adjust[2];
                                        adjust[2] = (adjust[2] > 20925) ? 20925 : ((adjust[2] < 16200) ? 16200 : adjust[2]);
                                        adjust[1] = temp;
                                        adjust[1] = (adjust[1] > 9000) ? 9000 : ((adjust[1] < 2700) ? 2700 : adjust[1]);
                                    } else if ((object.getShapeType() == 102 || object.getShapeType() == 103)
                                            && w != -1 && h != -1 && h != 0) {
                                        double v1 = adjust[1] - adjust[0];
                                        double v2 = w;
                                        adjust[0] = (int)(21600.0 - v1 * v2 / (h * 2));
                                        adjust[1] = (int)(21600.0 - adjust[1] * (v2 / h));
                                        if (21600 - adjust[0] + 128 >= adjust[0] - adjust[1]) {
                                            adjust[0] += 21600 - adjust[0] - adjust[0] + adjust[1] + 128;
                                        }
                                        adjust[0] = adjust[0] < 0 ? 0 : (adjust[0] > 21600 ? 21600 : adjust[0]);
                                        adjust[1] = adjust[1] < 10800 ? 10800 : (adjust[1] > 21440 ? 21440 : adjust[1]);
                                        int temp = adjust[0];
                                        adjust[0] = adjust[1];
                                        adjust[1] = temp;
                                        if (object.getShapeType() == 102) {
                                            adjust[2] = 21600 - adjust[2];
                                            adjust[2] = adjust[2] < 0 ? 0 : (adjust[2] > 21600 ? 21600 : adjust[2]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (object.getShapeType() >= 32 && object.getShapeType() <= 40) {
            // Without a content list, types 32 to 40 default to three slots of 10800.
            adjust = new int[3];
            Arrays.fill(adjust, 10800);
        } else if(object.getShapeType() == 102 || object.getShapeType() == 103) {
            // These are the 102 and 103 defaults before the aspect ratio is applied. With w=200
            // and h=100, slot 0 becomes 21600 - 5400 × 200 / 200 = 16200 and slot 1 becomes 21600
            // - 10800 × 2 = 0, which the clamp raises to 10800. After the swap the slots are 10800
            // and 16200, and for 102 slot 2 becomes 21600 - 5400 = 16200.
            adjust = new int[] {Math.round(5400.0f), Math.round(10800.0f), Math.round(5400.0f)};
            if (w != -1 && h != -1 && h != 0) {
                double v1 = adjust[1] - adjust[0];
                double v2 = w;
                adjust[0] = (int)(21600.0 - v1 * v2 / (h * 2));
                adjust[1] = (int)(21600.0 - adjust[1] * (v2 / h));
                if (21600 - adjust[0] + 128 >= adjust[0] - adjust[1]) {
                    adjust[0] += 21600 - adjust[0] - adjust[0] + adjust[1] + 128;
                }
                adjust[0] = adjust[0] < 0 ? 0 : (adjust[0] > 21600 ? 21600 : adjust[0]);
                adjust[1] = adjust[1] < 10800 ? 10800 : (adjust[1] > 21440 ? 21440 : adjust[1]);
                int temp = adjust[0];
                adjust[0] = adjust[1];
                adjust[1] = temp;
                if(object.getShapeType() == 102) {
                    adjust[2] = 21600 - adjust[2];
                    adjust[2] = adjust[2] < 0 ? 0 : (adjust[2] > 21600 ? 21600 : adjust[2]);
                }
            }
        } else if(object.getShapeType() == 7) {
            if(w > 0 && h > 0) {
                // Type 7 gets 5.4E8 divided by w/h in 100000ths, or by 100000 when w ≤ h, which
                // gives 5400; w=200, h=100 gives 2700. A zero or negative size gives no adjust
                // values.
                int value = (int)(5.4E8f / (w > h ? (int)(w / (h / 100000f)) : 100000));
                adjust = new int[]{value};
            } else {
                adjust = null;
            }
        } else if(object.getShapeType() == 15 || object.getShapeType() == 13) {
            if(w > 0 && h > 0) {
                if((w <= h) && (object.getShapeType() == 13)) {
                    adjust = new int[]{10800};
                } else {
                    // For types 15 and 13, type 13 with w ≤ h gets 10800. Otherwise the value is
                    // 21600 minus 48750 / ratio × 21600, clamped, so w=200, h=100 gives 21600 -
                    // 5265 = 16335.
                    int value = 21600 - (int)(48750f / (int)(w / (h / 100000f)) * 21600.0f);
                    value = (value > 21600) ? 21600 : ((value < 0) ? 0 : value);
                    adjust = new int[]{value};
                }
            } else {
                adjust = null;
            }
        } else if(object.getShapeType() == 55) {
            adjust = new int[1];
            if((w != -1 && h != -1) && h != 0) {
                // For type 55, w < h uses 100000, so the value is 21600 - 10800 = 10800.
                adjust[0] = 21600 - (int)(50000f / (w < h ? 100000 : (int)(w / (h / 100000f))) * 21600.0f);
                adjust[0] = (adjust[0] > 21600) ? 21600 : ((adjust[0] < 0) ? 0 : adjust[0]);
            }
        } else if(object.getShapeType() == 88) {
            adjust = new int[]{424};
        } else {
            adjust = null;
        }

        // A non-null result from PresetSpecificDefaultHandler replaces everything computed above.
        int[] dd = new PresetSpecificDefaultHandler().parsePreset(object, fmla_ele, w, h);
        if(dd != null) {
            adjust = dd;
        }

        if (null != adjust) {
            BaseShape bs = object.getShapeByPointer();
            if(null != bs) {
                // Type 95 applies only slots 0 and 2, as adjust values 0 and 1, and returns before
                // the general loop.
                if(object.getShapeType() == 95) {
                    bs.setAdj(0, adjust[0]);
                    bs.setAdj(1, adjust[2]);
                    return adjust;
                } else if(object.getShapeType() == 729) {
                    // Type 729 applies slots 0 and 1 as adjust values 0 and 3, and only when there
                    // are exactly two slots.
                    if(adjust.length == 2) {
                        bs.setAdj(0, adjust[0]);
                        bs.setAdj(3, adjust[1]);
                    }
                } else {
                    // Type 738 returns null without applying anything. Other types apply every
                    // slot except -1, so a slot left at 0 is applied as 0.
                    if(object.getShapeType() == 738) { return null; }
                    int len = adjust.length;
                    for (int i = 0; i < len; i++) {
                        if(adjust[i] != -1) {
                            bs.setAdj(i, adjust[i]);
                        }
                    }
                }
            }
        }

        return adjust;
    }

    /**
     * 读取调整数据。
     */
    public static int[] readAdjustments(SolidObject object, Element element) {
        // elements() lists only element children, so slots follow element position. When defaults
        // exist, every adj gd must sit at a position inside them.
        List list = element.elements();
        int shapeType = object.getShapeType();

        int[] adjustments = null;

        // 将 PowerPoint 中的值除以 100000.0F，然后乘以 21600.0F 即可得到 Emo 中的值
        switch (shapeType) {
            // Types 41 to 52 get constant defaults in four-type groups; 61, 63 and 106 get two
            // values and 62 gets three. Other types start with none, and their array is then sized
            // by the child elements.
            case 41:
            case 44:
            case 47:
            case 50:
                adjustments = new int[]{18750, -8333, 112500, -38333};
                break;
            case 42:
            case 45:
            case 48:
            case 51:
                adjustments = new int[]{18750, -8333, 18750, -16667, 112500, -46667};
                break;
            case 43:
            case 46:
            case 49:
            case 52:
                adjustments = new int[]{18750, -8333, 18750, -16667, 100000, -16667, 112963, -8333};
                break;
            case 61:
            case 63:
            case 106:
                adjustments = new int[]{-20833, 62500};
                break;
            case 62:
                adjustments = new int[]{-20833, 62500, 16667};
                break;
            default:
                break;
        }

        // 61, 62, 63 and 106 are applied in order with 10800 added. Every other type is applied
        // with its slots swapped end to end.
        int adj_direction = 2;
        if (shapeType == 61 || shapeType == 62 || shapeType == 63 || shapeType == 106) {
            adj_direction = 1;
        }

        if (adjustments != null) {
            for (int i = 0, count = adjustments.length; i < count; i++) {
                // Defaults are converted at once, so 18750 gives 4050 and -8333 gives
                // (int)(-1799.93) = -1799.
                adjustments[i] = (int) (adjustments[i] * 21600.0F / 100000.0F);
            }
        }
        if (list != null) {
            int size = list.size();
            if (adjustments == null) {
                adjustments = new int[size];
            }

            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String tagName = node.getName();
                    if (tagName != null && "gd".equalsIgnoreCase(tagName)) {
                        Element element2 = (Element) node;
                        String name = element2.attributeValue("name");
                        // Each adj gd overwrites the slot at its element position: 50000 writes
                        // 10800, and a missing or unparsable fmla writes -1.
                        if (name.startsWith("adj")) {
                            String fmla = element2.attributeValue("fmla");
                            if (fmla != null && fmla.startsWith("val ")) {
                                fmla = fmla.substring(4);
                            }

                            float value = -1;
                            float parsed = NumberUtil2.parseFloat(fmla, -1.0F);
                            if (parsed != -1) {
                                value = parsed / 100000F * 21600F;
                            }

                            adjustments[i] = (int) value;
                        }
                    }
                }
            }
        }


        if (adjustments != null) {
            BaseShape baseShape = object.getShapeByPointer();
            if (baseShape != null) {
                int count = adjustments.length;
                // The 10800 shift is stored in the returned array too, so default -20833,
                // converted to -4499, becomes 6301.
                if (adj_direction == 1) {
                    for (int i = 0; i < count; i++) {
                        adjustments[i] += 10800;
                        baseShape.setAdj(i, adjustments[i]);
                    }
                } else {
                    // 成对交换：首尾对应的调整值互换
                    for (int i = 0; i < count; i += 2) {
                        int j = count - 1 - i;
                        // With an even count the slots are written in full reverse: for 4 slots, 0
                        // gets 3, 3 gets 0, 2 gets 1 and 1 gets 2. With an odd count only even
                        // slots are written, so with 3 slots, slot 1 isn't set. The returned array
                        // keeps its own order.
                        baseShape.setAdj(i, adjustments[j]);
                        baseShape.setAdj(j, adjustments[i]);
                    }
                }
            }
        }

        return adjustments;
    }

    /**
     * Sets an Arc shape's oval from the object's bounds and its two morph points from the avLst
     * angles, then initializes it with code 19. The object's shape pointer must be an Arc for the
     * cast to work.
     */
    public static void initArcData(Element dElm, SolidObject para) {
        float x = para.getX();
        float y = para.getY();

        Arc arc = (Arc) para.getShapeByPointer();
        float width = para.getWidth();
        float height = para.getHeight();
        float centreX = x + (width * .5F);
        float centreY = y + (.5F * height);

        // Angles stay 0 unless avLst has exactly two content nodes, so a default arc gets 360 for
        // both morph points. Text nodes between gd elements count toward the two.
        float[] adjs = new float[2];

        Element avEl = (Element) HtmlUtils.findChildNode(dElm, "avLst");
        if (avEl != null) {
            List list = avEl.content();
            if (list == null) {
                // A null content list gives 270 and 0.
                adjs[0] = 270;
                adjs[1] = 0;
            } else if (list.size() == 2) {
                for (int i = 0; i < 2; i++) {
                    Node nd = (Node) list.get(i);
                    if (nd.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }

                    String tagName = nd.getName();
                    if (tagName == null || !"gd".equalsIgnoreCase(tagName)) {
                        continue;
                    }
                    Element gdEL = (Element) nd;

                    String fmla = gdEL.attributeValue("fmla");
                    if (fmla != null && fmla.startsWith("val ")) {
                        fmla = fmla.substring(4);
                    }

                    // 角度以 1/60000 度为单位
                    adjs[i] = NumberUtil2.parseInt(fmla, 0) / 60000F;
                }
            }
        }

        arc.setOvalData(width, height, centreX, centreY);
        // Angles are stored as 360 minus the value, so adj 16200000 (270 degrees) becomes 90.
        arc.setMorphPoint(360 - adjs[0], 0);
        arc.setMorphPoint(360 - adjs[1], 1);
        arc.initData(para, 19);
    }

    /**
     * Copies character formatting from one shape's text attributes to another's: bold, italic,
     * underline, size, color, strikethrough, the four font slots and spacing. Each setter gets the
     * lib index read once at the start.
     */
    public static void copyAttributes(ShapeObject fromPara, ShapeObject toPara) {
        // If either shape is null, the call does nothing.
        if (fromPara == null || toPara == null) {
            return;
        }

        SharedAttrLib shareAttLib = toPara.getShareAttLib();
        int textAttRow = toPara.getTextAttRow();
        int i = toPara.getTextAttLib();
        TextAttrUtil.setBold(shareAttLib, textAttRow, i, TextAttrUtil.getBold(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setItalic(shareAttLib, textAttRow, i, TextAttrUtil.getItalic(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setUnderline(shareAttLib, textAttRow, i, TextAttrUtil.getUnderline(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setFontSize(shareAttLib, textAttRow, i, TextAttrUtil.getFontSize(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setFontColor(shareAttLib, textAttRow, i, TextAttrUtil.getFontColor(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setStrikethrough(shareAttLib, textAttRow, i, TextAttrUtil.getStrikethrough(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
        TextAttrUtil.setFonts(shareAttLib, textAttRow, i,
                TextAttrUtil.getAsciiFont(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()),
                TextAttrUtil.getEastAsiaFont(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()),
                TextAttrUtil.getHAnsiFont(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()),
                TextAttrUtil.getComplexFont(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib())
        );
        TextAttrUtil.setCharSpacing(shareAttLib, textAttRow, i, TextAttrUtil.getCharSpacing(fromPara.getShareAttLib(), fromPara.getTextAttRow(), fromPara.getTextAttLib()));
    }

    /**
     * Applies every element of an effect list through applyShadow, except blur, fillOverLay, glow,
     * reflection and softEdge, with the given color and alpha as placeholder. A null list, or any
     * non-element child such as whitespace text, then writes a disabled shadow of type 20. That
     * write comes after the loop, so its lib index replaces any set there.
     */
    @Deprecated
    public static void applyEffectList(Element effectLst, SolidObject para, ImportContext context, Color shadowColor, int shadowAlpha) {
        if (para == null) {
            return;
        }
        List elist = effectLst.content();
        boolean isParseShadow = false;
        if (elist != null) {
            int size = elist.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) elist.get(i);

                String tagName;
                // A non-element child only sets the flag, and the loop goes on.
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    isParseShadow = true;
                    continue;
                }

                tagName = node.getName();
                if (!"blur".equalsIgnoreCase(tagName) && !"fillOverLay".equalsIgnoreCase(tagName) && !"glow".equalsIgnoreCase(tagName) && !"reflection".equalsIgnoreCase(tagName) && !"softEdge".equalsIgnoreCase(tagName)) {
                    applyShadow(tagName, (Element) node, para, context, shadowColor, shadowAlpha);
                } else {
                    continue;
                }
            }
        }

        if (elist == null || isParseShadow) {
            int newAttIndex = CharAttrHelper.createShadowAttr(
                    para.getShareAttLib(),
                    para.getShadowAttRow(),
                    false,
                    20,
                    0x0,
                    0,
                    0,
                    null,
                    0
            );
            para.setShadowAttLib(newAttIndex);
        }
    }

    /**
     * Converts a fill element through convertFill with simpleImageFill and withOpacity both false.
     */
    public static int applyDefault(SharedAttrLib att, int row, int col, ImportContext context, Element dElm, Relationships relations, String nsURI, Color coverColor, int drawMode) {
        return PresetPatternMapper.applyNoFill(att, row, col, context, dElm, relations, nsURI, coverColor, drawMode, false);
    }

    /**
     * Passes isGroup on as convertFill's simpleImageFill flag, with withOpacity false.
     */
    public static int applyNoFill(SharedAttrLib att, int row, int col, ImportContext context, Element dElm, Relationships relations, String nsURI, Color coverColor, int drawMode, boolean isGroup) {
        return PresetPatternMapper.convertFill(att, row, col, context, dElm, relations, nsURI, coverColor, drawMode, isGroup, false);
    }

	/**
	 * Converts one fill element into a fill lib index in attrLib for row docId, chosen by element
	 * name: solidFill, gradFill, pattFill, blipFill, gradientFill, noFill and patternFill. grpFill
	 * and unknown names return -1. fillIndex is the existing fill lib, read only when a gradFill
	 * has no stop list. lnClr and lnTranslucent are the placeholder color and modifier passed to
	 * every color parse.
	 */
	public static int convertFill(SharedAttrLib attrLib, int docId, int fillIndex, ImportContext context, Element node, Relationships rels, String mediaPath, Color lnClr, int lnTranslucent, boolean simpleImageFill, boolean withOpacity) {
		String name = node.getName();

		if ("solidFill".equalsIgnoreCase(name)) {
			context.getColorResolver().parse(node, lnClr, lnTranslucent);
			// A scheme color is kept by index: normally white is written together with the index.
			// With simpleImageFill, a resolved color wins and the index is dropped to -1.
			int colorIdx = context.getColorResolver().getSchemeIndex();
			Color color;
			if (simpleImageFill) {
				color = context.getColorResolver().getColor();
				if (color != null) {
					colorIdx = -1;
				}
			} else if (colorIdx != -1) {
				color = Color.WHITE;
			} else {
				color = context.getColorResolver().getColor();
			}
			int tranv = context.getColorResolver().getTransparency();
			// For sourceType 27, transparency 50 or 0 writes pattern 0, with the color as both
			// foreground and background, instead of a solid fill.
			if ((context.sourceType == 27) && (tranv == 50 || tranv == 0)) {
				return FillPaintKit.setPatternFill(attrLib, 268435479, -1, 0, -1, color, -1, color, 0);
			}
			return FillPaintKit.setSolidFill(attrLib, docId, -1, false, colorIdx, color, tranv);
		}

		if ("gradFill".equalsIgnoreCase(name)) {
			IntList posList;
			IntList tranvList;
			IntList indexList;
			int fcidx;
			int lastIndex;
			Color[] gradientColors;
			int[] gradientPos;
			int[] tranv;
			float[] gradientWeight;

			// rotWithShape defaults to 1, so a missing attribute means true.
			boolean rotWithShape = NumberParser.parseInt(node.attributeValue("rotWithShape"), 1) == 1;
			String rawgradType = null;
			Element gradList = (Element) HtmlUtils.findChildNode(node, "gsLst");
			if (gradList != null) {
				List children = gradList.content();
				if (children == null) {
					return -1;
				}

				int count = children.size();

				Vector colorList = new Vector();
				tranvList = new IntList();
				posList = new IntList();
				indexList = new IntList();
				// Each gs stop adds its position, scheme index, color and transparency at the same
				// list position, which keeps the four lists aligned. Non-gs children are skipped.
				for (int i = 0; i < count; i++) {
					Node subnode = (Node) children.get(i);
					if (subnode.getNodeType() == Node.ELEMENT_NODE) {
						if ("gs".equalsIgnoreCase(subnode.getName())) {
							Element gsnode = (Element) subnode;
							posList.add(NumberParser.parseInt(gsnode.attributeValue("pos"), 0));
							context.getColorResolver().parse(gsnode, lnClr, lnTranslucent);
							indexList.add(context.getColorResolver().getSchemeIndex());
							colorList.add(context.getColorResolver().getColor());
							tranvList.add(context.getColorResolver().getTransparency());
						}
					}
				}

				tranv = new int[posList.size()];
				gradientPos = posList.toArray();

				gradientColors = new Color[colorList.size()];
				colorList.toArray(gradientColors);
				tranv = new int[tranvList.size()];
				tranv = tranvList.toArray();
				int[] fcidxList = new int[indexList.size()];
				fcidxList = indexList.toArray();
				// The first and last scheme indexes become the start and end indexes of the
				// gradient.
				fcidx = fcidxList[0];
				lastIndex = fcidxList[fcidxList.length - 1];

				posList.clear();
				colorList.clear();
				tranvList.clear();
				indexList.clear();

				gradientWeight = null;
			} else {
				// no stop list: take the gradient already stored in the fill
				int colorType = FillPaintKit.getColorMode(attrLib, docId, fillIndex);
				// A stored two-color gradient (mode 1) gives the first scheme index and its two
				// colors. Any other mode gives -1 and reads the stored color array.
				fcidx = (colorType == 1) ? new int[]{FillPaintKit.getFirstColorSchemeIndex(attrLib, docId, fillIndex), FillPaintKit.getSecondColorSchemeIndex(attrLib, docId, fillIndex)}[0] : -1;

				gradientColors = (colorType == 1) ? new Color[]{FillPaintKit.getGradientFirstColor(attrLib, docId, fillIndex), FillPaintKit.getGradientSecondColor(attrLib, docId, fillIndex)} : FillPaintKit.getGradientColors(attrLib, docId, fillIndex);
				if (gradientColors == null) {
					return -1;
				}

				gradientWeight = new float[gradientColors.length];
				tranv = new int[gradientColors.length];
				// A single stored color returns the existing fill unchanged. Two colors also copy
				// the start and end transparency; more colors leave all transparencies at 0.
				if (gradientColors.length == 1) {
					return fillIndex;
				} else if (gradientColors.length == 2) {
					tranv[0] = FillPaintKit.getTransparency(attrLib, docId, fillIndex);
					tranv[1] = FillPaintKit.getGradientEndTransparency(attrLib, docId, fillIndex);
				}

				gradientWeight = FillPaintKit.getGradientFractions(attrLib, docId, fillIndex);
				lastIndex = -1;
				gradientPos = null;
			}

			if (gradientColors == null) {
				return fillIndex;
			}
			Color endColor = gradientColors[gradientColors.length - 1];
			int endTranv;
			if (tranv != null) {
				endTranv = tranv[tranv.length - 1];
			} else {
				endTranv = -1;
			}

			// make the first stop start at position 0
			boolean hasEndColor = false;
			// When the first stop is at or before the second, a 0 stop with the first color is put
			// in front and the last stop drops off. Positions 20000, 50000, 100000 with colors A,
			// B, C become 0, 20000, 50000 with A, A, B.
			if (gradientPos != null && gradientPos[0] != 0) {
				if (gradientPos[0] <= gradientPos[1]) {

					int[] temp = gradientPos;
					gradientPos = new int[temp.length];
					gradientPos[0] = 0;
					System.arraycopy(temp, 0, gradientPos, 1, temp.length - 1);

					Color[] oldColors = gradientColors;
					gradientColors = new Color[gradientColors.length];
					gradientColors[0] = oldColors[0];
					System.arraycopy(oldColors, 0, gradientColors, 1, oldColors.length - 1);

					int[] oldTransparencies = tranv;
					tranv = new int[tranv.length];
					tranv[0] = oldTransparencies[0];
					System.arraycopy(oldTransparencies, 0, tranv, 1, oldTransparencies.length - 1);
				} else {
					// When the first stop lies beyond the second, it is moved. If it falls between
					// two later stops, the positions are sorted and rebuilt from 0, with its color
					// placed after the stops before it. If it lies at or past the last stop, it
					// moves to the end with its position. Two stops at 100000 and 0 with colors A
					// and B become 0 and 100000 with B and A, and hasEndColor is set.
					for (int i = 1; i < gradientPos.length; i++) {
						if (i < gradientPos.length - 1) {
							if ((gradientPos[0] > gradientPos[i]) && (gradientPos[0] < gradientPos[i + 1])) {
								Arrays.sort(gradientPos);

								int[] temp = gradientPos;
								gradientPos = new int[gradientPos.length];
								gradientPos[0] = 0;
								System.arraycopy(temp, 0, gradientPos, 1, temp.length - 1);
								Color[] oldColors = gradientColors;
								gradientColors = new Color[gradientColors.length];
								gradientColors[0] = oldColors[1];
								System.arraycopy(oldColors, 1, gradientColors, 1, i);
								gradientColors[i + 1] = oldColors[0];
								System.arraycopy(oldColors, i + 1, gradientColors, i + 2, oldColors.length - i - 2);

								int[] oldTransparencies = tranv;
								tranv = new int[tranv.length];
								tranv[0] = oldTransparencies[1];
								System.arraycopy(oldTransparencies, 1, tranv, 1, i);
								tranv[i + 1] = oldTransparencies[0];
								System.arraycopy(oldTransparencies, i + 1, tranv, i + 2, oldTransparencies.length - i - 2);
							}
						} else {
							if (gradientPos[0] >= gradientPos[gradientPos.length - 1]) {
								hasEndColor = gradientPos.length == 2 ? true : hasEndColor;

								int[] temp = gradientPos;
								gradientPos = new int[gradientPos.length];
								gradientPos[0] = 0;
								System.arraycopy(temp, 1, gradientPos, 1, temp.length - 2);
								gradientPos[gradientPos.length - 1] = temp[0];

								Color[] oldColors = gradientColors;
								gradientColors = new Color[gradientColors.length];
								gradientColors[0] = oldColors[1];
								System.arraycopy(oldColors, 1, gradientColors, 1, oldColors.length - 2);
								gradientColors[gradientColors.length - 1] = oldColors[0];

								int[] oldTransparencies = tranv;
								tranv = new int[tranv.length];
								tranv[0] = oldTransparencies[1];
								System.arraycopy(oldTransparencies, 1, tranv, 1, oldTransparencies.length - 2);
								tranv[tranv.length - 1] = oldTransparencies[0];
							}
						}
					}
				}
			}
			// After that move, the end color and transparency are read again from the new last
			// stop.
			if (hasEndColor) {
				endColor = gradientColors[gradientColors.length - 1];
				if (tranv != null) {
					endTranv = tranv[tranv.length - 1];
				} else {
					endTranv = -1;
				}
			}

			int gradtype;
			int fillRgnType;

			int fillToRect_l = 0;
			int fillToRect_t = 0;
			int fillToRect_r = 0;
			int fillToRect_b = 0;
			Element gradPath = (Element) HtmlUtils.findChildNode(node, "path");
			// A path element switches to a path gradient, and its fillToRect values choose the
			// focus.
			if (gradPath != null) {
				rawgradType = gradPath.attributeValue("path");

				Element fillToRect = (Element) HtmlUtils.findChildNode(gradPath, "fillToRect");
				if (fillToRect != null) {
					fillToRect_l = NumberParser.parseInt(fillToRect.attributeValue("l"), 0);
					fillToRect_t = NumberParser.parseInt(fillToRect.attributeValue("t"), 0);
					fillToRect_r = NumberParser.parseInt(fillToRect.attributeValue("r"), 0);
					fillToRect_b = NumberParser.parseInt(fillToRect.attributeValue("b"), 0);
				}
			}

			// Without a path, the lin angle chooses a linear direction. With no lin element the
			// angle stays 90, and a lin without ang gives -1 / 60000 = 0.
			int degree = 90;
			Element degreeElement = (Element) HtmlUtils.findChildNode(node, "lin");
			if (degreeElement != null) {
				degree = NumberParser.parseInt(degreeElement.attributeValue("ang"), -1) / 60000;
			}

			Element tile = (Element) HtmlUtils.findChildNode(node, "tileRect");

			// The gradient model is 2 for more than two colors, 1 for two and 0 for one.
			int gradModel = gradientColors.length > 2 ? 2 : (gradientColors.length == 2 ? 1 : 0);
			if (rawgradType != null) {
				if (rawgradType.equalsIgnoreCase("rect") || rawgradType.equalsIgnoreCase("circle")) {
					// If only part of fillToRect is set, a corner is chosen: l and t give type 4
					// region 3, r and t region 2, l and b region 1; failing those, a zero r or b
					// gives type 0, else type 4 region 0. All four zero or all four set gives type
					// 5, as does path=shape; other path values give type 0.
					boolean someZero = fillToRect_l == 0 || fillToRect_t == 0 || fillToRect_r == 0 || fillToRect_b == 0;
					boolean someSet = fillToRect_l != 0 || fillToRect_t != 0 || fillToRect_r != 0 || fillToRect_b != 0;
					if (someZero && someSet) {
						// only part of the focus rectangle is set: pick the corner it points to
						if (fillToRect_l != 0 && fillToRect_t != 0) {
							gradtype = 4;
							fillRgnType = 3;
						} else if (fillToRect_r != 0 && fillToRect_t != 0) {
							gradtype = 4;
							fillRgnType = 2;
						} else if (fillToRect_l != 0 && fillToRect_b != 0) {
							gradtype = 4;
							fillRgnType = 1;
						} else if (fillToRect_r == 0 || fillToRect_b == 0) {
							gradtype = 0;
							fillRgnType = 0;
						} else {
							gradtype = 4;
							fillRgnType = 0;
						}
					} else {
						gradtype = 5;
						fillRgnType = 0;
					}
				} else if (rawgradType.equalsIgnoreCase("shape")) {
					gradtype = 5;
					fillRgnType = 0;
				} else {
					gradtype = 0;
					fillRgnType = 0;
				}
			} else {
				// Degree ranges around each axis and diagonal: 68..112 is type 0 region 0 and
				// 248..292 type 0 region 1. 23..67 and 203..247 are type 2, and 113..157 and
				// 293..337 type 3, each with region 0 then region 1. 0..22 or 338..358 is type 1
				// region 0, and 158..202 type 1 region 1. So 135 gives type 3 region 0, and 359 or
				// a negative angle gives type 0 region 0.
				if (degree >= 68 && degree < 113) {
					gradtype = 0;
					fillRgnType = 0;
				} else if (degree >= 248 && degree < 293) {
					gradtype = 0;
					fillRgnType = 1;
				} else if (degree >= 23 && degree < 68) {
					gradtype = 2;
					fillRgnType = 0;
				} else if (degree >= 203 && degree < 248) {
					gradtype = 2;
					fillRgnType = 1;
				} else if (degree >= 113 && degree < 158) {
					gradtype = 3;
					fillRgnType = 0;
				} else if (degree >= 293 && degree < 338) {
					gradtype = 3;
					fillRgnType = 1;
				} else if ((degree >= 0 && degree < 23) || (degree >= 338 && degree < 359)) {
					gradtype = 1;
					fillRgnType = 0;
				} else if (degree >= 158 && degree < 203) {
					gradtype = 1;
					fillRgnType = 1;
				} else {
					gradtype = 0;
					fillRgnType = 0;
				}
			}

			if (gradientPos != null) {
				// sort the stops by position, keeping their colors with them
				if (gradientPos.length == gradientColors.length) {
					for (int i = 0; i < gradientPos.length; i++) {
						for (int j = i; j > 0 && gradientPos[j - 1] > gradientPos[j]; j--) {
							int thisPos = gradientPos[j];
							gradientPos[j] = gradientPos[j - 1];
							gradientPos[j - 1] = thisPos;

							Color thisColor = gradientColors[j];
							gradientColors[j] = gradientColors[j - 1];
							gradientColors[j - 1] = thisColor;
						}
					}
				}

				// Weights are the gaps between sorted stops in 100000ths, so positions 0, 30000
				// and 100000 give 0.3 and 0.7.
				gradientWeight = new float[gradientPos.length - 1];
				for (int i = 0; i < gradientPos.length - 1; i++) {
					gradientWeight[i] = (gradientPos[i + 1] - gradientPos[i]) / (float) 100000;
				}
			}

			// The first color is the start color. The start transparency is the last stop's,
			// except that a two-stop gradient moved by the hasEndColor branch uses its first
			// transparency.
			Color mixedColor = gradientColors[0];
			int mixedTranv;
			if (tranv != null) {
				mixedTranv = tranv[tranv.length - 1];
			} else {
				mixedTranv = -1;
			}

			return FillPaintKit.setGradientFill(attrLib, docId, -1, gradModel, fcidx, mixedColor, -1, lastIndex, endColor, 100, gradientColors, gradientWeight, (hasEndColor && tranv != null && tranv.length == 2 ? tranv[0] : mixedTranv), endTranv, gradtype, fillRgnType, rotWithShape);
		}

		// pattFill uses the preset's index in VALID_NAMES for sourceType 27 and in NAME_TABLE
		// otherwise, or 0 when prst is missing. Only the foreground transparency is written.
		if ("pattFill".equalsIgnoreCase(name)){
			String prstStyle = node.attributeValue("prst");
			int fillTranv = 0;
			Color fgColor = null;
			Element fgColorElement = (Element) HtmlUtils.findChildNode(node, "fgClr");
			if (fgColorElement != null) {
				context.getColorResolver().parse(fgColorElement, lnClr, lnTranslucent);
				fgColor = context.getColorResolver().getColor();
				fillTranv = context.getColorResolver().getTransparency();
			}
			Color bgColor = null;
			Element bgColorIdx = (Element) HtmlUtils.findChildNode(node, "bgClr");
			if(bgColorIdx != null){
				context.getColorResolver().parse(bgColorIdx, lnClr, lnTranslucent);
				bgColor = context.getColorResolver().getColor();
			}
			return FillPaintKit.setPatternFill(attrLib, docId, -1, prstStyle != null ? ((context.sourceType == 27) ? indexOfValidName(prstStyle) : indexInNameTable(prstStyle)) : 0, -1, fgColor, -1, bgColor, fillTranv);
		}

		if ("blipFill".equalsIgnoreCase(name)) {
			// In stretch mode, fillRect l, t, r and b are divided by 1000, so 25000 gives 25.0.
			// Each offset setter builds on the lib returned by the previous one, and the chain
			// starts from -1.
			boolean rotWithShape = NumberParser.parseInt(node.attributeValue("rotWithShape"), 1) == 1;
			Element srcRect = (Element) HtmlUtils.findChildNode(node, "srcRect");
			boolean hasTile = HtmlUtils.findChildNode(node, "tile") != null;
			int crop = -1;
			Element strech = (Element) HtmlUtils.findChildNode(node, "stretch");
			if (strech != null) {
				Element fillRectEle = strech.element("fillRect");
				if (fillRectEle != null) {
					float left = (int) HtmlUtils.parseNumber(fillRectEle.attributeValue("l"), -1.0f);
					float top = (int) HtmlUtils.parseNumber(fillRectEle.attributeValue("t"), -1.0f);
					float right = (int) HtmlUtils.parseNumber(fillRectEle.attributeValue("r"), -1.0f);
					float bottom = (int) HtmlUtils.parseNumber(fillRectEle.attributeValue("b"), -1.0f);
					if (left != -1) {
						crop = FillPaintKit.setOffsetLeft(attrLib, docId, -1, left / 1000.0f);
					}
					if (top != -1) {
						crop = FillPaintKit.setOffsetTop(attrLib, docId, crop, top / 1000.0f);
					}
					if (right != -1) {
						crop = FillPaintKit.setOffsetRight(attrLib, docId, crop, right / 1000.0f);
					}
					if (bottom != -1) {
						crop = FillPaintKit.setOffsetBottom(attrLib, docId, crop, bottom / 1000.0f);
					}
				}

				// a stretched picture is never tiled
				hasTile = false;
			}

			Element blipNode = (Element) HtmlUtils.findChildNode(node, "blip");
			if (blipNode != null) {
				List children = blipNode.content();
				int tranv = 0;
				if (children != null) {
					int count = children.size();
					for (int i = 0; i < count; i++) {
						Node subelement = (Node) children.get(i);
						if (subelement.getNodeType() == Node.ELEMENT_NODE) {
							// alphaModFix amt, in 100000ths, becomes a transparency of (100000 -
							// amt) / 1000, so amt 60000 gives 40. With several alphaModFix
							// children, the last one wins.
							if ("alphaModFix".equalsIgnoreCase(subelement.getName())) {
								int _tranv = NumberParser.parseInt(((Element) subelement).attributeValue("amt"), 0);
								tranv = (100000 - _tranv) / 1000;
							}
						}
					}
				}

				String rid = blipNode.attributeValue("embed");
				// The embedded picture is resolved to a file name through resolveValue. Tiled
				// pictures become a picture fill with mode 32 and mediaPath; others become a
				// texture fill with mode 3 that carries the crop. resolvePaint may return a
				// different lib, which is used unless it is -1, and key -229 is then set to
				// ColorUtil.DEFAULT_COLOR on that lib.
				if (rid != null) {
					String imgName = resolveValue(context, rid, rels);
					if (hasTile) {
						int imageFill = FillPaintKit.setPictureFillRotated(attrLib, docId, -1, 32, mediaPath, imgName, rotWithShape, tranv);
						Color sc = ColorUtil.DEFAULT_COLOR;
						int effectFill = context.getFillReader().resolvePaint(node, attrLib, docId, imageFill, lnClr, lnTranslucent);
						return attrLib.setInt(docId, (effectFill != -1) ? effectFill : imageFill, -229, sc.getRGB());
					} else {
						int imageFill = FillPaintKit.setTextureFillRotated(attrLib, docId, crop, imgName, 3, rotWithShape, tranv);
						Color sc = ColorUtil.DEFAULT_COLOR;
						int effectFill = context.getFillReader().resolvePaint(node, attrLib, docId, imageFill, lnClr, lnTranslucent);
						return attrLib.setInt(docId, (effectFill != -1) ? effectFill : imageFill, -229, sc.getRGB());
					}
				}
			}
			// Without a blip or an embed id, the crop lib from stretch is returned, or -1 when
			// none was written.
			return crop;
		}

		if ("gradientFill".equalsIgnoreCase(name)) {
			Color gradientColor[] = null;
			int gradientPos[] = null;

			// Stop position and color are stored at the child's content index, so the arrays are
			// sized by all child nodes, and non-stop children leave 0 and null in their slots.
			List children = node.content();
			if (children != null) {
				int count = children.size();
				gradientPos = new int[count];
				gradientColor = new Color[count];
				for (int i = 0; i < count; i++) {
					Node subnode = (Node) children.get(i);
					if (subnode.getNodeType() == Node.ELEMENT_NODE) {
						if ("stop".equalsIgnoreCase(subnode.getName())) {
							Element stopElement = (Element) subnode;
							int _pos = NumberParser.parseInt(stopElement.attributeValue("position"), 0);
							gradientPos[i] = _pos;
							context.getColorResolver().parse(stopElement, null, -1);
							gradientColor[i] = context.getColorResolver().getColor();
						}
					}
				}
			}

			int degree = NumberParser.parseInt(node.attributeValue("degree"), -1);

			int gradtype;
			int fillRgnType;
			// degree picks a linear direction, and multi-stop fills at 90, at 0 or without a
			// degree, at 45 and at 135 use region 2. Other degrees read type=path and the left,
			// right, top and bottom fractions. All 0.5 gives type 5; l/r 1 with t/b 0 gives region
			// 1, l/r 0 with t/b 1 region 2, all 1 region 3, and all 0 or anything else type 4
			// region 0. A non-path type gives type 0.
			if (degree == 90) {
				gradtype = 0;
				fillRgnType = gradientPos.length <= 2 ? 0 : 2;
			} else if (degree == 270) {
				gradtype = 0;
				fillRgnType = 1;
			} else if (degree == 0 || degree == -1) {
				gradtype = 1;
				fillRgnType = (gradientPos.length > 2 ? 2 : 0);
			} else if (degree == 180) {
				gradtype = 1;
				fillRgnType = 1;
			} else if (degree == 45) {
				gradtype = 2;
				fillRgnType = (gradientPos.length > 2 ? 2 : 0);
			} else if (degree == 225) {
				gradtype = 2;
				fillRgnType = 1;
			} else if (degree == 135) {
				gradtype = 3;
				fillRgnType = (gradientPos.length > 2 ? 2 : 0);
			} else if (degree == 315) {
				gradtype = 3;
				fillRgnType = 1;
			} else {
				String typeName = node.attributeValue("type");
				float left = NumberUtil2.parseFloat(node.attributeValue("left"), 0.0F);
				float right = NumberUtil2.parseFloat(node.attributeValue("right"), 0.0F);
				float top = NumberUtil2.parseFloat(node.attributeValue("top"), 0.0F);
				float bottom = NumberUtil2.parseFloat(node.attributeValue("bottom"), 0.0F);
				if (typeName != null && typeName.equalsIgnoreCase("path")) {
					if (left == 0.5 && right == 0.5 && top == 0.5 && bottom == 0.5) {
						gradtype = 5;
						fillRgnType = 0;
					} else if (left == 0 && right == 0 && top == 0 && bottom == 0) {
						gradtype = 4;
						fillRgnType = 0;
					} else if (left == 1 && right == 1 && top == 0 && bottom == 0) {
						gradtype = 4;
						fillRgnType = 1;
					} else if (left == 0 && right == 0 && top == 1 && bottom == 1) {
						gradtype = 4;
						fillRgnType = 2;
					} else if (left == 1 && right == 1 && top == 1 && bottom == 1) {
						gradtype = 4;
						fillRgnType = 3;
					} else {
						gradtype = 4;
						fillRgnType = 0;
					}
				} else {
					gradtype = 0;
					fillRgnType = 0;
				}
			}

			// only the first two stops are used
			Color[] polyColor = new Color[2];
			// The content list must hold at least two nodes. The first two slots are copied even
			// if one of them held no stop.
			System.arraycopy(gradientColor, 0, polyColor, 0, 2);

			return FillPaintKit.setGradientFill(attrLib, docId, -1, 1, -1, polyColor[0], -1, -1, polyColor[1], 100, polyColor, null, 0, 0, gradtype, fillRgnType, true);

		}

		// noFill turns the fill off, starting from lib 0.
		if ("noFill".equalsIgnoreCase(name)) {
			int fillState = 0;
			return FillPaintKit.setFillOn(attrLib, docId, fillState, false);
		}

		if ("patternFill".equalsIgnoreCase(name)) {
			// A missing patternType with withOpacity turns the fill off; patternType none always
			// does.
			String prstStyle = node.attributeValue("patternType");
			if (prstStyle == null && withOpacity) {
				return FillPaintKit.setFillOn(attrLib, docId, 0, false);
			}
			if (prstStyle != null && !prstStyle.equalsIgnoreCase("solid")) {
				if (prstStyle.equalsIgnoreCase("none")) {
					return FillPaintKit.setFillOn(attrLib, docId, 0, false);
				}

				// Other pattern names go through getEncodingCode. The color parse runs on the
				// patternFill element itself, with black foreground and white background as
				// fallbacks.
				byte fillModel = getEncodingCode(prstStyle);
				context.getColorResolver().parse(node, lnClr, lnTranslucent);

				Color fgColor = context.getColorResolver().getColor();
				Color bgColor = context.getColorResolver().getBackColor();
				if (bgColor == null) {
					bgColor = Color.WHITE;
				}
				if (null == fgColor) {
					fgColor = Color.BLACK;
				}

				return FillPaintKit.setPatternFill(attrLib, docId, -1, fillModel, -1, fgColor, -1, bgColor, 0);
			}
			// solid or missing pattern type: plain color fill
			context.getColorResolver().parse(node, lnClr, lnTranslucent);
			// The solid color is the foreground, or else the background, or else white.
			Color fgColor = context.getColorResolver().getColor();
			Color ecolor = null;
			if (fgColor == null) {
				if (context.getColorResolver().getBackColor() == null) {
					ecolor = Color.WHITE;
				} else {
					ecolor = context.getColorResolver().getBackColor();
				}
			} else {
				ecolor = fgColor;
			}
			return FillPaintKit.setSolidFill(attrLib, docId, -1, false, -1, ecolor, context.getColorResolver().getTransparency());
		}

		// grpFill isn't converted here; -1 means no lib was written, the same as for an unknown
		// name.
		if ("grpFill".equalsIgnoreCase(name)) {
			return -1;
		}
		return -1;
	}
}
