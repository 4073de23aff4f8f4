package emo.fc.h.effect;

import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberParser;
import emo.commonobj.IntList;
import emo.doors.SharedAttrLib;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.html.HtmlUtils;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Node;

// This file holds part of the PresetPatternMapper class. It converts DrawingML and spreadsheet fill elements
// (solid, gradient, pattern, picture and group fills) into fill values.
// Members used here, declared in other parts:
//   private static byte getEncodingCode(String s)
//   public static int indexInNameTable(String s)
//   private static int indexOfValidName(String s)
//   public static String resolveValue(ImportContext context, String s, Relationships rels)
public class PresetPatternMapper {

	public static int convertFill(SharedAttrLib attrLib, int docId, int fillIndex, ImportContext context, Element node, Relationships rels, String mediaPath, Color lnClr, int lnTranslucent, boolean simpleImageFill, boolean withOpacity) {
		String name = node.getName();

		if ("solidFill".equalsIgnoreCase(name)) {
			context.getColorParser().parse(node, lnClr, lnTranslucent);
			int colorIdx = context.getColorParser().getColorIndex();
			Color color;
			// For simple image fills a resolved color replaces the index. Otherwise an indexed
			// color carries WHITE as its color value.
			if (simpleImageFill) {
				color = context.getColorParser().getColor();
				if (color != null) {
					colorIdx = -1;
				}
			} else if (colorIdx != -1) {
				color = Color.WHITE;
			} else {
				color = context.getColorParser().getColor();
			}
			int tranv = context.getColorParser().getTransparency();
			// In sheet mode a transparency of 0 or 50 is built as a shadow fill with color used
			// for both colors, instead of a solid fill.
			if (context.sheetMode && (tranv == 50 || tranv == 0)) {
				return FillPaintKit.buildShadowFill(attrLib, 268435479, -1, 0, -1, color, -1, color, 0);
			}
			return FillPaintKit.buildSolidFill(attrLib, docId, -1, false, colorIdx, color, tranv);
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

			// A missing rotWithShape counts as 1, so rotation follows the shape by default.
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
				// Only gs elements are kept, so the four lists stay parallel in document order.
				for (int i = 0; i < count; i++) {
					Node subnode = (Node) children.get(i);
					if (subnode.getNodeType() == Node.ELEMENT_NODE) {
						if ("gs".equalsIgnoreCase(subnode.getName())) {
							Element gsnode = (Element) subnode;
							posList.add(NumberParser.parseInt(gsnode.attributeValue("pos"), 0));
							context.getColorParser().parse(gsnode, lnClr, lnTranslucent);
							indexList.add(context.getColorParser().getColorIndex());
							colorList.add(context.getColorParser().getColor());
							tranvList.add(context.getColorParser().getTransparency());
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
				// The first and last stop's color indexes become the start and end indexes.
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
				fcidx = (colorType == 1) ? new int[]{FillPaintKit.getStartColorIndex(attrLib, docId, fillIndex), FillPaintKit.getGradientEndType(attrLib, docId, fillIndex)}[0] : -1;

				// Color mode 1 yields exactly two colors, the shadow color then the gradient start
				// color. Any other mode reads the stored color array.
				gradientColors = (colorType == 1) ? new Color[]{FillPaintKit.getShadowColor(attrLib, docId, fillIndex), FillPaintKit.getGradientStartColor(attrLib, docId, fillIndex)} : FillPaintKit.getColorArray(attrLib, docId, fillIndex);
				if (gradientColors == null) {
					return -1;
				}

				gradientWeight = new float[gradientColors.length];
				tranv = new int[gradientColors.length];
				// A single stored color leaves the existing fill unchanged.
				if (gradientColors.length == 1) {
					return fillIndex;
				} else if (gradientColors.length == 2) {
					tranv[0] = FillPaintKit.getFillColorIndex(attrLib, docId, fillIndex);
					tranv[1] = FillPaintKit.getTransparencyLevel(attrLib, docId, fillIndex);
				}

				gradientWeight = FillPaintKit.getFloatArray(attrLib, docId, fillIndex);
				lastIndex = -1;
				gradientPos = null;
			}

			if (gradientColors == null) {
				return fillIndex;
			}
			// The end color and transparency are taken before the stops are reordered. They are
			// refreshed below only in the two-stop case that sets hasEndColor.
			Color endColor = gradientColors[gradientColors.length - 1];
			int endTranv;
			if (tranv != null) {
				endTranv = tranv[tranv.length - 1];
			} else {
				endTranv = -1;
			}

			// make the first stop start at position 0
			boolean hasEndColor = false;
			if (gradientPos != null && gradientPos[0] != 0) {
				// When the first stop sits at or before the second, a stop at 0 is inserted with
				// the first stop's color and everything shifts right, which drops the last stop.
				// For example, positions [20000, 50000, 100000] with colors [A, B, C] become [0,
				// 20000, 50000] with [A, A, B]. endColor still holds C because it was read before
				// this step.
				if (gradientPos[0] <= gradientPos[1]) {

					int[] temp = gradientPos;
					gradientPos = new int[temp.length];
					gradientPos[0] = 0;
					System.arraycopy(temp, 0, gradientPos, 1, temp.length - 1);

					Color[] temp2 = gradientColors;
					gradientColors = new Color[gradientColors.length];
					gradientColors[0] = temp2[0];
					System.arraycopy(temp2, 0, gradientColors, 1, temp2.length - 1);

					int[] temp3 = tranv;
					tranv = new int[tranv.length];
					tranv[0] = temp3[0];
					System.arraycopy(temp3, 0, tranv, 1, temp3.length - 1);
				} else {
					for (int i = 1; i < gradientPos.length; i++) {
						if (i < gradientPos.length - 1) {
							// The first stop falls between stops i and i+1. Positions are sorted
							// and their lowest slot becomes 0, while the colors and transparencies
							// put the second stop first and move the old first stop to slot i+1.
							// Afterwards gradientPos[0] is 0, so later passes match nothing for
							// non-negative positions.
							if ((gradientPos[0] > gradientPos[i]) && (gradientPos[0] < gradientPos[i + 1])) {
								Arrays.sort(gradientPos);

								int[] temp = gradientPos;
								gradientPos = new int[gradientPos.length];
								gradientPos[0] = 0;
								System.arraycopy(temp, 0, gradientPos, 1, temp.length - 1);
								Color[] temp2 = gradientColors;
								gradientColors = new Color[gradientColors.length];
								gradientColors[0] = temp2[1];
								System.arraycopy(temp2, 1, gradientColors, 1, i);
								gradientColors[i + 1] = temp2[0];
								System.arraycopy(temp2, i + 1, gradientColors, i + 2, temp2.length - i - 2);

								int[] temp3 = tranv;
								tranv = new int[tranv.length];
								tranv[0] = temp3[1];
								System.arraycopy(temp3, 1, tranv, 1, i);
								tranv[i + 1] = temp3[0];
								System.arraycopy(temp3, i + 1, tranv, i + 2, temp3.length - i - 2);
							}
						} else {
							// On the last pass, a first stop at or past the last stop is moved to
							// the end, and a stop at 0 takes the second stop's color. For example,
							// [100000, 30000] with [A, B] becomes [0, 100000] with [B, A]. With
							// exactly two stops, hasEndColor is set so the end color is read again
							// as A.
							if (gradientPos[0] >= gradientPos[gradientPos.length - 1]) {
								hasEndColor = gradientPos.length == 2 ? true : hasEndColor;

								int[] temp = gradientPos;
								gradientPos = new int[gradientPos.length];
								gradientPos[0] = 0;
								System.arraycopy(temp, 1, gradientPos, 1, temp.length - 2);
								gradientPos[gradientPos.length - 1] = temp[0];

								Color[] temp2 = gradientColors;
								gradientColors = new Color[gradientColors.length];
								gradientColors[0] = temp2[1];
								System.arraycopy(temp2, 1, gradientColors, 1, temp2.length - 2);
								gradientColors[gradientColors.length - 1] = temp2[0];

								int[] temp3 = tranv;
								tranv = new int[tranv.length];
								tranv[0] = temp3[1];
								System.arraycopy(temp3, 1, tranv, 1, temp3.length - 2);
								tranv[tranv.length - 1] = temp3[0];
							}
						}
					}
				}
			}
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

			int degree = 90;
			Element degreeElement = (Element) HtmlUtils.findChildNode(node, "lin");
			if (degreeElement != null) {
				// The angle is stored in 60000ths of a degree, so 5400000 gives 90. A missing ang
				// gives -1 / 60000, which integer division makes 0, so it is read as 0 degrees.
				// Without a lin element the default stays 90.
				degree = NumberParser.parseInt(degreeElement.attributeValue("ang"), -1) / 60000;
			}

			Element tile = (Element) HtmlUtils.findChildNode(node, "tileRect");

			// gradModel is 0 for one color, 1 for two and 2 for more.
			int gradModel = gradientColors.length > 2 ? 2 : (gradientColors.length == 2 ? 1 : 0);
			if (rawgradType != null) {
				if (rawgradType.equalsIgnoreCase("rect") || rawgradType.equalsIgnoreCase("circle")) {
					// All four edges zero, or all four set, gives gradtype 5. Only a mix of zero
					// and non-zero edges picks a corner.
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
				// Each bucket spans 45 degrees around a multiple of 45, for example 90 in [68,
				// 113). Values of 359 and above, and negative values, take the default below.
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

				// Each weight is the gap between neighbouring stops as a fraction of 100000. For
				// example, [0, 25000, 100000] gives [0.25, 0.75], so n stops give n - 1 weights.
				gradientWeight = new float[gradientPos.length - 1];
				for (int i = 0; i < gradientPos.length - 1; i++) {
					gradientWeight[i] = (gradientPos[i + 1] - gradientPos[i]) / (float) 100000;
				}
			}

			Color mixedColor = gradientColors[0];
			int mixedTranv;
			if (tranv != null) {
				// The mixed transparency is the last stop's. The first stop's value is passed only
				// in the two-stop case that moved the end color.
				mixedTranv = tranv[tranv.length - 1];
			} else {
				mixedTranv = -1;
			}

			return FillPaintKit.buildCompositeFill(attrLib, docId, -1, gradModel, fcidx, mixedColor, -1, lastIndex, endColor, 100, gradientColors, gradientWeight, (hasEndColor && tranv != null && tranv.length == 2 ? tranv[0] : mixedTranv), endTranv, gradtype, fillRgnType, rotWithShape);
		}

		if ("pattFill".equalsIgnoreCase(name)){
			String prstStyle = node.attributeValue("prst");
			int fillTranv = 0;
			Color fgColor = null;
			Element fgColorElement = (Element) HtmlUtils.findChildNode(node, "fgClr");
			if (fgColorElement != null) {
				context.getColorParser().parse(fgColorElement, lnClr, lnTranslucent);
				fgColor = context.getColorParser().getColor();
				fillTranv = context.getColorParser().getTransparency();
			}
			Color bgColor = null;
			Element bgColorIdx = (Element) HtmlUtils.findChildNode(node, "bgClr");
			if(bgColorIdx != null){
				context.getColorParser().parse(bgColorIdx, lnClr, lnTranslucent);
				bgColor = context.getColorParser().getColor();
			}
			// Without prst the pattern index is 0. Sheet mode looks the name up with
			// indexOfValidName, and other modes use indexInNameTable.
			return FillPaintKit.buildShadowFill(attrLib, docId, -1, prstStyle != null ? (context.sheetMode ? indexOfValidName(prstStyle) : indexInNameTable(prstStyle)) : 0, -1, fgColor, -1, bgColor, fillTranv);
		}

		if ("blipFill".equalsIgnoreCase(name)) {
			boolean rotWithShape = NumberParser.parseInt(node.attributeValue("rotWithShape"), 1) == 1;
			Element srcRect = (Element) HtmlUtils.findChildNode(node, "srcRect");
			boolean hasTile = HtmlUtils.findChildNode(node, "tile") != null;
			int crop = -1;
			Element strech = (Element) HtmlUtils.findChildNode(node, "stretch");
			if (strech != null) {
				Element fillRectEle = strech.element("fillRect");
				if (fillRectEle != null) {
					// Values are truncated to int, and -1 marks a missing edge. The division by
					// 1000 turns 25000 into 25.0.
					float left = (int) HtmlUtils.parseNumber(fillRectEle.attributeValue("l"), -1.0f);
					float top = (int) HtmlUtils.parseNumber(fillRectEle.attributeValue("t"), -1.0f);
					float right = (int) HtmlUtils.parseNumber(fillRectEle.attributeValue("r"), -1.0f);
					float bottom = (int) HtmlUtils.parseNumber(fillRectEle.attributeValue("b"), -1.0f);
					if (left != -1) {
						// The first setter that runs starts a new entry from -1, and each later
						// one updates the index it returns.
						crop = FillPaintKit.setFillFloatEpsilon(attrLib, docId, -1, left / 1000.0f);
					}
					if (top != -1) {
						crop = FillPaintKit.setFillFloatEta(attrLib, docId, crop, top / 1000.0f);
					}
					if (right != -1) {
						crop = FillPaintKit.setFillFloatZeta(attrLib, docId, crop, right / 1000.0f);
					}
					if (bottom != -1) {
						crop = FillPaintKit.setFillFloatDelta(attrLib, docId, crop, bottom / 1000.0f);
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
							if ("alphaModFix".equalsIgnoreCase(subelement.getName())) {
								int _tranv = NumberParser.parseInt(((Element) subelement).attributeValue("amt"), 0);
								// amt is opacity in 1000ths of a percent and becomes a
								// transparency percent, so 60000 gives 40. When several
								// alphaModFix children exist, the last one wins.
								tranv = (100000 - _tranv) / 1000;
							}
						}
					}
				}

				String rid = blipNode.attributeValue("embed");
				if (rid != null) {
					String imgName = resolveValue(context, rid, rels);
					if (hasTile) {
						int imageFill = FillPaintKit.setFileImageFill(attrLib, docId, -1, 32, mediaPath, imgName, rotWithShape, tranv);
						Color sc = ColorUtil.DEFAULT_COLOR;
						int effectFill = context.getEffectParser().apply(node, attrLib, docId, imageFill, lnClr, lnTranslucent);
						// A result from the effect parser replaces the plain image fill unless it
						// is -1.
						return attrLib.createDefaultPaint(docId, (effectFill != -1) ? effectFill : imageFill, -229, sc.getRGB());
					} else {
						int imageFill = FillPaintKit.setImageFill(attrLib, docId, crop, imgName, 3, rotWithShape, tranv);
						Color sc = ColorUtil.DEFAULT_COLOR;
						int effectFill = context.getEffectParser().apply(node, attrLib, docId, imageFill, lnClr, lnTranslucent);
						return attrLib.createDefaultPaint(docId, (effectFill != -1) ? effectFill : imageFill, -229, sc.getRGB());
					}
				}
			}
			// Without a blip or an embed id, only the crop entry is returned, or -1 when no
			// fillRect was set.
			return crop;
		}

		if ("gradientFill".equalsIgnoreCase(name)) {
			Color gradientColor[] = null;
			int gradientPos[] = null;

			List children = node.content();
			if (children != null) {
				int count = children.size();
				// The arrays are sized by all child nodes, not by stop count. Slots for non-stop
				// children stay 0 and null, and those slots count in gradientPos.length below.
				gradientPos = new int[count];
				gradientColor = new Color[count];
				for (int i = 0; i < count; i++) {
					Node subnode = (Node) children.get(i);
					if (subnode.getNodeType() == Node.ELEMENT_NODE) {
						if ("stop".equalsIgnoreCase(subnode.getName())) {
							Element stopElement = (Element) subnode;
							int _pos = NumberParser.parseInt(stopElement.attributeValue("position"), 0);
							gradientPos[i] = _pos;
							context.getColorParser().parse(stopElement, null, -1);
							gradientColor[i] = context.getColorParser().getColor();
						}
					}
				}
			}

			// A missing degree is -1 and is handled like 0.
			int degree = NumberParser.parseInt(node.attributeValue("degree"), -1);

			int gradtype;
			int fillRgnType;
			if (degree == 90) {
				gradtype = 0;
				// Three or more stops switch these directions to region type 2.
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
				float left = NumberParser.parseFloat(node.attributeValue("left"), 0.0F);
				float right = NumberParser.parseFloat(node.attributeValue("right"), 0.0F);
				float top = NumberParser.parseFloat(node.attributeValue("top"), 0.0F);
				float bottom = NumberParser.parseFloat(node.attributeValue("bottom"), 0.0F);
				if (typeName != null && typeName.equalsIgnoreCase("path")) {
					// Focus values are fractions. All at 0.5 is the centre, and the 0/1
					// combinations pick a corner.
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
			System.arraycopy(gradientColor, 0, polyColor, 0, 2);

			return FillPaintKit.buildCompositeFill(attrLib, docId, -1, 1, -1, polyColor[0], -1, -1, polyColor[1], 100, polyColor, null, 0, 0, gradtype, fillRgnType, true);

		}

		if ("noFill".equalsIgnoreCase(name)) {
			int fillState = 0;
			return FillPaintKit.setFlagInt(attrLib, docId, fillState, false);
		}

		if ("patternFill".equalsIgnoreCase(name)) {
			String prstStyle = node.attributeValue("patternType");
			// A missing patternType means no fill when opacity is requested. Otherwise it falls
			// through to a solid fill.
			if (prstStyle == null && withOpacity) {
				return FillPaintKit.setFlagInt(attrLib, docId, 0, false);
			}
			if (prstStyle != null && !prstStyle.equalsIgnoreCase("solid")) {
				if (prstStyle.equalsIgnoreCase("none")) {
					return FillPaintKit.setFlagInt(attrLib, docId, 0, false);
				}

				byte fillModel = getEncodingCode(prstStyle);
				context.getColorParser().parse(node, lnClr, lnTranslucent);

				Color fgColor = context.getColorParser().getColor();
				Color bgColor = context.getColorParser().getBackColor();
				// Missing pattern colors default to a black foreground on white.
				if (bgColor == null) {
					bgColor = Color.WHITE;
				}
				if (null == fgColor) {
					fgColor = Color.BLACK;
				}

				return FillPaintKit.buildShadowFill(attrLib, docId, -1, fillModel, -1, fgColor, -1, bgColor, 0);
			}
			// solid or missing pattern type: plain color fill
			context.getColorParser().parse(node, lnClr, lnTranslucent);
			Color fgColor = context.getColorParser().getColor();
			Color ecolor = null;
			// The solid color falls back from the foreground color to the back color, then to
			// white.
			if (fgColor == null) {
				if (context.getColorParser().getBackColor() == null) {
					ecolor = Color.WHITE;
				} else {
					ecolor = context.getColorParser().getBackColor();
				}
			} else {
				ecolor = fgColor;
			}
			return FillPaintKit.buildSolidFill(attrLib, docId, -1, false, -1, ecolor, context.getColorParser().getTransparency());
		}

		// Group fills give -1, like any unknown element name.
		if ("grpFill".equalsIgnoreCase(name)) {
			return -1;
		}
		return -1;
	}

}
