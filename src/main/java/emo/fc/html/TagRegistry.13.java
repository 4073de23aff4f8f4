package emo.fc.html;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import text.chars.ScaleFactors;
import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.image.Relationships;
import emo.fc.h.effect.PresetPatternMapper;
import emo.fc.h.animation.ShapeComposer;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShadowFormat;
import emo.frame.shape.ShapeAttrContext;
import emo.commonkit.BitFlags;
import emo.graphics.ShapeFactory;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.line.Line;
import emo.main.MainControl;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class TagRegistry {

	protected ArrayList<Element> elements;

	protected HashMap<String, ShapeObject> shapesById;

	protected Hashtable<String, ShapeObject> entryTable;

	protected Hashtable<Integer, String> idNames;

	private boolean inGroup;

	public byte docType;

	private ShapeObject currentShape;

	private byte fillType;

	private int startRow;
	private Color[] gradientColors;

	private int startColumn;

	/**
	 * 共享属性
	 */
	private SharedAttrLib attLib;

	private BasicSlide slide;

	private AwManager context2;

	private int shapeType = -1;

	private int cellIndex = -1;

	/**
	 * 元素的动画开始时间
	 */
	private int beginTime = -1;

	private ShapeAttrContext shape;

	private DoorsSheet document3;

	/**
	 * 导入点集(<polyline>)
	 */
	private void loadLinePoints(Element element, boolean ignoreSize) {
		final float unit = Units.coordScale;
		float startX = 0.0f;
		float startY = 0.0f;
		float maxX = 0.0f;
		float maxY = 0.0f;
		currentShape = new SolidObject(document3, 1, 0, null, null);
		currentShape.setFCReadFlag(true);
		final Line line = (Line) currentShape.getShapeByPointer();
		line.setISheet(document3);
		String ppoints = element.attributeValue("points", true);
		if (ppoints != null) {
			float[] points = HtmlUtils.parseFloatListAs(ppoints, ',', true);
			int len = points.length / 2;
			// The minimum search is seeded with the first point, not 0, so the origin is the true
			// top-left of the points. This needs at least two values, and an odd trailing value is
			// ignored.
			startX = points[0] * unit;
			startY = points[1] * unit;
			int[] types = new int[len];
			float[] xy = new float[len * 2];
			int index = 0;
			int offset = 0;
			for (int i = 0; i < len; i++) {
				index = i << 1;
				float x = points[index] * unit;
				float y = points[index + 1] * unit;
				if (x < startX) {
					startX = x;
				}
				if (y < startY) {
					startY = y;
				}
				// offset grows by 2 per point, so each type entry points at that point's slot in
				// xy: point 0 maps to 0 and point 1 maps to 2.
				types[i] = Line.setSignTogather(offset, 0, 1);
				offset += 2;
				xy[index] = x;
				xy[index + 1] = y;
			}
			line.setModel(types, xy);
		}
		float width = 0.0f;
		float height = 0.0f;
		// With ignoreSize only the origin is rescaled here: multiplied for docType 3, divided for
		// docType 2, and left as is otherwise.
		if (ignoreSize) {
			if (docType == 3) {
				float scale = ScaleFactors.growRatio;
				startX *= scale;
				startY *= scale;
			} else if (docType == 2) {
				float scale = ScaleFactors.shrinkRatio;
				startX /= scale;
				startY /= scale;
			}
		}
		final String coordsize = element.attributeValue("coordsize", true);
		if (coordsize != null) {
			float[] sizes = HtmlUtils.parseFloatListBy(coordsize, ',');
			width = sizes[0];
			if (sizes.length > 1)
				height = sizes[1];
		}
		if (coordsize != null) {
			if (docType == 3) {
				float scale = ScaleFactors.growRatio;
				width *= scale;
				height *= scale;
			} else if (docType == 2) {
				float scale = ScaleFactors.shrinkRatio;
				width /= scale;
				height /= scale;
			}
			// The end corner comes only from coordsize, not from the point maxima. Without
			// coordsize, maxX and maxY stay 0.
			maxX = startX + width;
			maxY = startY + height;
		}
		// For docType 1 without ignoreSize the shape is cell-anchored and returns before
		// setStartEnd. With ignoreSize it is pinned to row and column 0 and falls through.
		if (docType == 1) {
			if (!ignoreSize) {
				currentShape.setStartRow(startRow);
				currentShape.setStartColumn(startColumn);
				currentShape.setStartCellHorScale(startX);
				currentShape.setStartCellVerScale(startY);
				currentShape.setSize(width, height);
				return;
			} else {
				currentShape.setStartRow(0);
				currentShape.setStartColumn(0);
			}
		}
		currentShape.setStartEnd(startX, startY, maxX, maxY, true);
	}

	/**
	 * 导入动画信息
	 */
	private void loadAnimation(Element content) {
		String begin = content.attributeValue("begin", true);
		AnimationInfo preleft = null;
		if (begin != null) {
			// Without a begin attribute the field keeps its previous value.
			beginTime = parseTrailingInt(begin, -1, false, false);
		}
		List list = content.content();
		if (list != null) {
			int size = list.size();
			Node node;
			Element kid;
			for (int i = 0; i < size; i++) {
				node = (Node) list.get(i);
				if ("PAR".equalsIgnoreCase(node.getName())) {
					kid = (Element) node;
					// Each PAR receives the info read from the previous PAR, and other nodes are
					// skipped.
					preleft = readAnimationInfo(kid, preleft);
				}
			}
		}
	}

	/**
	 * 按文件头数据判断形状类型；读取失败时返回0，无法识别时返回-1
	 */
	private int detectShapeType(String imgpath) {
		RandomAccessStream stream = null;
		int len = -1;
		int[] data = null;
		try {
			stream = BitFlags.openStream(imgpath, "r", MainControl.isWeb);
			stream.skip(60);
			int[] arr;
			len = stream.getPosition();
			data = new int[len + 1];
			for (int i = 0; i < len; i++) {
				arr = data;
				arr[i] = stream.getPosition();
			}
		} catch (Exception e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
		if (len != -1 && data != null) {
			// Branches key on len first, then on leading entries of data. Deeper checks such as
			// data[5] or data[7] only occur under len 12 or 13, so they stay inside the len + 1
			// array.
			if (len == 8) {
				if (data[0] == 68) {
					return 0;
				} else if (data[0] == 132) {
					return 41;
				}
			} else if (len == 9) {
				if (data[0] == 68) {
					return 8;
				} else if (data[0] == 12) {
					return 19;
				}
			} else if (len == 10) {
				if (data[0] == 68) {
					return 22;
				} else if (data[0] == 132) {
					if (data[1] == 111) {
						return 11;
					} else if (data[1] == 17) {
						return 20;
					} else if (data[1] == 99) {
						return 33;
					}
				}
			} else if (len == 11) {
				if (data[0] == 140) {
					return 6;
				} else if (data[0] == 68) {
					return 14;
				} else if (data[0] == 132) {
					return 43;
				}
			} else if (len == 12) {
				if (data[0] == 12) {
					return 25;
				} else if (data[0] == 68) {
					if (data[1] == 110) {
						if (data[2] == 120) {
							return 3;
						} else if (data[2] == 167) {
							return 16;
						}
					} else if (data[1] == 140) {
						if (data[5] == 204) {
							return 1;
						} else if (data[5] == 172) {
							return 40;
						}
					} else if (data[1] == 142) {
						if (data[2] == 102) {
							return 5;
						} else if (data[2] == 97) {
							return 28;
						} else if (data[2] == 25) {
							return 36;
						}
					}
				} else if (data[0] == 132) {
					return 27;
				} else if (data[0] == 140) {
					if (data[1] == 143) {
						if (data[2] == 25) {
							return 4;
						} else if (data[2] == 137) {
							return 12;
						}
					} else if (data[1] == 97) {
						return 10;
					}
				}
			} else if (len == 13) {
				if (data[0] == 4) {
					if (data[1] == 130) {
						return 34;
					} else if (data[1] == 18) {
						return 35;
					}
				} else if (data[0] == 12) {
					return 17;
				} else if (data[0] == 68) {
					if (data[1] == 110) {
						if (data[2] == 23) {
							return 2;
						} else if (data[2] == 135) {
							return 24;
						}
					} else if (data[1] == 2) {
						return 23;
					} else if (data[1] == 140) {
						return 32;
					} else if (data[1] == 126) {
						return 39;
					}
				} else if (data[0] == 132) {
					if (data[1] == 127) {
						if (data[7] == 147) {
							return 15;
						} else if (data[7] == 67) {
							return 29;
						}
					} else if (data[1] == 17) {
						return 31;
					} else if (data[1] == 111) {
						return 38;
					}
				} else if (data[0] == 140) {
					if (data[1] == 143) {
						return 13;
					} else if (data[1] == 31) {
						return 21;
					} else if (data[1] == 15) {
						return 30;
					}
				}
			} else if (len == 14) {
				if (data[0] == 4) {
					return 18;
				} else if (data[0] == 68) {
					if (data[1] == 110) {
						return 37;
					} else if (data[1] == 126) {
						return 42;
					}
				} else if (data[0] == 76) {
					return 26;
				} else if (data[0] == 132) {
					if (data[1] == 127) {
						return 7;
					} else if (data[1] == 99) {
						return 9;
					}
				} else if (data[0] == 140) {
					return 47;
				}
			} else if (len == 15) {
				if (data[0] == 68) {
					if (data[1] == 96) {
						return 44;
					} else if (data[1] == 140) {
						return 45;
					}
				} else if (data[0] == 12) {
					return 46;
				}
			}
			return -1;
		}
		return 0;
	}

	/**
	 * 导入锚点下的形状（sp、cxnSp 或 pic）及其属性
	 *
	 * @param anchor   锚点节点
	 * @param obj      结果对象
	 * @param rels     关系
	 */
	private void applyShapeProperties(Element anchor, SolidObject obj, Relationships rels) {
		if (obj == null) {
			return;
		}
		// An explicit editAs maps oneCell to 1, absolute to 2 and anything else to 0. Without it,
		// oneCellAnchor and absSizeAnchor give 1, so 2 only comes from editAs.
		String editas = anchor.attributeValue("editAs");
		int xtype = -1;
		if (HtmlUtils.isNotEmpty(editas)) {
			if (editas.equals("oneCell")) {
				xtype = 1;
			} else if (editas.equals("absolute")) {
				xtype = 2;
			} else {
				xtype = 0;
			}
		} else {
			final String roottype = anchor.getName();
			if ("oneCellAnchor".equals(roottype) || "absSizeAnchor".equals(roottype)) {
				xtype = 1;
			} else {
				xtype = 0;
			}
		}

		obj.setCellPosition(xtype);
		// Children are tried in the order sp, cxnSp, pic, and only pic marks an image. If none
		// exists, only the cell position is set.
		Element test = anchor.element("sp");
		Element spPr = null;
		boolean isimage = false;
		if (test == null) {
			test = anchor.element("cxnSp");
			if (test != null) {
				spPr = test.element("spPr");
			} else {
				test = anchor.element("pic");
				if (test != null) {
					spPr = test.element("spPr");
					isimage = true;
				}
			}
		} else {
			spPr = test.element("spPr");
		}
		if (isimage) {
			applyBlipFill(test, rels);
		}
		int presetType = -1;
		boolean callout = false;
		boolean rpt = false;
		if (spPr != null) {
			// 已知类型
			Element preset = spPr.element("prstGeom");
			int[] values = null;
			boolean formate = false;
			if (preset != null) {
				// 自选图形类型
				presetType = PresetPatternMapper.lookupTagId(preset.attributeValue("prst"));
				// The three ranges do not overlap, so at most one of rpt, formate and callout is
				// set.
				if (presetType >= 32 && presetType <= 40)
					rpt = true;
				else if (presetType >= 41 && presetType <= 52)
					formate = true;
				else if (presetType >= 61 && presetType <= 63 || presetType == 106) {
					callout = true;
				}

				int mtype = FcShapeLayout.shapeCategory(presetType, 27);
				if (!isimage) {
					if (presetType != -1) {
						obj.setShapeByPointer(ShapeFactory.createShape(presetType));
					}
					obj.setObjectType(mtype);
					obj.setShapeType(presetType);
				}
				Element txBody = test.element("txBody");
				if (txBody != null && obj.getShapeType() != 0
						&& obj.getObjectType() != 2) {
					final WPDocument document = new WPDocument(document3, 12);
					ShapeComposer text = new ShapeComposer(document,
							document3.getMainSheet(), 27);
					DrawingTextReader reader = new DrawingTextReader(27, this, document3.getMainSheet(), document,
							text);
					reader.readTextBody(obj, txBody, null, rels, false, false, -1);
					reader.reset();
				}

				Element avLst = preset.element("avLst");
				if (avLst != null) {
					// Callout and formate adjusts are read unscaled. Others are scaled by xfrm/ext
					// cx and cy, which are -1 when either element is absent.
					if (callout || formate) {
						values = PresetPatternMapper.readAdjusts(obj, avLst);
					} else {
						Element xfrm2 = spPr.element("xfrm");
						Element ext = null;
						int cx = -1, cy = -1;
						if (xfrm2 != null && (ext = xfrm2.element("ext")) != null) {
							cx = NumberUtil2.parseInt(ext.attributeValue("cx"), 0);
							cy = NumberUtil2.parseInt(ext.attributeValue("cy"), 0);
						}
						values = PresetPatternMapper.readScaledAdjusts(obj, avLst, cx, cy);
					}
				}
			}
			Element custom = spPr.element("custGeom");
			if (custom != null) {
				// Resetting presetType to 0 means the callout adjust and the arc block below see
				// 0, not the prst value, whenever custGeom is present.
				applyCustomGeometry(custom, obj, null);
				presetType = 0;
			}
			Element xfrm = spPr.element("xfrm");

			if (xfrm != null) {
				// The xfrm transform goes first and the anchor second, so whatever the anchor sets
				// is applied last.
				applyTransform(xfrm, obj);
			}
			applyTransform(anchor, obj);

			if (formate) {
				applyCalloutAdjust(presetType, obj, values);
			}

			if (rpt)
				applyConnectorGeometry(false, values, presetType);

			// The arc entry holds 16 ints: 0 to 11 are -1, 12 and 13 are the flip flags, and 14
			// and 15 are the size times 1000 (width 2.5 gives 2500). The map is created on first
			// use and keyed by object ID, so a repeated ID replaces the earlier entry.
			if (presetType == 19) {
				PresetPatternMapper.initArcData(preset, obj);
				int[] adjs = new int[16];
				adjs[0] = adjs[1] = adjs[2] = adjs[3] = adjs[4] = -1;
				adjs[5] = adjs[6] = adjs[7] = adjs[8] = adjs[9] = -1;
				adjs[10] = adjs[11] = -1;
				adjs[12] = obj.isHorizontalFlip() ? 1 : 0;
				adjs[13] = obj.isVerticalFlip() ? 1 : 0;
				adjs[14] = (int) (obj.getWidth() * 1000.0F);
				adjs[15] = (int) (obj.getHeight() * 1000.0F);
				FcShapeLayout layout = context2.shapeLayout;
				if (layout.arcData == null)
					layout.arcData = new HashMap<>();
				context2.shapeLayout.arcData.put(obj.getObjectID(), adjs);
			}

			// The shared attribute lib is taken from obj and handed to the shape context before
			// style refs, fill, line and effects, so the explicit spPr elements are applied after
			// the style references.
			attLib = obj.getShareAttLib();
			shape.setAttLib(attLib);
			applyStyleRefs(test, obj);
			applyFillChild(spPr, obj, 0, rels);

			// 线
			Element ln = spPr.element("ln");
			if (ln != null) {
				applyLineStyle(ln, obj, null, -1);
			}
			// effect
			Element effectLst = spPr.element("effectLst");
			if (effectLst != null) {
				applyEffects(effectLst, obj, null, -1);
			}
		}
	}

	/**
	 * A non-empty id wins over classnames. The first "_s" is looked for, then "_m", then "_i", and
	 * the rest is parsed with -1 as fallback. For example "x_m1_s2" gives 2 and "a_i7" gives 7.
	 * Null input or no marker gives -1.
	 */
	public static int parseIndexSuffix(String classnames, String id) {
		String name = classnames;
		if (id != null && id.length() > 0) {
			name = id;
		}
		if (name == null) {
			return -1;
		}
		int index = name.indexOf("_s");
		if (index == -1) {
			index = name.indexOf("_m");
		}
		if (index == -1) {
			index = name.indexOf("_i");
		}
		int result = -1;
		if (index != -1) {
			name = name.substring(index + 2);
			result = NumberUtil2.parseInt(name, -1);
		}
		return result;
	}

	/**
	 * 阴影
	 */
	private void applyShadow(Element effect, boolean inline) {
		String stype = effect.attributeValue("type", true);
		int type = 0;
		if ("perspective".equalsIgnoreCase(stype)) {
			type = 2;
		} else if ("double".equalsIgnoreCase(stype)) {
			type = 1;
		} else if ("emboss".equalsIgnoreCase(stype)) {
			type = 5;
		}
		String sorigin = effect.attributeValue("origin", true);
		float[] origin = new float[2];
		if (sorigin != null) {
			float[] values2 = HtmlUtils.parseFloatListBy(sorigin, ',');
			if (values2.length == 2) {
				origin[0] = values2[0];
				origin[1] = values2[1];
			} else if (values2.length == 1) {
				origin[0] = values2[0];
			}
		}

		String soffset = effect.attributeValue("offset", true);
		int[] offsets = new int[4];
		if (soffset != null) {
			float[] values2 = HtmlUtils.parseFloatListBy(soffset, ',');
			if (values2.length == 2) {
				offsets[0] = (int) values2[0];
				offsets[1] = (int) values2[1];
			} else if (values2.length == 1) {
				offsets[0] = (int) values2[0];
			}
		} else if (stype == null) {
			// 添加了阴影但未赋值的情况
			offsets[0] = 2;
			offsets[1] = 2;
		}
		soffset = effect.attributeValue("offset2", true);
		if (soffset != null) {
			float[] values2 = HtmlUtils.parseFloatListBy(soffset, ',');
			if (values2.length == 1) {
				offsets[2] = (int) values2[0];
			} else if (values2.length == 2) {
				offsets[2] = (int) values2[0];
				offsets[3] = (int) values2[1];
			}
		}

		// Origins become 16.16 fixed values, for example 0.5 gives 32768.
		final int ORIGIN_BASE = 65536;
		// 矩阵
		float[] matrix = null;
		if (type == 2) {
			String smatrix = effect.attributeValue("matrix", true);
			if (smatrix != null) {
				float[] values3 = HtmlUtils.parseFloatListBy(smatrix, ',');

				// The matrix needs at least four values. With five values, entries 4 and 5 stay 0.
				matrix = new float[6];
				matrix[0] = toFixed16(values3[0]);
				matrix[1] = toFixed16(values3[1]);
				matrix[2] = toFixed16(values3[2]);
				matrix[3] = toFixed16(values3[3]);
				if (values3.length == 6) {
					matrix[4] = toFixed16(values3[4]);
					// Entry 5 is set only for a non-zero sixth value: -8 when the fourth value is
					// 32768 or 0.5, else -16.
					if (values3[5] != 0) {
						if ((values3[3] == 32768.0F || values3[3] == 0.5))
							matrix[5] = -8;
						else
							matrix[5] = -16;
					}
				}
			}
		}
		final int offX = (int) (origin[0] * ORIGIN_BASE);
		final int offY = (int) (origin[1] * ORIGIN_BASE);

		int[] attrs;
		// Shape type 20 with a perspective shadow uses fixed params instead of the computed ones.
		if (currentShape.getShapeType() == 20 && type == 2)
			attrs = new int[] { 13, 0, 0 };
		else
			attrs = ShadowFormat.toShadowParams(type, offsets[0], offsets[1], offsets[2], offsets[3],
				offX, offY, matrix);

		float fuzz = 0f;
		String opacity = effect.attributeValue("opacity", true);
		if (opacity != null)
			fuzz = NumberUtil2.parseFloat(opacity, 0.5F);
		String scolor = effect.attributeValue("color", true);
		Color color = parseColorOrDefault(scolor, null);
		//颜色索引
		int colorIndex = -1;
		final int alpha = 128;
		// An unparsed color containing "(" is read by parseShadowColor with white as fallback.
		// Anything else falls back to gray 128.
		if (color == null) {
			if (scolor != null && scolor.indexOf("(") != -1) {
				color = FcShapeLayout.parseShadowColor(scolor, Color.WHITE);
			} else {
				color = ColorUtil.rgb(128, 128, 128);
			}
		}
		// The color index is resolved only for docType 2 and stays -1 otherwise.
		if (docType == 2) {
			colorIndex = parseColorIndex(slide, scolor);
		}
		String son = effect.attributeValue("on", true);
		boolean on = BitFlags.parseBoolean(son, false);
		boolean obscured = BitFlags.parseBoolean(effect.attributeValue("obscured", true), false);
		// Only shadow types 0 to 20 are written. Below 20 the full shadow is set, while exactly 20
		// only sets the type and is skipped for inline.
		if (attrs[0] >= 0 && attrs[0] <= 20) {
			int sattrlib = currentShape.getShadowAttLib();
			final int row = currentShape.getShadowAttRow();
			SharedAttrLib lib = document3.getParent().getSharedAttrLib();

			if (attrs[0] < 20) {
				sattrlib = CharAttrHelper.setShadow(lib, row, on, attrs[0],
					attrs[1], attrs[2], colorIndex, color, fuzz == 0 ? 255 : alpha);
			} else if (!inline) {
				sattrlib = CharAttrHelper.setShadowType(lib, row, sattrlib, attrs[0]);
			}

			if (obscured) {
				sattrlib = CharAttrHelper.setShadowObscured(lib, row, sattrlib, obscured);
			}

			if (currentShape.getObjectType() == 2 && matrix != null && matrix.length == 6
					&& matrix[1] == 46340.0F && matrix[3] == 32768.0F && matrix[5] == -8.0F) {
				sattrlib = CharAttrHelper.setShadowScale(lib, row, sattrlib, 0.5f);
			}

			// The raw origin, not the fixed value, is written. Type 8 negates it, so 0.25 becomes
			// -0.25.
			if (attrs[0] != 10 && attrs[0] != 11 && attrs[0] != 14 && attrs[0] != 15 && attrs[0] != 18) {
				sattrlib = CharAttrHelper.setShadowOriginX(lib, row, sattrlib, attrs[0] == 8 ? origin[0] * -1 : origin[0]);
				sattrlib = CharAttrHelper.setShadowOriginY(lib, row, sattrlib, attrs[0] == 8 ? origin[1] * -1 : origin[1]);
			}
			currentShape.setShadowAttLib(sattrlib);
		}
	}

}
