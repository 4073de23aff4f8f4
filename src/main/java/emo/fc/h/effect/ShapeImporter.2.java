package emo.fc.h.effect;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonkit.image.ImageKit;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.file.ole.OleObject;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.util.FcUtil;
import emo.fc.table.CellParser;
import emo.fc.table.DocxImporter;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShadowStyles;
import emo.frame.shape.ShapeFactory;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.commonkit.number.NumberUtil2;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import orge.dom4j.Element;
import orge.html.css.WStyleSheet;
import text.chars.ScaleFactors;

public class ShapeImporter {
	private boolean firstShapeDone;
	private boolean dirty;

	protected HashMap<String, Object[]> attrCache;
	private IntObjectMap context;

	private ArrayList<Integer> ids;

	private Color[] fillColors;
	private Color[] changeColors;

	private byte applicationType;

	private ShapeObject shape;

	private String basePath;

	private Worksheet sheet;
	private DoorsSheet docContext;

	private WPDocument document;

	private int depth;

	private Relationships importContext;

	/**
	 * 导入的形状类型, 图片为75
	 */
	private int lastId = -1;

	private ImportContext borderHost;

	private ShapeFactory shapeFactory;

	private WStyleSheet styleSheet;

	/**
	 *  关联外部资源的图片是否要内嵌.
	 */
	protected boolean embedded;

	private DocxImporter docxImporter;

	private CellParser cellParser;

	/**
	 * 处理 image 节点.
	 */
	private void readPicture(Element element) {
		if (lastId != 75 && shape.getObjectType() != 17) {
			return;
		}

		ShapeEditor obj = shape.getDataByPointer();
		Picture picture;

		if (obj instanceof Picture) {
			picture = (Picture) obj;
		} else {
			picture = new Picture();

			docContext.delCellObject(48, shape.getDataPointer());
			shape.setDataByPointer(picture);
		}
		picture.setISheet(docContext);

		String chromaKey = element.attributeValue("chromakey", true);
		if (chromaKey != null) {
			picture.setTransparencyColor(HtmlUtils.parseColor(chromaKey));
		}

		// 裁切
		chromaKey = element.attributeValue("cropbottom",true);
		if(chromaKey != null) {
			float crop = HtmlUtils.parseNumber(chromaKey, 0f);
			int crop2 = (int)crop;
			if(crop2 >= -1 && crop2 <= 1){
				crop *= 100;
			} else {
				crop /= 655.2636f;
			}
			picture.setCropBottom(crop);
		}
		chromaKey = element.attributeValue("cropleft", true);
		if(chromaKey != null) {
			float crop = HtmlUtils.parseNumber(chromaKey, 0f);
			int crop2 = (int)crop;
			if(crop2 >= -1 && crop2 <= 1){
				crop *= 100;
			} else {
				crop /= 655.2636f;
			}
			picture.setCropLeft(crop);
		}
		chromaKey = element.attributeValue("cropright", true);
		if(chromaKey != null) {
			float crop = HtmlUtils.parseNumber(chromaKey, 0f);
			int crop2 = (int)crop;
			if(crop2 >= -1 && crop2 <= 1){
				crop *= 100;
			} else {
				crop /= 655.2636f;
			}
			picture.setCropRight(crop);
		}
		chromaKey = element.attributeValue("croptop", true);
		if(chromaKey != null) {
			float crop = HtmlUtils.parseNumber(chromaKey, 0f);
			int crop2 = (int)crop;
			if(crop2 >= -1 && crop2 <= 1){
				crop *= 100;
			} else {
				crop /= 655.2636f;
			}
			picture.setCropTop(crop);
		}

		chromaKey = element.attributeValue("blacklevel", true);
		if (chromaKey != null) {
			float translation = HtmlUtils.parseNumber(chromaKey, 0f);
			int lum = (int) translation;
			if (translation < 10f && translation > -10f) {
				lum = (int) (translation * 65536f);
			}
			picture.setLumInt(FcShapeLayout.fixedToPercentRounded(lum));
		}

		chromaKey = element.attributeValue("gain", true);
		if (chromaKey != null) {
			float translation = HtmlUtils.parseNumber(chromaKey, 65536f);
			int contrast = (int) translation;
			if (translation < 30f && translation > 0f) {
				contrast = (int) (translation * 65536f);
			}
			picture.setContrastInt(FcShapeLayout.scaleToPercentLong(contrast));
		}

		boolean grayscale = "t".equalsIgnoreCase(element.attributeValue("grayscale", true));
		if (grayscale) {
			picture.setMode(1);
		}

		boolean bilevel = "t".equalsIgnoreCase(element.attributeValue("bilevel", true));
		if (bilevel) {
			picture.setMode(2);
		}

		String path = null;

		if (!embedded) {
			byte type = applicationType;
			if (type == 28) {
				String id = element.attributeValue("id", true);
				if (id != null) {
					Relationships rs = importContext;
					if (rs != null && rs.getTarget(id) != null) {
						path = PresetPatternMapper.getImagePath(borderHost, id, importContext);
					}
				}
			} else if (type == 27 || type == 29) {
				String id = element.attributeValue("relid", true);
				if (id != null && importContext != null) {
					path = PresetPatternMapper.getImagePath(borderHost, id, importContext);
				}
			} else {
				path = element.attributeValue("src", true);
			}
		} else {
			if (cellParser == null) {
				if (docxImporter != null) {
					path = element.attributeValue("id", true);
				}
			} else {
				path = element.attributeValue("src", true);
			}
		}

		// 是否有备选图片.
		String href = element.attributeValue("althref", true);
		if (href != null && !href.endsWith(".pcz")) {
			path = href;
		}

		if (path != null) {
			path = FcUtil.normalizePath(path);

			try {
				if(embedded) {
					// 如果是需要内嵌的话.
					path = extractBinaryResource(path);
				}
				if (path != null && !embedded) {
					// 将图片拷贝到临时文件.
					String ext = path.substring(path.lastIndexOf('.'));
					path = HtmlUtils.copyFile(path, FcUtil.createTempPath(ext), MainControl.isWeb);
				}
				path = ImageKit.getFormatPath(path);
			} catch (Exception e) {
			}

			if (path != null) {
				if (path.endsWith(".wmz") || path.endsWith(".emz")) {

					String ext = path.endsWith(".wmz") ? ".wmf" : ".emf";
					String temp = FcUtil.createTempPath(ext);
					try {
						path = gunzipFile(path, temp);
					} catch (Exception e) {
						FcShapeLayout.logException(e);
					}
				}
			}

			picture.setImagePath(path);

			if (shape.getObjectType() == 17) {
				((OleObject) picture).setPicFilePath(path, false);
			}
		}
	}

	/**
	 * 处理线的 from、to 端点.
	 * @param e
	 * @param f 为 true 时不做翻转处理, 直接设置起止点
	 */
	private void readLineEnds(Element e, boolean f) {
		// 找到线的两个顶点.
		String from = e.attributeValue("from", true);
		String to = e.attributeValue("to", true);

		if(from == null || to == null){
			return;
		}

		if(from.indexOf(',') == -1){
			return;
		}

		/**
		 * 起始点坐标.
		 */
		float[] v = HtmlUtils.parseFloatListAs(from,',',true);

		if(to.indexOf(',') == -1){
			return;
		}

		/**
		 * 结束点坐标.
		 */
		float[] v2 = HtmlUtils.parseFloatListAs(to,',',true);

		float a = Units.coordScale;
		v[0] *= a;
		v[1] *= a;
		v2[0] *= a;
		v2[1] *= a;
		if(f){
			// 按比例换算.
			if(applicationType == 28){
				float b = ScaleFactors.ratio;
				v[0] *= b;
				v[1] *= b;
				v2[0] *= b;
				v2[1] *= b;
			}
			shape.setStartEnd(v[0], v[1], v2[0], v2[1], true);
		} else {
			// 正向翻转.
			if (applicationType == 28) {
				if (v[0] > v2[0]) {
					shape.setHorizontalFlip(true);
					float t = v[0];
					v[0] = v2[0];
					v2[0] = t;
				}
				if (v[1] > v2[1]) {
					shape.setVerticalFlip(true);
					float t = v[1];
					v[1] = v2[1];
					v2[1] = t;
				}
			}
			shape.setStartEnd(v[0], v[1], v2[0], v2[1], true);
		}

		BaseShape base = shape.getShapeByPointer();
		if(base instanceof Line){
			Line l = (Line)base;
			l.setISheet(docContext);

			int[] sign = {Line.setSignTogather(0, 0, 1), Line.setSignTogather(2, 0, 1)};
			// 导入数据.
			l.setPoints(new float[] {v[0], v[1], v2[0], v2[1]}, sign);
			// 默认
			l.setLineType(3);
		}
	}

	/**
	 * 处理keepaspectratio节点.
	 */
	private void readAspectRatio(Element element) {
		String ratio = element.attributeValue("aspectratio", true);
		if ("t".equalsIgnoreCase(ratio)) {
			shape.setLockRatio(1);
		} else if ("f".equalsIgnoreCase(ratio)) {
			shape.setLockRatio(0);
		}
	}

	/**
	 * @param data 字符串数据.
	 * @param sep 分隔符.
	 * @param isPath true 时只收集数值; false 时按路径命令创建图形.
	 *
	 * @return isPath 为 true 且解析出 18 个数值时返回这些数值, 否则返回 null
	 */
	private int[] parsePath(final String data, char sep, boolean isPath) {
		if (data == null) {
			return null;
		}

		final int len = data.length();
		if (len == 0){
			return null;
		}

		IntList buf = isPath ? new IntList() : null;

		StringBuffer num = new StringBuffer();
		ArrayList<String> types = !isPath ? new ArrayList<String>() : null;
		com.android.java.awt.geom.h path = !isPath ? new com.android.java.awt.geom.h() : null;
		ArrayList<float[]> ps = !isPath ? new ArrayList<float[]>() : null;
		IntList types2 = !isPath ? new IntList() : null;

		String last = "";
		int type = 0, view = 0;
		boolean loop = false;
		boolean moveto = false;

		int i = 0;
		while (i < len) {
			char c = data.charAt(i++);
			if (c == sep) {
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
				} else {
					// 处理缓存中的数据
					processPathCommand(num, view, last, types, path, ps, loop);
				}
				continue;
			}
			if (c == '@') {
				return null;
			}
			if (isNumberChar(c)) {
				num.append(c);
				continue;
			}
			// 有的图形会一个元命令(如'l')后面跟了N对坐标点,
			// 这时以空格做为分隔符.
			// 当空格前后都是数字时, 认为是一个坐标.
			if (c == ' ' && sep == ',') {
				if (i < len && i >= 2 && isNumberChar(data.charAt(i)) && isNumberChar(data.charAt(i - 2))) {
					processPathCommand(num, view, last, types, path, ps, loop);
				} else {
					continue;
				}
			}
			// 处理命令字符.
			switch (c) {
			case 'm':
				if (isPath) {
					// 移动.
					flushNumber(num, buf);
					break;
				}
				if (moveto) {
					// 非第一个元命令, 则结束之前的命令.
					processPathCommand(num, view, last, types, path, ps, loop);
				}
				last = "moveto";
				view = 2;
				moveto = true;
				break;
			case 'l':
				if (isPath) {
					flushNumber(num, buf);
					break;
				}
				processPathCommand(num, view, last, types, path, ps, loop);
				types2.add(type);
				last = "lineto";
				view = 2;
				break;
			case 'c':
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
					break;
				}
				processPathCommand(num, view, last, types, path, ps, loop);
				types2.add(type);
				last = "curveto";
				view = 6;
				break;
			case 'n':
			case 'q':
			case 'a':
			case 'w':
				if(isPath) {
					i++;
					break;
				} else {
					// 路径中有这样的数据不能用来创建图形返回空.
					return null;
				}
			case 'r':
				if (isPath) {
					flushNumber(num, buf);
					break;
				}
				processPathCommand(num, view, last, types, path, ps, loop);
				types2.add(type);
				last = "rlineto";
				view = 2;
				break;
			case 'v':
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
					break;
				}
				processPathCommand(num, view, last, types, path, ps, loop);
				types2.add(type);
				last = "rcurveto";
				view = 6;
				break;
			case 't':
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
					break;
				}
				if (moveto) {
					// 非第一个, 则结束之前的命令.
					processPathCommand(num, view, last, types, path, ps, loop);
				}
				last = "rmoveto";
				view = 2;
				break;
			case 'e':
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
					break;
				}
				if (i == len) {
					processPathCommand(num, view, last, types, path, ps, loop);
					types2.add(type);
				}
				break;
			case 'x':
				// 闭合路径.
				loop = true;
				break;
			case 'h':
				// 根据 h 后的子命令字符确定类型.
				switch (data.charAt(i)) {
				case 'a':
				case 'b':
				case 'i':
					type = 0;
					break;
				case 'e':
				case 'f':
					type = 2;
					break;
				case 'g':
				case 'h':
					type = 1;
					break;
				case 'c':
				case 'd':
					type = 3;
					break;
				case 'x':
				case 'y':
				case 'w':
				case 's':
				case 't':
				case 'u':
				default:
					break;
				}
				i++;
				continue;
			default:
				break;
			}
		}
		if (isPath) {
			if (buf.size() == 18) {
				return buf.toArray();
			}
		} else {
			try {
				shape = new SolidObject(docContext, 1, 0, null, null);
				lastId = 0;

				Line l = (Line) shape.getShapeByPointer();
				l.setISheet(docContext);

				appendPathToLine(path, l, ps.size(), types2);
				ps.clear();
				l.setLineType(0);

			} catch (Exception e) {
				shape = new SolidObject(docContext, 1, 1, null, null);
			}
			shape.setFCReadFlag(true);
		}
		return null;
	}


	/**
	 * 读取多边形数据.
	 *
	 * @param e 含 points 与 coordsize 属性的元素
	 * @param f 为 true 且 applicationType 为 28 时换算起点
	 */
	private void readPolyline(Element e, boolean f) {
		shape = new SolidObject(docContext, 1, 0, null, null);
		shape.setFCReadFlag(true);

		Line l = (Line) shape.getShapeByPointer();
		l.setISheet(docContext);

		// 导入points.
		String points = e.attributeValue("points", true);

		int[] types;
		float minX = 0, minY = 0;
		if (points != null) {
			/**
			 * points数据 [x,y,x,y...]
			 */
			float[] values = HtmlUtils.parseFloatListAs(points,',',true);
			int pointsNum = values.length / 2;
			// 点数据
			types = new int[pointsNum];
			float unit = Units.coordScale;
			// 找到最小值.
			minX = values[0] * unit;
			minY = values[1] * unit;
			float[] pts = new float[pointsNum * 2];

			int type = 0;
			for (int i = 0; i < pointsNum; i++) {
				// 解析坐标值.
				int index = i * 2;
				float x = values[index] * unit;
				float y = values[index + 1] * unit;

				// 更新最小值.
				if (x < minX) {
					minX = x;
				}

				if (y < minY) {
					minY = y;
				}
				// 坐标点.
				types[i] = Line.setSignTogather(type, 0, 1);
				type += 2;
				// 坐标值缓存.
				pts[index] = x;
				pts[index + 1] = y;
			}
			// 更新设置坐标
			l.setModel(types, pts);
		}
		// 按比例换算.
		if(f && applicationType == 28){
			float b = ScaleFactors.ratio;
			minX *= b;
			minY *= b;
		}

		String csize = e.attributeValue("coordsize", true);
		float width = 0, height = 0;
		if (csize != null) {
			float[] v = HtmlUtils.parseFloatListBy(csize, ',');
			width = v[0];
			if (v.length > 1) {
				height = v[1];
			}
			if (applicationType == 28) {
				float b = ScaleFactors.ratio;
				width *= b;
				height *= b;
			}

			width += minX;
			height += minY;
		}
		shape.setStartEnd(minX, minY, width, height, true);
	}

	private void ignore(Object[] args) {
	}

	/**
	 * 处理 shadow 节点.
	 */
	private void readShadow(Element e, boolean f) {
		// type: "perspective" 透视阴影, "double" 双阴影, "emboss" 浮雕阴影.
		// origin 阴影原点, xy用逗号分隔.
		// offset 阴影偏移距离.
		// offset2 第二个阴影的偏移距离, 值为一个或两个数.
		// matrix 透视阴影的变换矩阵.
		int type = 0;
		String t = e.attributeValue("type", true);
		if ("perspective".equalsIgnoreCase(t)) {
			type = 2;
		} else if ("double".equalsIgnoreCase(t)) {
			type = 1;
		} else if ("emboss".equalsIgnoreCase((t))) {
			type = 5;
		}

		float[] origin = new float[2];
		String originValues = e.attributeValue("origin", true);
		if (originValues != null) {
			float[] org = HtmlUtils.parseFloatListBy(originValues, ',');
			origin[0] = org[0];
			if (org.length > 1) {
				origin[1] = org[1];
			} else {
				origin[1] = 0;
			}
		}

		int[] offset = new int[4];
		String offsetValues = e.attributeValue("offset", true);
		if (offsetValues != null) {
			float[] offsets = HtmlUtils.parseFloatListBy(offsetValues, ',');
			if (offsets.length == 2) {
				offset[0] = (int) offsets[0];
				offset[1] = (int) offsets[1];
			} else if (offsets.length == 1) {
				offset[0] = (int) offsets[0];
			}
		} else if (t == null) {
			offset[0] = 2;
			offset[1] = 2;
		}

		offsetValues = e.attributeValue("offset2", true);
		if (offsetValues != null) {
			float[] offsets = HtmlUtils.parseFloatListBy(offsetValues, ',');
			if (offsets.length == 1) {
				offset[2] = (int) offsets[0];
			} else if (offsets.length == 2) {
				offset[2] = (int) offsets[0];
				offset[3] = (int) offsets[1];
			}
		}

		// 透视阴影的 matrix 数据.
		float[] matrix = null;
		if (type == 2) {
			String matrixValues = e.attributeValue("matrix", true);
			if (matrixValues != null) {
				float[] m = HtmlUtils.parseFloatListBy(matrixValues, ',');
				matrix = new float[6];
				matrix[0] = toFixedAngle(m[0]);
				matrix[1] = toFixedAngle(m[1]);
				matrix[2] = toFixedAngle(m[2]);
				matrix[3] = toFixedAngle(m[3]);
				if (m.length == 6) {
					matrix[4] = toFixedAngle(m[4]);
					if (m[5] != 0) {
						if (m[3] == 32768 || m[3] == 0.5) {
							matrix[5] = -8;
						} else {
							matrix[5] = -16;
						}
					}
				}
			}
		}
		int[] attr_array;
		// 形状类型为 20 的透视阴影使用类型 13.
		if (shape.getShapeType() == 20 && type == 2) {
			attr_array = new int[3];
			attr_array[0] = 13;
		} else {
			attr_array = ShadowStyles.toAttrArray(type, offset[0], offset[1],
					offset[2], offset[3], (int) (origin[0] * 65536f),
					(int) (origin[1] * 65536f), matrix);
		}

		float alpha = 0f;
		String al = e.attributeValue("opacity", true);
		if (al != null) {
			alpha = NumberUtil2.parseNumber(al, 0.5f);
		}
		Color color = null;
		String colorValues = e.attributeValue("color", true);
		color = parseColorOrDefault(colorValues, null);
		if (color == null) {
			if (colorValues != null && colorValues.indexOf("(") != -1) {
				color = FcShapeLayout.parseShadowColor(colorValues, Color.WHITE);
			} else {
				// 如果颜色为null则使用这个默认值
				color = ColorUtil.getColor(128, 128, 128);
			}
		}

		boolean visible = FcUtil.parseBoolean(e.attributeValue("on", true), false);
		boolean select = FcUtil.parseBoolean(e.attributeValue("obscured", true), false);
		if(attr_array[0] < 0 || attr_array[0] > 20){
			return;
		}

		int att = shape.getShadowAttLib();
		int row = shape.getShadowAttRow();
		SharedAttrLib lib = docContext.getParent().getSharedAttrLib();
		if(attr_array[0] < 20){
			att = CharAttrHelper.setShadow(lib, row, visible, attr_array[0],
					attr_array[1], attr_array[2], -1, color, alpha == 0f ? 255 : 128);
		} else {
			if(!f){
				att = CharAttrHelper.setShadowType(lib, row, att, attr_array[0]);
			}
		}
		if (select) {
			att = CharAttrHelper.setShadowObscured(lib, row, att, select);
		}

		if (shape.getObjectType() == 2) {
			if (matrix != null && matrix.length == 6) {
				if (matrix[1] == 46340 && matrix[3] == 32768 && matrix[5] == -8) {
					att = CharAttrHelper.setShadowScale(lib, row, att, 0.5f);
				}
			}
		}

		if(!(attr_array[0] == 10 || attr_array[0] == 11 || attr_array[0] == 14 || attr_array[0] == 15 || attr_array[0] == 18)){
			att = CharAttrHelper.setShadowOriginX(lib, row, att, attr_array[0] == 8 ? origin[0] * -1 : origin[0]);
			att = CharAttrHelper.setShadowOriginY(lib, row, att, attr_array[0] == 8 ? origin[1] * - 1 : origin[1]);
		}

		shape.setShadowAttLib(att);
	}

}
