package emo.fc.h.effect;

import android.util.Base64;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import text.chars.ScaleFactors;
import emo.commonkit.Units;
import emo.commonkit.isf.InkInfo;
import emo.commonkit.isf.InkPoint;
import emo.commonkit.isf.IsfDataObject;
import emo.commonkit.isf.Stroke;
import emo.fc.export.ValueParser;
import emo.fc.image.BorderTypes;
import emo.fc.image.Namespaces;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import org.dom4j.QName;

/**
 * 墨迹InkML导出及名称编码转换
 */
public class PresetPatternMapper {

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
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
		// This is local time with no zone offset, in the form yyyy-MM-ddTHH:mm:ss.
		String timeString = df.format(d) + "T" + tf.format(d);
		timestamp.addAttribute("timeString", timeString);

		Element traceFormat = inkSource.addElement(new QName("traceFormat", Namespaces.INKML));
		Element channel = traceFormat.addElement(new QName("channel", Namespaces.INKML));
		channel.addAttribute("name", "X");
		channel.addAttribute("type", "integer");
		// These bounds are about the int range, which matches the integer type.
		channel.addAttribute("min", "-2.14748E9");
		channel.addAttribute("max", "2.14748E9");
		channel.addAttribute("units", "cm");
		Element channel2 = traceFormat.addElement(new QName("channel", Namespaces.INKML));
		channel2.addAttribute("name", "Y");
		channel2.addAttribute("type", "integer");
		channel2.addAttribute("min", "-2.14748E9");
		channel2.addAttribute("max", "2.14748E9");
		channel2.addAttribute("units", "cm");
		Element channel3 = traceFormat.addElement(new QName("channel", Namespaces.INKML));
		channel3.addAttribute("name", "F");
		channel3.addAttribute("type", "integer");
		// F carries the pen pressure: extractTraces writes the real value, and buildPointString
		// always writes 1.
		channel3.addAttribute("max", "1023");
		channel3.addAttribute("units", "dev");

		Element channelProperties = inkSource.addElement(new QName("channelProperties", Namespaces.INKML));
		Element channelProperty = channelProperties.addElement(new QName("channelProperty", Namespaces.INKML));
		channelProperty.addAttribute("channel", "X");
		channelProperty.addAttribute("name", "resolution");
		// With 1000 per cm, an X of 2500 is 2.5 cm.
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
		// Width and height share this value, given in centimetres.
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

		// This is written only when the trans value is below 255; a value of 200 writes 55.
		int value = 255 - obj.getTransValue();
		if (value > 0) {
			Element brushProperty5 = brush.addElement(new QName("brushProperty", Namespaces.INKML));
			brushProperty5.addAttribute("name", "transparency");
			brushProperty5.addAttribute("value", String.valueOf(value));
		}

		List<String> strokes = extractTraces(shape);
		String path = buildPointString(shape);

		// extractTraces gives null only when there are no ink bytes or no strokes; then the whole
		// point string from the info becomes one trace.
		if (strokes == null) {
			strokes = new ArrayList<String>();
			strokes.add(path);
		}
		for (int i = 0; i < strokes.size(); i++) {
			// A null entry comes from the fallback when the info holds an odd number of values,
			// and it is left out.
			if (strokes.get(i) == null) {
				continue;
			}
			Element trace = ink.addElement(new QName("trace", Namespaces.INKML));
			// These refs must match the ids ctx0 and br0 set above.
			trace.addAttribute("contextRef", new StringBuilder().append("#").append("ctx0").toString());
			trace.addAttribute("brushRef", new StringBuilder().append("#").append("br0").toString());
			trace.addText(strokes.get(i));
		}

		// The path and the Base64 ink bytes and point types are written only when the first stroke
		// of the target is not raw data, so the target must hold at least one stroke here.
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
			inkTypes.addText(Base64.encodeToString(info.getTypes(), Base64.DEFAULT));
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

		// Null or empty input gives null, not an empty array.
		if (point == null || point.length() <= 0) {
			return null;
		}

		StringTokenizer tokenizer = new StringTokenizer(point, ",");
		ArrayList<Float> list = new ArrayList<Float>();
		int type = 0;
		float deltaX = 0;
		float deltaY = 0;
		boolean isRelative = false;
		try {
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
						String[] posString1 = valueStr.split("'");
						if (posString1 != null && posString1.length > 2) {
							deltaX += Float.parseFloat(posString1[1]);
							deltaY += Float.parseFloat(posString1[2]);
							// Deltas add up, so each step is the previous point plus the running
							// sum: "0 0", "'1'1", "\"2\"2" gives (0,0), (1,1), (4,4).
							list.add(list.get(list.size() - 2) + deltaX);
							list.add(list.get(list.size() - 2) + deltaY);
						}
					}
				} else {
					if (type != 2) {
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
							String[] posString2 = valueStr.split("\"");
							if (posString2 != null && posString2.length > 2) {
								deltaX += Float.parseFloat(posString2[1]);
								deltaY += Float.parseFloat(posString2[2]);
								list.add(list.get(list.size() - 2) + deltaX);
								list.add(list.get(list.size() - 2) + deltaY);
								isRelative = true;
								// Every value is divided at the end, so this new ratio also
								// applies to the points parsed before it.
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

		// The code is 3*start + end, with sm=0, med=1, lg=2; for example med and lg give 5. A
		// null, empty or unknown size keeps the med/med default of 4.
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
		// Null, empty and unknown names all give 0, the same as "none".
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
	 * name must be non-null. An unknown name gives 0.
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

		// This is the second step: index to id above, then id to stored code. Index 1 gives id 3
		// and then 17; index 0 gives id 1, which falls to 0.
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

		StringBuilder builder = new StringBuilder();

		InkInfo info = ((IsfDataObject)shape.getDataByPointer()).getInfo();
		if (info != null) {
			float[] points = info.getPoints();

			// An odd count gives null, which the caller skips as a trace.
			if (points.length % 2 != 0) {
				return null;
			}

			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			for(int i=0; i<points.length;) {
				builder.append(" ");
				// Values are scaled and cut to int, and the pressure is fixed at 1; with a scale
				// of 10, [1.5, 2.0] gives " 15 20 1".
				builder.append((int)(points[i++] * ScaleFactors.scale));
				builder.append(" ");
				builder.append((int)(points[i++] * ScaleFactors.scale));
				builder.append(" ");
				builder.append("1");

				// There is a comma between points but none after the last.
				if (i < points.length) {
					builder.append(",");
				}
			}
		}

		return builder.toString();
	}

	// 从ink中提取各笔画的数据
	private static List<String> extractTraces(ShapeObject shape) {
		// The stored bytes are parsed into a new object rather than reusing the shape's target.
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
						for (int j = 0; j < points.size(); j++) {
							p = points.get(j);
							x = (int)p.getX();
							y = (int)p.getY();
							// Points with pressure above zero build a run. A point at zero or less
							// ends the run and is appended to it, and the run is kept only if it
							// had at least two pressed points.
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
						// The last run of a stroke is kept by the same two-point rule. If no run
						// qualifies, this returns an empty list, not null.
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
		// brush must be non-null. The first case-insensitive match wins, and -1 means no match.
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

}
