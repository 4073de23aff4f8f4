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

public class PresetPatternMapper {

	/**
	 * Returns null when id is missing or empty, or when the relationships give no target for it;
	 * tooltip may be null.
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

	public static boolean applyInk(Element element, SolidObject object) {
        Element definitions = element.element("definitions");
        Element trace = element.element("trace");
        if(definitions == null || trace == null)
		return false;
        int color = -16777216;
        float width = 2.0F;
        String contextRef = trace.attributeValue("contextRef");
        String brushRef = trace.attributeValue("brushRef");
        int alpha = 255;
        if(contextRef != null && brushRef != null) {
            List brushes = definitions.elements();
            if(brushes != null) {
                for(int i = 0; i < brushes.size(); ++i) {
                    Element brush = (Element)brushes.get(i);
                    String id = brush.attributeValue("id");
                    // A brush matches when brushRef is "#" plus its id. Every matching brush is
                    // applied, so a later one overrides the properties of an earlier one.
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
										Color parsed = HtmlUtils.parseColor(value);
										if(parsed != null ){

											color =  parsed.getRGB();
										}


									}else if("width".equals(name)) {
                                        width = HtmlUtils.parseCssLength(value + units);
                                    } else if("transparency".equals(name)) {
                                        // Transparency is inverted into alpha: a value of 55 gives
                                        // 200, and a result outside 0..255, such as from 300,
                                        // falls back to 255. A missing or non-numeric value makes
                                        // Integer.valueOf throw.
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

        List annotations = element.elements("annotation");

        IsfDataObject data = null;
        float[] points = null;
        byte[] types = null;
        if(annotations != null) {
            for(Element annotation : (List<Element>)annotations) {
                if("data".equals(annotation.attributeValue("type"))) {
                    // Flag 0 is Base64.DEFAULT; malformed text makes decode throw. The decoded
                    // data is attached to the object at once.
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
                    points = parseCoordinates(annotation.getTextTrim(), ScaleFactors.scale);
                }
            }
        }

        // without a "path" annotation the points are read from the trace itself
        boolean fromTrace;
        if(points == null) {
            points = parseCoordinates(trace.getTextTrim(), 1.0F);
            fromTrace = true;
        } else {
            fromTrace = false;
        }

        // An embedded data annotation takes precedence; the path is built from points only when
        // there is no data.
        if(points != null && data == null) {
            IsfDataObject built = new IsfDataObject(InkPathBuilder.buildInk(points, color, alpha,
                    Math.round(width * Units.scale)).toBytes(), null);
            object.setDataByPointer(built);
            built.setTransValue(alpha);
            // Only points read from the trace, which are unscaled, are handed on for adjustment;
            // path points are already scaled.
            built.setNeedAdjustPoints(fromTrace?points: null);
            return true;
        }

        // Returns true whenever both definitions and trace exist; false is returned only when one
        // of them is missing.
        if(data != null) {
            if(data.getInfo() == null) {
                data.setDataInfo(new InkInfo(color, width, types, points));
                data.setTransValue(alpha);
                return true;
            }

            // alpha goes into the top byte, the rgb value below it
            data.setInkColor(0xffffff & color | alpha << 24 & ~0xffffff);
            data.setInkWidth(width * Units.scale);
            data.setTransValue(alpha);
        }

        return true;
	}

	public static void applyLineStyle(Element element, SolidObject object, ImportContext context, Color color, int alpha) {
        SharedAttrLib lib = context.getDocument().getSharedAttrLib();
        // The w attribute is in EMUs, 12700 per point, so w="25400" gives 2.0.
        float width = NumberUtil2.parseInt(element.attributeValue("w"), 9525) / 12700.0F;
        // The width is applied only when w is present.
        if(element.attributeValue("w") != null) {
            object.setLineAttLib(BorderAttrHelper.setRadius(lib, object.getLineAttRow(), object.getLineAttLib(), width));
        }

		int compound;
        String compoundType = element.attributeValue("cmpd");
        boolean isDouble =  "dbl".equalsIgnoreCase(compoundType);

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

		// Without a recognized cmpd value, the compound setting is left unchanged.
		if(compound != 0) {
			object.setLineAttLib(BorderAttrHelper.setWidth(object.getShareAttLib(), object.getLineAttRow(),
					object.getLineAttLib(), compound));
		}

        if(HtmlUtils.findChildNode(element, "noFill") != null) {
            // A noFill child clears the line flag.
            object.setLineOtherLib(FillPaintKit.setFlagInt(lib, object.getFillAttRow(), object.getLineOtherLib(), false));
        }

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

            // An unknown prstDash value leaves the dash style unchanged.
            if(dashStyle != -1) {
                object.setLineAttLib(BorderAttrHelper.setStyle(lib, object.getLineAttRow(), object.getLineAttLib(), dashStyle));
            }
        }

        Element solidFill = (Element)HtmlUtils.findChildNode(element, "solidFill");

        if(solidFill != null) {
            ColorResolver resolver = context.getColorResolver();
            resolver.parse(solidFill, color, alpha);

            Color lineColor = resolver.getColor();
            // A missing solid color falls back to black, unless the line already has a gradient
            // fill.
            if(lineColor == null && !FillPaintKit.isGradientFill(lib, object.getFillAttRow(), object.getLineOtherLib())) {
                lineColor = Color.BLACK;
            }

            if(lineColor != null) {
                object.setLineOtherLib(FillPaintKit.setFillColor(lib, object.getFillAttRow(), object.getLineOtherLib(), lineColor));
            }

            int transparency = resolver.getTransparency();
            // Only transparency in 1..100 is stored; 0 leaves the fill as it is.
            if(transparency > 0 && transparency <= 100) {
                object.setLineOtherLib(FillPaintKit.setFillIntBeta(lib, object.getFillAttRow(), object.getLineOtherLib(), transparency));
            }
        } else {
            // The pattern fill is read only when there is no solidFill. A node type of 1 is an
            // element node.
            Node pattFill = HtmlUtils.findChildNode(element, "pattFill");
            if(pattFill != null && pattFill.getNodeType() == 1) {
                Element pattern = (Element)pattFill;
                String preset = pattern.attributeValue("prst");
                Element foreground = (Element)HtmlUtils.findChildNode(pattern, "fgClr");
                Color foreColor = null;
                int foreTransparency = 0;
                if(foreground != null) {
                    // The resolver is shared, so each color is read right after its own parse,
                    // before the next parse overwrites it.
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

                // Only the foreground's transparency reaches the pattern fill; the background's is
                // not read.
                int patternIndex = indexInNameTable(preset);
                object.setLineOtherLib(FillPaintKit.buildShadowFill(lib, object.getFillAttRow(), -1, patternIndex, -1,
                        foreColor, -1, backColor, foreTransparency));
            }
        }

        // The gradient fill is applied after, and independently of, the solid or pattern fill
        // handled above.
        Node gradFill = HtmlUtils.findChildNode(element, "gradFill");
        if(gradFill != null && gradFill.getNodeType() == 1) {
            context.getFillHandler().applyFill((Element)gradFill, object, (Relationships)null, 1);
        }

        context.getFillHandler().applyLineEffects(element, object);
        BaseShape shape = object.getShapeByPointer();
        Node headEnd = HtmlUtils.findChildNode(element, "headEnd");
        if(headEnd != null && headEnd.getNodeType() == 1) {
            Element head = (Element)headEnd;
            String headType = head.attributeValue("type");
            // Missing w or len attributes default to "med".
            String headWidth = head.attributeValue("w", "med");
            String headLength = head.attributeValue("len", "med");
            if(headType != null && !headType.equals("")) {
				int shapeType = object.getShapeType();
				int arrowCode = getArrowHeadCode(headType);
				// For shape type 50, the head end goes to the end arrow instead of the begin
				// arrow.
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
            // This return only skips the tail, since it is the last step of the method.
            if(tailType == null || tailType.equals("")) {
                return;
            }

			// The tail goes to the end arrow unless the shape type is 50 or the shape is a Line
			// whose arrow type is not -1.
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
	 * Turns a path list into parallel sign and coordinate arrays for the line. Coordinates hold
	 * x/y pairs.
	 */
	public static void buildLinePath(Element element, Line line) {
        List paths = element.elements();
        ArrayList points = new ArrayList();
        ArrayList signs = new ArrayList();
        if(paths == null)
		return;
        int pathCount = paths.size();
        boolean closed = false;
        HashMap startPoints = null;
        int pointIndex = 0;
        for(int i = 0; i < pathCount; ++i) {
            Element path = (Element)paths.get(i);
            if(path != null) {
                String pathName = path.getName();
                if(pathName != null) {
                    if(pathName.equals("path")) {
                        String stroke = path.attributeValue("stroke");
                        // A path with stroke="0" is skipped as a whole, including its moveTo and
                        // close commands.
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
                                        // A moveTo emits a break sign only when points already
                                        // exist, so the first moveTo adds no sign.
                                        if(points.size() > 0) {
                                            int sign = Line.setSignTogather(pointIndex, 0, 2);
                                            signs.add(Integer.valueOf(sign));
                                        }

                                        Node ptNode = HtmlUtils.findChildNode(command, "pt");
                                        if(ptNode != null && ptNode.getNodeType() == 1) {
                                            Element pt = (Element)ptNode;
                                            float x = NumberUtil2.parseFloat(pt.attributeValue("x"));
                                            float y = NumberUtil2.parseFloat(pt.attributeValue("y"));
                                            // Values at or above 2147483648, Integer.MAX_VALUE
                                            // rounded to float, are replaced by 0.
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

                                            // Starts are keyed by path index, so a later moveTo in
                                            // the same path replaces the earlier start.
                                            startPoints.put(Integer.valueOf(i), start);
                                        }
                                    } else if("arcTo".equalsIgnoreCase(commandName)) {
                                        int widthRadius = NumberUtil2.parseInt(command.attributeValue("wR"), 0);
                                        int heightRadius = NumberUtil2.parseInt(command.attributeValue("hR"), 0);
                                        int startAngle = NumberUtil2.parseInt(command.attributeValue("stAng"), 0);
                                        int swingAngle = NumberUtil2.parseInt(command.attributeValue("swAng"), 0);
                                        // Arcs with a zero radius or zero sweep add no sign and no
                                        // point.
                                        if(widthRadius > 0 && heightRadius > 0 && swingAngle != 0) {
                                            int pathWidth = NumberUtil2.parseInt(path.attributeValue("w"), 0);
                                            int pathHeight = NumberUtil2.parseInt(path.attributeValue("h"), 0);
                                            // Each sign records pointIndex, the float offset into
                                            // the coordinate list. It grows by 2 for lnTo, arcTo
                                            // and close and by 6 for cubicBezTo, while moveTo
                                            // leaves it unchanged.
                                            int sign = Line.setSignTogather(pointIndex, 3, 3);
                                            signs.add(Integer.valueOf(sign));
                                            pointIndex += 2;
                                            // An arc stores a single point, the path's w and h
                                            // minus the radii; a missing w or h counts as 0.
                                            float coordinate = (float)(pathWidth - widthRadius);
                                            Float value = new Float(coordinate);
                                            points.add(value);
                                            coordinate = (float)(pathHeight - heightRadius);
                                            value = new Float(coordinate);
                                            points.add(value);
                                            // These setters overwrite, so when a path has several
                                            // arcs, the line keeps only the last arc's radii and
                                            // angles.
                                            line.setmLineArcWidth(widthRadius);
                                            line.setmLineArcHeight(heightRadius);
                                            // angles are given in 60000ths of a degree
                                            float startDegrees = (float)startAngle * 1.0F / 60000.0F;
                                            line.setStartAngle(startDegrees);
                                            float swingDegrees = (float)swingAngle * 1.0F / 60000.0F;
                                            line.setSwingAngel(swingDegrees);
                                            Log.i("wppp", "stang：" + startDegrees);
                                            Log.i("wppp", "swang：" + swingDegrees);
                                        }
                                    } else if("cubicBezTo".equalsIgnoreCase(commandName)) {
                                        int sign = Line.setSignTogather(pointIndex, 3, 0);
                                        signs.add(Integer.valueOf(sign));
                                        // The offset grows by 6, three x/y pairs, whatever number
                                        // of pt children the command actually holds.
                                        pointIndex += 6;
                                        List controlPoints = command.content();
                                        // content() also returns text nodes, so only element
                                        // children are read as points.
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
                                        // A close in any path but the last adds a line back to
                                        // that path's last moveTo point. A close in the last path
                                        // adds nothing, but it still marks the line closed.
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

        // A closing sign is always appended, even when no points were read, so setModel always
        // gets at least one sign.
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

        line.setModel(signArray, coordinates);
        if(closed) {
            line.setIsClosed(true);
        }

    }

	public static void applyShapeStyle(Element fillElement, Element lineElement, ImportContext context, SolidObject object, Relationships relationships, String name) {
        if(fillElement != null || lineElement != null) {
            // Line style is applied only when the line element has attributes or content.
            if(lineElement != null && (lineElement.attributeCount() != 0 || lineElement.hasContent())) {
                applyLineStyle(lineElement, object, context, (Color)null, -1);
            }

            // The default fill is applied only when applyFill returns false.
            if(fillElement != null && !context.getFillHandler().applyFill(fillElement, object, relationships, 0)) {
                int fillLib;
                // Source type 27 starts from -1 instead of the object's current fill lib.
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

}
