package emo.fc.html;

import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import emo.commonobj.Picture;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.number.NumberUtil2;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.image.ColorResolver;
import emo.fc.image.Relationships;
import emo.fc.image.EffectSettings;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeUtils;
import emo.commonkit.BitFlags;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.ShapePresets;
import emo.graphics.wordart.WordArt;
import app.editor.ShapeObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class TagRegistry {
	protected ArrayList<Element> elements;
	
	protected ArrayList<ShapeObject> shapes;

	protected ArrayList<Boolean> shapeFlags;

	/**
	 * Stays null until the first id is registered.
	 */
	protected HashMap<String, ShapeObject> shapesById;

	/**
	 * Keyed by the name of the next text box; the value is the shape that links to it.
	 */
	protected Hashtable<String, ShapeObject> nextTextBoxes;

	protected Hashtable<Integer, String> shapeNames;
	
	public byte sourceType;

	private ShapeObject currentShape;

	protected float scale;

	protected IntObjectMap document2;
	protected ArrayList<Integer> indexes;

	private WStyleSheet styleSheet;
	
	private HashMap<String, Element> elementsById;

	private int divMode;
	private Color[] colors;

	private float[] values;

	private ColorResolver dataHandler;

	private SharedAttrLib attLib;

	private EffectSettings cache;

	/**
	 * Writes text-box attributes for currentShape, which must be set first. With useDefaults, the
	 * anchor, direction and (outside sourceType 1) insets start from the inherited attributes
	 * instead of 0.
	 */
	private void applyTextBoxStyle(Element element, boolean useDefaults) {
		int i;
		float left, top, right, bottom;
		String str;
		String str10;
		String str8;
		String layoutFlowAlt;

		String name = this.shapeNames.get(this.currentShape.getObjectID());
		SharedAttrLib lib = this.currentShape.getShareAttLib();
		int style = this.currentShape.getTextAttRow();
		int textAttr = this.currentShape.getTextAttLib();
		int textBoxAttr = lib.createBuffer(5);

		String property = element.attributeValue("STYLE", true);
		if (property != null) {
			AttributeSet attrs = this.styleSheet.getDeclaration(property);
			if (this.sourceType == 1) {
				property = (String) attrs.getAttribute("direction");
				if ("RTL".equalsIgnoreCase(property))
					lib.setInt(textBoxAttr, -256, 1);
				else
					lib.setInt(textBoxAttr, -256, 0);
			}
			str10 = (String) attrs.getAttribute("mso-fit-shape-to-text");
			layoutFlowAlt = (String) attrs.getAttribute("mso-layout-flow-alt");
			str = (String) attrs.getAttribute("layout-flow");
			property = (String) attrs.getAttribute("mso-next-textbox");
			// The first character of the value is dropped, so "#box2" becomes "box2". A box that
			// names itself is not linked.
			if (property != null && name != null) {
				String str1 = property.substring(1);
				if (!name.equalsIgnoreCase(str1))
					this.nextTextBoxes.put(str1, this.currentShape);
			}
			property = (String) attrs.getAttribute("v-text-anchor");
			// With useDefaults the inherited anchor is the starting value, so an unrecognised
			// anchor keeps it. Baseline variants map to the same codes as their plain forms.
			i = useDefaults ? TextAttrUtil.getVerticalAnchor(lib, style, textAttr) : 0;
			if (property != null) {
				if ("top".equalsIgnoreCase(property)) {
					i = 0;
				} else if ("middle".equalsIgnoreCase(property)) {
					i = 1;
				} else if ("bottom".equalsIgnoreCase(property)) {
					i = 2;
				} else if ("top-center".equalsIgnoreCase(property)) {
					i = 3;
				} else if ("middle-center".equalsIgnoreCase(property)) {
					i = 4;
				} else if ("bottom-center".equalsIgnoreCase(property)) {
					i = 5;
				} else if ("top-baseline".equalsIgnoreCase(property)) {
					i = 0;
				} else if ("bottom-baseline".equalsIgnoreCase(property)) {
					i = 2;
				} else if ("top-center-baseline".equalsIgnoreCase(property)) {
					i = 3;
				} else if ("bottom-center-baseline".equalsIgnoreCase(property)) {
					i = 5;
				}
			}
			// The parsed anchor is stored only when the inherited anchor is 0.
			if (TextAttrUtil.getVerticalAnchor(lib, style, textAttr) == 0)
				lib.setInt(textBoxAttr, -423, i);
			// -1 means no rotation was given, so -255 stays unset unless mso-rotate is 0, 90, 180
			// or 270.
			i = -1;
			property = (String) attrs.getAttribute("mso-rotate");
			if ("90".equalsIgnoreCase(property)) {
				i = 1;
			} else if ("180".equalsIgnoreCase(property)) {
				i = 2;
			} else if ("270".equalsIgnoreCase(property)) {
				i = 3;
			} else if ("0".equalsIgnoreCase(property)) {
				i = 0;
			}
			if (i != -1)
				lib.setInt(textBoxAttr, -255, i);
		} else {
			layoutFlowAlt = str = str10 = null;
		}
		// Only "t" enables fit-to-text, and the current width and height are recorded first.
		if ("t".equalsIgnoreCase(str10)) {
			lib.setInt(textBoxAttr, -430, 1);
			this.currentShape.setWidthFit(this.currentShape.getWidth());
			this.currentShape.setHeightBeforeFit(this.currentShape.getHeight());
		} else {
			lib.setInt(textBoxAttr, -430, 0);
		}
		// -362 is always written. Unrecognised layout-flow values keep the inherited direction
		// with useDefaults, or 0 otherwise.
		i = useDefaults ? TextAttrUtil.getTextDirection(lib, style, textAttr) : 0;
		if (layoutFlowAlt != null || str != null) {
			if ("vertical".equalsIgnoreCase(str)) {
				if ("top-to-bottom".equalsIgnoreCase(layoutFlowAlt)) {
					i = 5;
				} else if ("bottom-to-top".equalsIgnoreCase(layoutFlowAlt)) {
					i = 2;
				} else {
					i = 3;
				}
			} else if ("vertical-ideographic".equalsIgnoreCase(str)) {
				i = 1;
			} else if ("horizontal-ideographic".equalsIgnoreCase(str)) {
				i = 4;
			}
		}
		lib.setInt(textBoxAttr, -362, i);
		// This is written after the STYLE direction, so it overrides it for every source type. An
		// unrecognised value is treated as "ltr".
		property = element.attributeValue("direction", true);
		if (property != null) {
			if ("ltr".equalsIgnoreCase(property)) {
				i = 1;
			} else if ("rtl".equalsIgnoreCase(property)) {
				i = 2;
			} else if ("context".equalsIgnoreCase(property)) {
				i = 0;
			} else {
				i = 1;
			}
			lib.setInt(textBoxAttr, -256, i);
		}
		// From here str holds the inset attribute, not layout-flow, so the later str != null test
		// means an inset was given.
		str = element.attributeValue("inset", true);
		if (str != null) {
			// Missing, empty or single-space entries fall back to 7.2 for left/right and 3.6 for
			// top/bottom. For example, "5pt,,5pt" parses left and right and keeps top and bottom
			// at 3.6.
			String[] array = HtmlUtils.splitChar(str, ',', ' ');
			int len = array.length;
			if (array[0].length() > 0 && !" ".equalsIgnoreCase(array[0]))
				left = HtmlUtils.parseCssLength(array[0]);
			else
				left = 7.2F;
			if (len > 1 && array[1].length() > 0 && !" ".equalsIgnoreCase(array[1]))
				top = HtmlUtils.parseCssLength(array[1]);
			else
				top = 3.6F;
			if (len > 2 && array[2].length() > 0 && !" ".equalsIgnoreCase(array[2]))
				right = HtmlUtils.parseCssLength(array[2]);
			else
				right = 7.2F;
			if (len > 3 && array[3].length() > 0 && !" ".equalsIgnoreCase(array[3]))
				bottom = HtmlUtils.parseCssLength(array[3]);
			else
				bottom = 3.6F;
		} else {
			left = 7.2F;
			right = 7.2F;
			top = 3.6F;
			bottom = 3.6F;
		}

		if (this.sourceType == 1) {
			Element ele = element.getParent();
			// With insetmode "auto" on the parent, all four insets are written as 0 and the parsed
			// values are ignored. Without an inset attribute, no inset is written.
			if ("auto".equalsIgnoreCase(ele.attributeValue("insetmode", true))) {
				lib.setInt(textBoxAttr, -426, 0);
				lib.setInt(textBoxAttr, -425, 0);
				lib.setInt(textBoxAttr, -428, 0);
				lib.setInt(textBoxAttr, -427, 0);
			} else if (str != null) {
				if (left < 0.0F)
					left = 0.0F;
				if (right < 0.0F)
					right = 0.0F;
				if (bottom < 0.0F)
					bottom = 0.0F;
				if (top < 0.0F)
					top = 0.0F;
				lib.setFloat(textBoxAttr, -426, top);
				lib.setFloat(textBoxAttr, -425, bottom);
				lib.setFloat(textBoxAttr, -428, left);
				lib.setFloat(textBoxAttr, -427, right);
			}
			int horizontal = 0;
			int vertical = 0;
			Node node = HtmlUtils.findChildNode(ele, "ClientData");
			List dataList;
			Element data;
			if (node != null && node.getNodeType() == 1 && (dataList = ((Element) node).content()) != null) {
				for (int j = 0, size = dataList.size(); j < size; j++) {
					if (((Node) dataList.get(j)).getNodeType() == 1) {
						data = (Element) dataList.get(j);
						String str11 = data.getName();
						if ("TextHAlign".equalsIgnoreCase(str11)) {
							if ("Left".equalsIgnoreCase((str8 = data.getText())))
								horizontal = 0;
							else if ("Center".equalsIgnoreCase(str8))
								horizontal = 1;
							else if ("Right".equalsIgnoreCase(str8))
								horizontal = 2;
							else if ("Justify".equalsIgnoreCase(str8))
								horizontal = 3;
							else if ("Distributed".equalsIgnoreCase(str8))
								horizontal = 4;
						} else if ("TextVAlign".equalsIgnoreCase(str11)) {
							if ("Top".equalsIgnoreCase((str8 = data.getText())))
								vertical = 0;
							else if ("Center".equalsIgnoreCase(str8))
								vertical = 1;
							else if ("Bottom".equalsIgnoreCase(str8))
								vertical = 2;
							else if ("Justify".equalsIgnoreCase(str8))
								vertical = 3;
							else if ("Distributed".equalsIgnoreCase(str8))
								vertical = 4;
						}
					}
				}
			}
			lib.setInt(textBoxAttr, -259, horizontal);
			lib.setInt(textBoxAttr, -258, vertical);
			// vertical is always 0 to 4 here, and Distributed (4) does not update the anchor.
			if (vertical >= 0 && vertical <= 3) {
				lib.setInt(textBoxAttr, -423, vertical);
				if (this.sourceType == 2)
					lib.setInt(textBoxAttr, -424, 1);
			}
		} else {
			if (useDefaults) {
				if (top == 7.2F)
					top = TextAttrUtil.getTopInset(lib, style, textAttr);
				if (bottom == 7.2F)
					bottom = TextAttrUtil.getBottomInset(lib, style, textAttr);
				if (left == 3.6F)
					left = TextAttrUtil.getLeftInset(lib, style, textAttr);
				if (right == 3.6F)
					right = TextAttrUtil.getRightInset(lib, style, textAttr);
			}
			if (left < 0.0F)
				left = 0.0F;
			if (right < 0.0F)
				right = 0.0F;
			if (bottom < 0.0F)
				bottom = 0.0F;
			if (top < 0.0F)
				top = 0.0F;
			lib.setFloat(textBoxAttr, -426, top);
			lib.setFloat(textBoxAttr, -425, bottom);
			lib.setFloat(textBoxAttr, -428, left);
			lib.setFloat(textBoxAttr, -427, right);
		}
		// The element's own mso-rotate is applied after the one from STYLE and overrides it.
		str8 = element.attributeValue("mso-rotate", true);
		i = -1;
		if ("90".equalsIgnoreCase(str8)) {
			i = 1;
		} else if ("180".equalsIgnoreCase(str8)) {
			i = 2;
		} else if ("270".equalsIgnoreCase(str8)) {
			i = 3;
		} else if ("0".equalsIgnoreCase(str8)) {
			i = 0;
		}
		if (i != -1)
			lib.setInt(textBoxAttr, -255, i);
		// Everything above goes into one buffer and is committed once. The returned row must be
		// stored on the shape.
		style = lib.commit(textBoxAttr, style, textAttr);
		this.currentShape.setTextAttLib(style);
		if (this.sourceType == 3) {
			if (!this.findDivElement(element)) {
				str8 = element.getParent().attributeValue("id", true);
				if (HtmlUtils.isNotEmpty(str8)) {
					// The map is created on first use, and a later shape with the same id replaces
					// the earlier one.
					if (this.shapesById == null)
						this.shapesById = new HashMap<String, ShapeObject>();
					this.shapesById.put(str8, this.currentShape);
				}
			}
		} else if (this.sourceType == 1) {
			// Only direct DIV children are applied as the text body.
			List<Node> list = element.content();
			if (list != null) {
				for (int j = 0, size = list.size(); j < size; j++) {
					Node node = list.get(j);
					if ("DIV".equalsIgnoreCase(node.getName()))
						this.applyTextBody((Element) node, this.currentShape);
				}
			}
		}
	}

	private void applyBlipFill(Element element, Relationships relationship) {
		Element shapePropElement;
		if (element == null)
			shapePropElement = null;
		else
			shapePropElement = element.element("blipFill");
		if (shapePropElement != null) {
			Element eleBlip = shapePropElement.element("blip");
			if (eleBlip != null) {
				String embedId = eleBlip.attributeValue("embed");
				if (embedId != null && relationship != null) {
					String link = relationship.getTargetById(embedId);
					if (link != null) {
						String partName = relationship.getPartName();
						if (partName.indexOf(File.separatorChar) != -1)
							partName = partName.replace(File.separatorChar, '/');
						// Each leading "../" drops one trailing segment from partName, so "a/b"
						// with "../m/x.png" gives "a/m/x.png". When no '/' is left, partName stays
						// unchanged.
						while (link.startsWith("../")) {
							link = link.substring(3);
							int index = partName.lastIndexOf('/');
							if (index != -1)
								partName = partName.substring(0, index);
						}
						partName = partName + "/" + link;
						if (FcShapeLayout.isExistingFile(partName)) {
							Picture picture = (Picture) this.currentShape.getDataByPointer();
							picture.setImagePath(partName);
							Element eleSrcRect = shapePropElement.element("srcRect");
							if (eleSrcRect != null) {
								// srcRect values are thousandths of a percent, so 25000 becomes
								// 25.0. Missing or unparsable sides count as 0.
								float left = NumberUtil2.parseInt(eleSrcRect.attributeValue("l"), 0) / 1000.0f;
								float top = NumberUtil2.parseInt(eleSrcRect.attributeValue("t"), 0) / 1000.0f;
								float right = NumberUtil2.parseInt(eleSrcRect.attributeValue("r"), 0) / 1000.0f;
								float bottom = NumberUtil2.parseInt(eleSrcRect.attributeValue("b"), 0) / 1000.0f;
								// Left/right and top/bottom are separate pairs. A pair is applied
								// only when one side is nonzero, both sides are below 100 and
								// their sum is below 100; otherwise that pair of crops is left
								// untouched.
								if (left != 0f || right != 0f) {
									if (left < 100f && right < 100f) {
										if (left + right < 100f) {
											picture.setCropLeft(left);
											picture.setCropRight(right);
										}
									}
								}
								if (top != 0f || bottom != 0f) {
									if (top < 100f && bottom < 100f) {
										if (top + bottom < 100f) {
											picture.setCropTop(top);
											picture.setCropBottom(bottom);
										}
									}
								}
							}
							// Effects are parsed from the blip first, then applied to the picture.
							parsePictureEffects(eleBlip);
							applyPictureEffects(picture);
						}
					}
				}
			}
		}
	}

	private void applyWordArtStyle(Element element) {
		String text = element.attributeValue("string", true);
		if (text == null)
			text = "";

		// Collapse each CR LF pair into a single line feed
		String temp = "";
		int lineStartIndex = 0;
		int index = text.indexOf('\r', lineStartIndex);
		int newLine = text.indexOf('\n', lineStartIndex);
		// The loop runs only while the next '\r' is directly followed by '\n'. A lone '\r', or a
		// '\n' that comes before the first '\r', stops it, and the rest of the text is kept as it
		// is.
		while (index >= 0 && newLine == index + 1) {
			lineStartIndex = index;
			temp = temp + text.substring(0, lineStartIndex);
			// The kept tail starts with the '\n', so later searches begin at index 1 to skip it.
			// For "a\r\nb\r\nc", temp becomes "a", then "a\nb", and the result is "a\nb\nc".
			text = text.substring(newLine);
			index = text.indexOf('\r', 1);
			newLine = text.indexOf('\n', 1);
		}
		if (temp.length() != 0) {
			temp = temp.concat(text);
			text = temp;
		}
		if (text.length() == 0)
			text = "";

		WordArt wordArt = (WordArt) this.currentShape.getShapeByPointer();
		wordArt.setText(text);
		String style = element.attributeValue("style", true);
		if (style != null) {
			AttributeSet attrs = this.styleSheet.getDeclaration(style);
			if(attrs != null){
				String alignValue = (String) attrs.getAttribute("v-text-align");
				int align = BitFlags.indexOf(SlideConstants.justifyAlignNames, alignValue);
				String value = (String) attrs.getAttribute("v-rotate-letters");
				boolean rotateLetters = BitFlags.parseBoolean(value, false);
				value = (String) attrs.getAttribute("v-same-letter-heights");
				boolean sameLetterHeights = BitFlags.parseBoolean(value, false);
				value = (String) attrs.getAttribute("v-text-spacing");
				float pitch = NumberUtil2.parseFloat(value, 1f);
				// Spacing above 5 is taken as a raw integer and converted with ShapeUtils.toPitch.
				// Values up to 5 are used directly, with 1 as the fallback.
				if (pitch > 5f)
					pitch = ShapeUtils.toPitch((int) pitch);
				value = (String) attrs.getAttribute("v-text-kern");
				boolean kern = BitFlags.parseBoolean(value, true);
				String fontName = (String) attrs.getAttribute("font-family");
				// An empty font-family falls back to the theme default font.
				if (fontName.length() == 0)
					fontName = Theme.defaultFontName;
				value = (String) attrs.getAttribute("font-size");
				int fontSize = (int) HtmlUtils.parseCssLengthOr(value, 36f);
				// For sourceType 3, a size of 1 is replaced by 110.
				if (fontSize == 1 && this.sourceType == 3) {
					fontSize = 110;
				}
				String fontWeight = (String) attrs.getAttribute("font-weight");
				boolean bold = false;
				// Only "bold" and "700" count as bold; other numeric weights do not.
				if ("bold".equalsIgnoreCase(fontWeight) || "700".equalsIgnoreCase(fontWeight)) {
					bold = true;
				}
				String fontStyle = (String) attrs.getAttribute("font-style");
				boolean italic = false;
				if ("oblique".equalsIgnoreCase(fontStyle) || "italic".equalsIgnoreCase(fontStyle)) {
					italic = true;
				}
				wordArt.setFontSize(fontSize);
				wordArt.setFontIsBold(bold);
				wordArt.setFontIsItalic(italic);
				wordArt.setAsianFontName(fontName);
				wordArt.setLatinFontName(fontName);
				wordArt.setWordArtAlign(ShapeUtils.toWordArtAlign(align));
				wordArt.setWordArtIsErect(rotateLetters);
				wordArt.setWordArtIsEvenHigh(sameLetterHeights);
				wordArt.setWordArtIsFKern(kern);
				wordArt.setWordArtPitch(pitch);
			}
		}
	}

	/**
	 * The fill settings are exclusive, in this order: default fill, then fill amount, then color.
	 * Each put returns a new attribute row, and the next put must chain from it.
	 */
	private int computeFillColor(int shapeAttRow, int objAttLib) {
		int shareAttLib;
		if (this.cache.defaultFill) {
			shareAttLib = this.attLib.putIntAttr(shapeAttRow, objAttLib, -438, 1);
		} else if (this.cache.fillAmount != -1) {
			objAttLib = this.attLib.putIntAttr(shapeAttRow, objAttLib, -438, 2);
			// fillAmount is divided by 100000, so 50000 becomes 0.5.
			shareAttLib = this.attLib.putFloatAttr(shapeAttRow, objAttLib, -606, this.cache.fillAmount / 100000.0F);
		} else if (this.cache.color != null) {
			int start = this.attLib.putIntAttr(shapeAttRow, objAttLib, -608, this.cache.color.getRGB());
			shareAttLib = this.attLib.putIntAttr(shapeAttRow, start, -607, this.cache.colorIndex);
		} else {
			shareAttLib = objAttLib;
		}
		if (this.cache.brightness != null) {
			// Brightness and contrast are also divided by 100000, so "-25000" gives -0.25, and are
			// ignored outside -1 to 1. They apply on top of whichever fill branch ran.
			float value = NumberUtil2.parseInt(this.cache.brightness, 0) / 100000.0F;
			if (value >= -1f && value <= 1f) {
				shareAttLib = this.attLib.putFloatAttr(shapeAttRow, shareAttLib, -437, value);
			}
		}
		if (this.cache.contrast != null) {
			float value = NumberUtil2.parseInt(this.cache.contrast, 0) / 100000.0F;
			if (value >= -1f && value <= 1f) {
				shareAttLib = this.attLib.putFloatAttr(shapeAttRow, shareAttLib, -436, value);
			}
		}
		return shareAttLib;
	}
	
	/**
	 * Only idx 1 to 3 adds a shadow; any other, missing or unparsable idx leaves the object
	 * unchanged. 2 and 3 share one setting, which differs from 1 only in blur and preset.
	 */
	private void applyShadow(Element element, SolidObject solidObject) {
		int shadowIndex = NumberUtil2.parseInt(element.attributeValue("idx"), 0);
		if (shadowIndex >= 1 && shadowIndex <= 3) {
			int shadowAttRow;
			int presetStyle;
			int attLib;
			int style;
			if (shadowIndex == 1) {
				attLib = solidObject.getShadowAttRow();
				style = solidObject.getShadowAttLib();
				// Each setter returns a new row that the next call must use, and only the final
				// row is stored.
				presetStyle = CharAttrHelper.setShadowScaleX(this.attLib, attLib, style, 1.0F);
				presetStyle = CharAttrHelper.setShadowScaleY(this.attLib, attLib, presetStyle, 1.0F);
				presetStyle = CharAttrHelper.setShadowSkewX(this.attLib, attLib, presetStyle, 0.0F);
				presetStyle = CharAttrHelper.setShadowSkewY(this.attLib, attLib, presetStyle, 0.0F);
				presetStyle = CharAttrHelper.setShadowAlignment(this.attLib, attLib, presetStyle, 7);
				presetStyle = CharAttrHelper.setShadowDistance(this.attLib, attLib, presetStyle, 3.1496062F);
				presetStyle = CharAttrHelper.setShadowDirection(this.attLib, attLib, presetStyle, 90.0F);
				presetStyle = CharAttrHelper.setShadowBlur(this.attLib, attLib, presetStyle, 1.5748031F);
				presetStyle = CharAttrHelper.setShadowTransparency(this.attLib, attLib, presetStyle, -1);
				presetStyle = CharAttrHelper.setShadowColor(this.attLib, attLib, presetStyle, Color.BLACK);
				presetStyle = CharAttrHelper.setShadowType(this.attLib, attLib, presetStyle, ShapePresets.getShadowPreset(62));
				shadowAttRow = CharAttrHelper.setShadowVisible(this.attLib, attLib, presetStyle, 1);
				
				solidObject.setShadowAttLib(shadowAttRow);
			} else {
				attLib = solidObject.getShadowAttRow();
				style = solidObject.getShadowAttLib();
				presetStyle = CharAttrHelper.setShadowScaleX(this.attLib, attLib, style, 1.0F);
				presetStyle = CharAttrHelper.setShadowScaleY(this.attLib, attLib, presetStyle, 1.0F);
				presetStyle = CharAttrHelper.setShadowSkewX(this.attLib, attLib, presetStyle, 0.0F);
				presetStyle = CharAttrHelper.setShadowSkewY(this.attLib, attLib, presetStyle, 0.0F);
				presetStyle = CharAttrHelper.setShadowAlignment(this.attLib, attLib, presetStyle, 7);
				presetStyle = CharAttrHelper.setShadowDistance(this.attLib, attLib, presetStyle, 3.1496062F);
				presetStyle = CharAttrHelper.setShadowDirection(this.attLib, attLib, presetStyle, 90.0F);
				presetStyle = CharAttrHelper.setShadowBlur(this.attLib, attLib, presetStyle, 1.8110236F);
				presetStyle = CharAttrHelper.setShadowTransparency(this.attLib, attLib, presetStyle, -1);
				presetStyle = CharAttrHelper.setShadowColor(this.attLib, attLib, presetStyle, Color.BLACK);
				presetStyle = CharAttrHelper.setShadowType(this.attLib, attLib, presetStyle, ShapePresets.getShadowPreset(65));
				shadowAttRow = CharAttrHelper.setShadowVisible(this.attLib, attLib, presetStyle, 1);
				
				solidObject.setShadowAttLib(shadowAttRow);
			}
		}
	}
}
