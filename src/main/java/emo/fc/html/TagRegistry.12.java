package emo.fc.html;

import com.android.java.awt.Color;
import com.android.java.awt.geom.h;
import emo.commonkit.Units;
import emo.commonkit.caption.LinkPathUtils;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.fc.f.animation.AnimationBuilder;
import emo.fc.f.animation.SlideUtils;
import emo.fc.image.Relationships;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.function.LineArrowHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.line.Line;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.wp.control.TextObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class TagRegistry {

	/** 匹配到的SHAPE */
	private ShapeFactory shape;

	/** path数据析出器 */
	private DrawingTextReader pathReader;

	/** 版式类型 */
	private int baseIndex;

	private BasicSlide slide;

	private int lastLibIndex = -1;
	private HashMap<Integer, Integer> bodySizeMap;

	public byte docType;

	/** 动画对应的SHAPE编号 */
	private int cellIndex = -1;

	/** 当前元素 */
	private Element currentElement;

	/** 当前SHAPE的类型 */
	private int shapeType = -1;

	/** 当前SHAPE */
	private ShapeObject currentShape;

	private boolean finished;

	private boolean flagged;

	private Vector<String> groupIds;

	private int depth;
	protected Color color;

	private boolean fillActive;

	private DoorsSheet document3;

	/**
	 * cellIndex is a field set here from the target element. Child nodes fill it only while it is
	 * still -1, so the parent's target wins, and the value stays after the call.
	 */
	private void parseAnimationNode(Element node, AnimationInfo effect) {
		effect.setPlayDelay(HtmlUtils.parseNumber(node.attributeValue("begin", true), 0));

		int category = 0, index = 0;
		String attVal = node.attributeValue("presetClass", true);
		if ("entrance".equalsIgnoreCase(attVal)) { // 进入
			category = 1;
		} else if ("exit".equalsIgnoreCase(attVal)) { // 退出
			category = 2;
		} else if ("emphasis".equalsIgnoreCase(attVal)) { // 强调
			category = 3;
		} else if ("path".equalsIgnoreCase(attVal)) { // 路径
			category = 4;
		}
		index = (int) HtmlUtils.parseNumber(
				node.attributeValue("presetid", true), -1);
		int arg = NumberUtil2.parseInt(node.attributeValue(
				"presetsubtype", true), 0); // 类型
		int fcAniIndex = AnimationBuilder.effectIndexOf(category, index), fcAniType = 0, tmpInt;
		fcAniType = AnimationBuilder.effectTypeOf(category);
		effect.setEffectInfo(fcAniType, fcAniIndex);
		effect.setEffectStyle(AnimationBuilder.effectStyleOf(category, index, arg));

		attVal = node.attributeValue("nodetype", true);
		int startCondition;
		if ("withEffect".equalsIgnoreCase(attVal)) { // 与上一动画同时播放
			startCondition = 1;
		} else if ("afterEffect".equalsIgnoreCase(attVal)) { // 在上一动画之后播放
			startCondition = 2;
		} else { // 单击开始
			startCondition = 0;
		}
		effect.setStartCondition(startCondition);

		attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
		cellIndex = parseTrailingInt(attVal, -1, false, false);
		ShapeEditor targetData = null;
		if (cellIndex != -1 && shape.getShape(cellIndex) != null) {
			targetData = shape.getShape(cellIndex).getDataByPointer();
		}
		if (targetData == null) {
			effect.setComplexTextStyle(-1);
			effect.setParagraphIndex(-1);
		} else if (targetData.getContentType() == 7) {
			int paraID = parseFillId(attVal);
			if (paraID != -1) {
				effect.setParagraphIndex(findRowInRange((TextObject)targetData, paraID));
				effect.setComplexTextStyle(lastLibIndex + 1);
			}
		}

		// Parses begin again, this time as a float. This call decides the stored delay.
		effect.setPlayDelay((float) HtmlUtils.parseNumber(
				node.attributeValue("begin", true), 0));
		String icRepeat = node.attributeValue("end", false);// 结束
		String icRepeatCount = node.attributeValue("repeatcount", false);// 重复次数
		int repeat = 0;
		// An indefinite repeat becomes 6 when the end is the next click and 7 otherwise. Counts 2,
		// 3, 4, 5 and 10 map to 1–5. Any other positive count sets repeat to -1 and keeps the
		// count itself, while zero or unparseable counts leave repeat untouched.
		if ("indefinite".equalsIgnoreCase(icRepeatCount)) {// 是否重复
			if ("document.onpptnext".equalsIgnoreCase(icRepeat)) { // 下一次点击时
				repeat = 6;
			} else {
				repeat = 7;
			}
		} else {
			float repeatCount = NumberUtil2.parseFloat(icRepeatCount, 0);
			if (repeatCount > 0) {
				if (repeatCount == 2) {
					repeat = 1;
				} else if (repeatCount == 3) {
					repeat = 2;
				} else if (repeatCount == 4) {
					repeat = 3;
				} else if (repeatCount == 5) {
					repeat = 4;
				} else if (repeatCount == 10) {
					repeat = 5;
				} else {
					effect.setRepeat(-1);
					effect.setRepeatNum((int) repeatCount);
				}
			}
		}
		if (repeat > 0) {
			effect.setRepeat(repeat);
		}
		icRepeat = node.attributeValue("fill", false);
		if ("remove".equalsIgnoreCase(icRepeat)) {
			effect.setBackAfterPlay(true); // 播放之后恢复原有状态
		}

		icRepeat = node.attributeValue("iteratetype", false);
		if ("byWord".equalsIgnoreCase(icRepeat)) {
			effect.setTextStyle(1);
			effect.setLetterDelay(0);
		} else if ("byLetter".equalsIgnoreCase(icRepeat)) {
			effect.setTextStyle(2);
			effect.setLetterDelay(0);
		}

		// This runs after the iterate type, so a percentage interval overrides the letter delay of
		// 0 set there. Values without '%' or below 0 are ignored.
		icRepeatCount = node.attributeValue("iterateinterval", false);
		float delay = -1;
		if (HtmlUtils.isNotEmpty(icRepeatCount)) {
			if (icRepeatCount.endsWith("%")) {
				delay = (float) NumberUtil2.parseFloat(icRepeatCount.substring(0,
						icRepeatCount.length() - 1), -1);
				if (delay >= 0) {
					effect.setLetterDelay(delay);
				}
			}
		}

		List itemList = node.content();
		if (itemList != null) {
			int itemSize = itemList.size();
			for (int j = 0; j < itemSize; j++) {
				Node cnode = (Node) itemList.get(j);
				String cnodeName = cnode.getName();
				if (cnodeName != null && cnodeName.length() > 0
						&& cnode.getNodeType() == Node.ELEMENT_NODE) {
					node = (Element) cnode;
					if ("SET".equalsIgnoreCase(cnodeName)) { // 设置属性动画
						parseAnimationTiming(node, effect);
						// Type and index are read back from the effect after timing is parsed, so
						// the branches below test those values, not the preset ones.
						category = effect.getEffectType();
						index = effect.getEffectIndex();
						attVal = node.attributeValue("to", true);
						// A first character with a code from 1 to 8 marks a numeric value.
						if (attVal != null 
								&& attVal.charAt(0) > 0 && attVal.charAt(0) < 9) { // 以控制字符开头的数值
							if (category == 1 && index == 3) { // 缩放
								delay = (float) HtmlUtils.parseNumber(attVal, 1.5F);
								effect.setEmphScaleCustomSize(delay);
								// Only 0.25, 0.5, 1.5 and 4 have a preset size (0–3). Other values
								// get -1 and rely on the custom size.
								if (delay == 0.25) {
									tmpInt = 0;
								} else if (delay == 0.5) {
									tmpInt = 1;
								} else if (delay == 1.5) {
									tmpInt = 2;
								} else if (delay == 4) {
									tmpInt = 3;
								} else {
									tmpInt = -1;
								}
								effect.setEmphScaleSize(tmpInt);
							} else if (category == 1 && index == 7) {
								delay = (float) HtmlUtils.parseNumber(attVal, 0.5F);
								// Here only values in (0, 1] are used, and unlisted ones fall back
								// to preset 0.
								if (delay > 0 && delay <= 1) {
									effect.setEmphScaleCustomSize(delay);
									if (delay == 0.25) {
										tmpInt = 0;
									} else if (delay == 0.5) {
										tmpInt = 1;
									} else if (delay == 0.75) {
										tmpInt = 2;
									} else if (delay == 1) {
										tmpInt = 3;
									} else {
										tmpInt = 0;
									}
									effect.setEmphScaleSize(tmpInt);
								}
							}
						} else if (attVal != null 
												&& attVal.charAt(0) == '#' 
												&& attVal.length() >= 7) { // 颜色值
							// Takes the six hex digits after '#'.
							Color toColor = HtmlUtils.parseColor(attVal.substring(1, 7));
							if (toColor != null) {
								effect.setEmphColorIndex(-1);
								effect.setEmphColor(toColor.getRGB());
							}
						} else {
							if (category == 1 && index == 6) { // 加粗/斜体
								if ("italic".equalsIgnoreCase(attVal)) { // 斜体
									effect.setEmphFontStyleForFc(2);
								} else if ("bold".equalsIgnoreCase(attVal)) { // 加粗
									effect.setEmphFontStyleForFc(1);
								} else if ("true".equalsIgnoreCase(attVal)) {
									effect.setEmphFontStyleForFc(4);
								}
							} else if (category == 1 && index == 4) { // 字体
								effect.setEmphFont(attVal);
							}
						}

						attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
						if (cellIndex == -1) {
							cellIndex = parseTrailingInt(attVal, -1, false, false);
						}

						if (cellIndex == -1 || shape.getShape(cellIndex) == null) {
							effect.setComplexTextStyle(-1);
							effect.setParagraphIndex(-1);
						} else {
							ShapeEditor shapeData = shape.getShape(cellIndex).getDataByPointer();
							if (shapeData != null && shapeData.getContentType() == 7) {
								int paraID = parseFillId(attVal);
								if (paraID != -1) {
									effect.setComplexTextStyle(lastLibIndex + 1);
									effect.setParagraphIndex(findRowInRange((TextObject)shapeData, paraID));
								}
							}
						}
					} else if ("ANIMATE".equalsIgnoreCase(cnodeName)) { // 属性动画
						parseAnimationTiming(node, effect);
						attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
						if (cellIndex == -1) {
							cellIndex = parseTrailingInt(attVal, -1, false, false);
						}

						if (cellIndex == -1 || shape.getShape(cellIndex) == null) {
							effect.setComplexTextStyle(-1);
							effect.setParagraphIndex(-1);
						} else {
							ShapeEditor shapeData = shape.getShape(cellIndex).getDataByPointer();
							if (shapeData != null && shapeData.getContentType() == 7) {
								int paraID = parseFillId(attVal);
								if (paraID != -1) {
									effect.setParagraphIndex(findRowInRange((TextObject)shapeData, paraID));
									effect.setComplexTextStyle(lastLibIndex + 1);
								}
							}
						}

					} else if ("ANIMATEFILTER".equalsIgnoreCase(cnodeName)) {
						parseAnimationTiming(node, effect);
						attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
						if (cellIndex == -1) {
							cellIndex = parseTrailingInt(attVal, -1, false, false);
						}

						if (cellIndex == -1 || shape.getShape(cellIndex) == null) {
							effect.setComplexTextStyle(-1);
							effect.setParagraphIndex(-1);
						} else {
							effect.setShapeID(cellIndex);
							ShapeEditor shapeData = shape.getShape(cellIndex).getDataByPointer();
							if (shapeData != null && shapeData.getContentType() == 7) {
								int paraID = parseFillId(attVal);
								if (paraID != -1) {
									effect.setParagraphIndex(findRowInRange((TextObject)shapeData, paraID));
									effect.setComplexTextStyle(lastLibIndex + 1);
								}
							}
						}
					} else if ("ANIMATEMOTION".equalsIgnoreCase(cnodeName)) {// 路径动画
						parseAnimationTiming(node, effect);
						attVal = node.attributeValue("targetelement", true);// 对应的SHAPE编号
						if (cellIndex == -1) {
							cellIndex = parseTrailingInt(attVal, -1, false, false);
						}

						if (cellIndex != -1) {
							effect.setShapeID(cellIndex);
						}
						attVal = node.attributeValue("path", true);
						if (attVal != null) {
							Presentation sheet = slide.getParent();
							// The motion path is built at the slide size in pixels.
							int w = (int)((sheet.getSlideWidth() / 1000) * Units.pixelScale);
							int h = (int)((sheet.getSlideHeight() / 1000) * Units.pixelScale);
							SolidObject _sobj = (SolidObject)LineArrowHelper.createTextObject(document3, attVal, w, h, null, fcAniIndex);
							applyAttLibs(_sobj, shape);
							FcShapeLayout.applyDefaultStyle(_sobj);

							// The path is attached only to an existing target, and only if it has
							// no parent yet.
							if (_sobj != null && cellIndex != -1 && shape.getShape(cellIndex) != null && _sobj.getParentObject() == null) {
								shape.getShape(cellIndex).addAnimationPath(_sobj);
								effect.setPathID(_sobj.getColumnNumber()); // 对应的SHAPE编号
								effect.setComplexTextStyle(lastLibIndex + 1);
							}
						}
					} else if ("ANIMATECOLOR".equalsIgnoreCase(cnodeName)) {
						attVal = node.attributeValue("to", true);
						if (attVal != null && attVal.length() > 7) {
							Color toColor = HtmlUtils.parseColor(attVal.substring(1, 7));
							if (toColor != null) {
								effect.setEmphColorIndex(-1);
								effect.setEmphColor(toColor.getRGB());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * value must not be null, and an unknown style gives 0. For "1 1", the cap decides between
	 * round (1) and square (2) dots.
	 */
	private int parseLineDashStyle(String value, String value2) {
		int n = 0;
		if (value.equalsIgnoreCase("1 1")) {
			if ("round".equalsIgnoreCase(value2)) {
				n = 1; // 圆点
			} else { // square 方点
				n = 2;
			}
		} else if (value.equalsIgnoreCase("dash")) { // 中划线
			n = 3;
		} else if (value.equalsIgnoreCase("dashDot")) {
			n = 4; // 中划号
		} else if (value.equalsIgnoreCase("longDash")) { // 长划线
			n = 5;
		} else if (value.equalsIgnoreCase("longDashDot")) { // 长划号
			n = 6;
		} else if (value.equalsIgnoreCase("longDashDotDot")) { // 长划二号
			n = 7;
		}
		return n;
	}

	/**
	 * 析出PATH数据
	 * 
	 * @param pathData
	 * @param separator
	 * @param readOnly
	 *            是否只读数据
	 * @return
	 */
	private int[] parsePathData(String pathData, char separator, boolean readOnly) {
		if (pathData == null) {
			return null;
		}
		int dlen = pathData.length();
		if (dlen == 0) {
			return null;
		}
		IntList ptList = null;
		if (readOnly) {
			ptList = new IntList();
		}
		StringBuffer num = new StringBuffer();
		int pcount = 0;
		String cmd = "";

		boolean ok = false, has = false;
		int cmdCount = 0;
		ArrayList<String> pathCmd = null;
		h path = null;
		ArrayList<float[]> ptList2 = null;
		IntList mpathList = null;
		// 如果只是读取数据，不需要构造PATH，所以可以省略这部分空间开销
		if (readOnly) {
			pathCmd = null;
			path = null;
			ptList2 = null;
			mpathList = null;
		} else {
			pathCmd = new ArrayList<String>();
			path = new h();
			ptList2 = new ArrayList<float[]>();
			mpathList = new IntList();
		}
		for (int i = 0; i < dlen; i++) {
			char ch = pathData.charAt(i);
			if (ch == separator) {
				if (readOnly) {
					flushPathNumber(num, ptList);
				} else {
					// Numbers are flushed together with the command seen before them, so each
					// command letter closes the segment of the previous command.
					flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
				}
			} else {
				// Any '@' rejects the whole path.
				if (ch == '@') {
					return null;
				} else if (isNumericChar(ch)) {
					num.append(ch);
				} else if (ch == ' ' && separator == ',') {
					if (isNumericChar(pathData.charAt(i + 1)) && isNumericChar(pathData.charAt(i - 1))) {
						flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
					}
				} else {
					switch (ch) {
					// When only reading, these letters skip the character that follows them. When
					// building, they abort with null.
					case 'a':
					case 'n':
					case 'q':
					case 'w':
						if (readOnly) {
							i++;
							break;
						}
						return null;
					case 'c':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						mpathList.add(cmdCount);
						cmd = "curveto";
						pcount = 6;
						break;
					case 'e':// ending
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						// 最后一个字符时结束当前路径
						if (i + 1 == dlen) {
							flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
							mpathList.add(cmdCount);
						}
						break;
					// The character after 'h' is consumed here. It only selects cmdCount, which is
					// recorded in mpathList for each later c, l, r or v segment.
					case 'h':
						switch (pathData.charAt(i + 1)) {
						case 'a':
						case 'b':
						case 'i':
							cmdCount = 0;
							break;
						case 'c':
						case 'd':
							cmdCount = 3;
							break;
						case 'e':
						case 'f':
							cmdCount = 2;
							break;
						case 'g':
						case 'h':
							cmdCount = 1;
							break;
						default:
							break;
						}
						i++;
						break;
					case 'l':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						mpathList.add(cmdCount);
						cmd = "lineto";
						pcount = 2;
						break;
					case 'm':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						// A move flushes only after an earlier moveto has been seen. 't' flushes
						// under the same condition but does not set it.
						if (has) {
							flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						}
						cmd = "moveto";
						pcount = 2; // 有两个数字
						has = true;
						break;
					case 'r':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						mpathList.add(cmdCount);
						cmd = "rlineto";
						pcount = 2;
						break;
					case 't':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						if (has) {
							flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						}
						cmd = "rmoveto";
						pcount = 2; // 有两个数字
						break;
					case 'v':
						if (readOnly) {
							flushPathNumber(num, ptList);
							break;
						}
						flushPathSegment(num, pcount, cmd, pathCmd, path, ptList2, ok);
						mpathList.add(cmdCount);
						cmd = "rcurveto";
						pcount = 6;
						break;
					case 'x':
						// Once set, ok is passed as true to every later flush.
						ok = true;
						break;
					default:
						break;
					}
				}
			}
		}
		if (readOnly) {
			if (ptList.size() == 18) {
				return ptList.toArray();
			}
		} else {
			try {
				ShapeObject lineShape = currentShape = new SolidObject(document3, 1, 0, null, null);
				shapeType = 0;
				Line line = (Line) lineShape.getShapeByPointer();
				line.setISheet(document3);
				setPathModel(path, line, ptList2.size(), mpathList);
				ptList2.clear();
				line.setLineType(0);
			} catch (Exception e) {
				currentShape = new SolidObject(document3, 1, 1, null, null);
			}
			currentShape.setFCReadFlag(true);
		}
		return null;
	}

	/**
	 * 解析相对路径为绝对路径
	 * 
	 * @param rs
	 * @param name
	 */
	private String resolveRelativePath(Relationships rs, String name ) { 
		// Returns null when the name is empty, there are no relationships, or no target is found.
		// External targets are made absolute against the document path.
		if (HtmlUtils.isNotEmpty(name) && rs != null && rs.hasRelationships()) {
			String mode = rs.getTypeById(name);
			if ("External".equalsIgnoreCase(mode)) { // 外部路径
				return LinkPathUtils.toAbsoluteLink(rs.getTargetById(name), DoorsRegistry.getDocumentPath());
			} else {
				name = rs.getTargetById(name);
				if (name != null) {
					String ptname = rs.getPartName();
					if (ptname.indexOf(File.separatorChar) != -1) {
						// Backslashes are turned into '/' so the parent search below also works
						// for paths built with the platform separator.
						ptname = ptname.replace(File.separatorChar, '/');
					}
					// Each leading "../" drops one trailing segment of the part name: part "a/b/c"
					// with "../d" gives "a/b/d".
					while (name.startsWith("../")) {
						name = name.substring(3);
						// 47 is '/'.
						int pos = ptname.lastIndexOf(47);// 回退
						if (pos != -1) {
							ptname = ptname.substring(0, pos);
						}
					}
					name = ptname + "/" + name; // 相对恢复路径
				}
				return name;
			}
		}
		return null;
		
	}

	/**
	 * 解析占位符类型
	 * 
	 * @param isOnlyRead
	 *            为true时只返回类型
	 */
	private int parsePlaceholderType(Element node, boolean isOnlyRead) {
		String pldrType = node.attributeValue("type", true);
		int index = 3;
		if (pldrType != null) {
			index = BitFlags.indexOf(SlideConstants.placeholderTypes, pldrType);
			int pt = 4;
			if (slide != null) {
				pt = slide.getModelType();
			}
			if (pt == 1) {
				if (index == 16) {
					index = 10;
				} else if (index == 15) {
					index = 3;
				}
			} else if (pt == 0) {
				if (index == 13) {
					index = 1;
				} else if (index == 14) {
					index = 2;
				}
			} else if (pt == 3) {
				if (index == 11) {
					index = 4;
				} else if (index == 14) {
					index = 5;
				}
			} else if (pt == 5) {
				if (index == 14) {
					index = 12;
				}
			}
		} else {
			index = 0;
		}
		// Returns before currentShape is touched, so read-only calls need no current shape.
		if (isOnlyRead) {
			return index;
		}

		// Shapes of type 75 only take placeholder index 22. Index 23 is stored as 0.
		if (shapeType != 75 || (shapeType == 75 && index == 22)) {
			currentShape.setPlaceHolderType(index);
			if (index == 23) {
				currentShape.setPlaceHolderType(0);
			}
		}
		// The position is set before the size check below, which reads it back.
		pldrType = node.attributeValue("position", true);
		if (pldrType != null) {
			currentShape.setLayoutPosition(NumberUtil2.parseInt(pldrType, -1));
		}

		if (baseIndex == 5 || baseIndex == 6) {
			if (isTextKind(index)) {
				SlideUtils.updateBodyIndex(currentShape, true);
			}

			pldrType = node.attributeValue("size", true);
			if (pldrType != null) {
				// Body size is kept per object ID: 0 for half and 1 for quarter. A half-size body
				// at position 2 also gets body index 2.
				if ("half".equalsIgnoreCase(pldrType)) {
					if (bodySizeMap == null) {
						bodySizeMap = new HashMap<Integer, Integer>();
					}
					bodySizeMap.put(currentShape.getObjectID(), 0);
					if (currentShape.getLayoutPosition() == 2) {
						currentShape.setBodyIndex(2);
					}
				} else if ("quarter".equalsIgnoreCase(pldrType)) {
					if (bodySizeMap == null) {
						bodySizeMap = new HashMap<Integer, Integer>();
					}
					bodySizeMap.put(currentShape.getObjectID(), 1);
				}
			}
		}

		// Calls that are not read-only always return 0.
		return 0;
	}

	/**
	 * 将常见小数值转换为16.16定点数，其余值直接取整
	 * 
	 * @param f
	 * @return
	 */
	private int toFixed16(float f) {
		int fv = 0;
		if (((double) f) == 0.5) {
			fv = 32768;
		} else if (((double) f) == -0.5) {
			fv = 0xFFFF8000;
		} else if ((f) == -1) {
			fv = 0xFFFF0000;
		} else if (((double) f) == 0.75) {
			fv = 49152;
		} else if (((double) f) == 1.25) {
			fv = 81920;
		} else {
			// Truncation toward zero, so the result here is a plain integer rather than a
			// fixed-point value.
			fv = (int) f;
		}
		return fv;
	}

}
