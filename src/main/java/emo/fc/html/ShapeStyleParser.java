/*
 * applyRunProperties is the entry point. It accepts only rPr, endParaRPr or defRPr and sends each
 * child to a fill handler (names ending in Fill), the line handler (ln) or the effect list. Fill
 * handlers write a fill type code: 0 no fill, 1 solid, 2 gradient, 3 picture, 4 pattern. The
 * gradient code is shared by text fill and outline, chosen by a target constant. Lengths are
 * converted from DrawingML EMUs to points (divide by 12700) and angles to degrees (divide by
 * 60000).
 */
package emo.fc.html;

import com.android.java.awt.Color;

import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.fc.image.Relationships;
import emo.fc.h.effect.AttributeValueMapper;
import emo.fc.h.effect.PresetPatternMapper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import orge.dom4j.Element;

/**
 * Turns DrawingML run-property children (fills, line, effects) into attributes on an
 * ESimpleAttributeSet. Transparency is read from context.getFrame() right after
 * context.parseColor, so those two calls must stay paired and in that order.
 */
public class ShapeStyleParser {
	
	/**
	 * Target passed to applyGradientFill that makes it write outline and line attributes instead
	 * of text fill ones.
	 */
	private static final int LINE_FILL_TARGET = 1;
	
	private static final int TEXT_FILL_TARGET = 0;
	
	/**
	 * Supplies color parsing and the frame whose transparency and scheme index each parsed color
	 * leaves behind.
	 */
	private TagRegistry context;
	
	private AttributeValueMapper converter;
	
	public ShapeStyleParser(TagRegistry context) {
		this.context = context;
		converter = new AttributeValueMapper();
	}
	
	/**
	 * Maps a cap name to a line cap code; an unknown or null name gives -1, which applyLine skips.
	 */
	private int parseCap(String val) {
		if ("rnd".equals(val)) {
			return 1;
		} else if ("sq".equals(val)) {
			return 0;
		} else if ("flat".equals(val)) {
			return 2;
		}
		return -1;
	}
	
	/**
	 * count is 1 for an outer shadow and 2 for an inner one. For shadow it starts at 2 and drops
	 * to 1 when any scale or skew is nonzero. Since an absent sx parses to 100000, giving 1.0, a
	 * shadow element almost always ends at 1. An inner shadow leaves scale and skew at 0 and
	 * writes no transform.
	 */
	private void readShadow(Element element, ESimpleAttributeSet set, boolean alt) {
		String name = element.getName();
		int count = 1;
		float thickness = 0;
		float sx = 0;
		float sy = 0;
		float kx = 0;
		float ky = 0;
		if ("outerShdw".equals(name)) {
			count = 1;
			String val = element.attributeValue("sx");
			// Scale is stored as a fraction of 100000, e.g. sx="50000" gives 0.5. Skew is divided
			// by 10000000, e.g. kx="600000" gives 0.06.
			sx = NumberUtil2.parseInt(val, 100000) / 100000f;
			val = element.attributeValue("sy");
			sy = NumberUtil2.parseInt(val, 100000) / 100000f;
			val = element.attributeValue("kx");
			kx = NumberUtil2.parseInt(val, 0) / 10000000f;
			val = element.attributeValue("ky");
			ky = NumberUtil2.parseInt(val, 0) / 10000000f;
			applyShadowTransform(set, sx, sy, kx, ky);
			// Thickness takes sx when positive, else sy; with both zero or negative it stays 0,
			// and applyShadowEffect then writes no thickness.
			if (sx > 0) {
				thickness = sx;
			} else if (sy > 0) {
				thickness = sy;
			}
			val = element.attributeValue("algn");
			CharAttrHelper.writeLevel(set, converter.getShadowAlignment(val));
		} else if ("innerShdw".equals(name)) {
			count = 2;
		} else if ("shadow".equals(name)) {
			count = 2;
			String val = element.attributeValue("sx");
			sx = NumberUtil2.parseInt(val, 100000) / 100000f;
			val = element.attributeValue("sy");
			sy = NumberUtil2.parseInt(val, 100000) / 100000f;
			val = element.attributeValue("kx");
			kx = NumberUtil2.parseInt(val, 0) / 10000000f;
			val = element.attributeValue("ky");
			ky = NumberUtil2.parseInt(val, 0) / 10000000f;
			applyShadowTransform(set, sx, sy, kx, ky);
			if (sx != 0 || sy != 0 || kx != 0 || ky != 0) {
				count = 1;
			}
			if (sx > 0) {
				thickness = sx;
			} else if (sy > 0) {
				thickness = sy;
			}
		}
		Color color = context.parseColor(element);
		float transparency = context.getFrame().getTransparency();
		float dir = 0;
		float dist = 0;
		float blurRadius = 0;
		// Absent attributes give 0, not -1, so applyShadowEffect still writes blur, direction and
		// distance as 0. For example, dir="5400000" gives 90 degrees and dist="38100" gives 3
		// points.
		blurRadius = NumberUtil2.parseInt(element.attributeValue("blurRad"), 0) / 12700.0f;
		dir = NumberUtil2.parseInt(element.attributeValue("dir"), 0) / 60000.0f;
		dist = NumberUtil2.parseInt(element.attributeValue("dist"), 0) / 12700.0f;
		// When alt is set the transparency is inverted, e.g. 30 becomes 70.
		applyShadowEffect(set, count, color, alt ? 100 - transparency : transparency, thickness, blurRadius, dir, dist);
	}
	
	/**
	 * Children run in document order, and an effect of the same kind writes the same attributes
	 * again, so the last one wins.
	 */
	private void applyEffects(Element parent, ESimpleAttributeSet set) {
		List<Element> items = parent.elements();
		if (items == null) {
			return;
		}
		for (int i = 0, size = items.size(); i < size; i++) {
			Element element = items.get(i);
			applyEffect(element, set);
		}
	}
	
	/**
	 * Any name ending in Shdw goes to readShadow; effects other than shadows, reflection and glow
	 * are ignored.
	 */
	private void applyEffect(Element element, ESimpleAttributeSet set) {
		String name = element.getName();
		if (name != null && name.endsWith("Shdw")) {
			readShadow(element, set, false);
		} else if ("reflection".equals(name)) {
			applyReflection(element, set);
		} else if ("glow".equals(name)) {
			applyGlow(element, set, false);
		}
	}
	
	/**
	 * Width is in EMUs, e.g. w="25400" gives 2.0 points. 9525 is the fallback given to the parser,
	 * which gives 0.75 points.
	 */
	private void applyLine(Element element, ESimpleAttributeSet set, STAttrStyleManager model) {
		String val = element.attributeValue("w");
		if (val != null) {
			FillPaintKit.setTextOutlineWidth(set, NumberUtil2.parseInt(val, 9525) / 12700.0f);
		}
		val = element.attributeValue("cmpd");
		if (val != null) {
			FillPaintKit.setLineCompound(set, converter.getCompoundType(val));
		}
		val = element.attributeValue("cap");
		if (val != null) {
			int cap = parseCap(val);
			if (cap != -1) {
				FillPaintKit.setLineCap(set, cap);
			}
		}
		// Every child element of ln goes through applyLineStyle, so dash, fill and join children
		// are each applied in turn.
		List<?> items = element.content();
		if (items != null && items.size() > 0) {
			for (Object item : items) {
				if (item == null || !(item instanceof Element)) {
					continue;
				}
				applyLineStyle((Element)item, set, model);
			}
		}
	}
	
	private void applyShapeProperty(Element element, STAttrStyleManager model, ESimpleAttributeSet set, Relationships rs) {
		String name = element.getName();
		if (name != null && name.endsWith("Fill")) {
			applyFill(element, name, model, set, rs);
		} else if ("ln".equals(name)) {
			applyLine(element, set, model);
		} else if ("effectLst".equals(name)) {
			applyEffects(element, set);
		}
	}
	
	/**
	 * Glow is stored in paragraph attribute slots: depth 1, tracking as the radius in points,
	 * background color as the glow color and progress as the transparency (inverted when
	 * normalizeProgress is set).
	 */
	private void applyGlow(Element element, ESimpleAttributeSet set, boolean normalizeProgress) {
		float rad = NumberUtil2.parseInt(element.attributeValue("rad"), 0) / 12700.0f;
		Color color = context.parseColor(element);
		int i = context.getFrame().getTransparency();
		ParagraphAttrHelper.writeDepth(set, 1);
		ParagraphAttrHelper.writeTracking(set, rad);
		ParagraphAttrHelper.writeBackgroundColor(set, color);
		ParagraphAttrHelper.writeProgress(set, normalizeProgress ? 100 - i : i);
	}
	
	/**
	 * stA is in thousandths of a percent, defaulting to 100000, which gives transparency 100 - 100
	 * = 0; stA="40000" gives 60. Values above 100000 go negative and fail the range check below,
	 * so no transparency is written.
	 */
	private void applyReflection(Element element, ESimpleAttributeSet set) {
		int transparency = NumberUtil2.parseInt(
				element.attributeValue("stA"), 100000);
		transparency = 100 - transparency / 1000;
		float blurRadius = NumberUtil2.parseInt(
				element.attributeValue("blurRad"), 0) / 12700.0f;
		float dist = NumberUtil2.parseInt(
				element.attributeValue("dist"), 0) / 12700.0f;
		// endPos defaults to 100000, which becomes 100 after the division below.
		float endPos = NumberUtil2.parseInt(
				element.attributeValue("endPos"), 100000);
		endPos /= 1000.0f;
		ParagraphAttrHelper.writeIndentEnd(set, 1);
		if (transparency >= 0 && transparency <= 100) {
			ParagraphAttrHelper.writeIndentStart(set, transparency); // transparency
		}
		ParagraphAttrHelper.writeZoom(set, endPos);
		ParagraphAttrHelper.writeStretch(set, blurRadius);
		ParagraphAttrHelper.writeSkew(set, dist);
	}
	
	/**
	 * The tile is read first so that hasTile can choose the picture layout once a blip target
	 * resolves; value is reused after the tile section.
	 */
	private void applyTileOrBlip(Element element, STAttrStyleManager model, ESimpleAttributeSet set, Relationships rs) {
		String value = null;
		boolean hasTile = false;
		// Tile
		Element tile = element.element("tile");
		Element blip = element.element("blip");
		if (tile != null) {
			hasTile = true;
			// -1 marks an absent attribute, and applyTileProperties skips those.
			float tx = HtmlUtils.parseNumber(tile.attributeValue("tx"), -1);
			float ty = HtmlUtils.parseNumber(tile.attributeValue("ty"), -1);
			float sx = HtmlUtils.parseNumber(tile.attributeValue("sx"), -1);
			float sy = HtmlUtils.parseNumber(tile.attributeValue("sy"), -1);
			String flip = tile.attributeValue("flip");
			value = tile.attributeValue("algn");
			applyTileProperties(set, tx, ty, sx, sy, flip);
			if (value != null) {
				int newValue = converter.getTileAlignment(value);
				if (newValue != -1) {
					FillPaintKit.setTextTileAlignment(set, newValue);
				}
			}
		}
		// resolved image path
		value = null;
		if (blip != null) {
			FillPaintKit.setTextPictureTransparency(set, converter.getBlipMode(blip));
			String embed = blip.attributeValue("embed");
			// The target is resolved against the part name: backslashes become slashes, and each
			// leading ../ drops one trailing segment. For example, base a/b/c with target
			// ../../img.png becomes base a and img.png, giving a/img.png.
			if (embed != null && rs != null) {
				value = rs.getTargetById(embed);
				if (value != null) {
					String basePath = rs.getPartName();
					if (basePath.indexOf(File.separatorChar) != -1) {
						basePath = basePath.replace(File.separatorChar, '/');
					}
					while (value.startsWith("../")) {
						value = value.substring(3);
						int sep = basePath.lastIndexOf('/');
						if (sep != -1) {
							basePath = basePath.substring(0, sep);
						}
					}
					value = basePath + "/" + value;
				}
			}
		}
		// The fill type and path are written only when a target was resolved. An unresolved blip
		// still sets the transparency from getBlipMode.
		if (value != null) {
			// Layout 3 is used without a tile and layout 1 with one.
			if (!hasTile) {
				FillPaintKit.setTextPictureLayout(set, 3);
			} else {
				FillPaintKit.setTextPictureLayout(set, 1); // Tile
			}
			FillPaintKit.setTextPicturePath(model, set, value);
			FillPaintKit.setTextFillType(set, 3); // BLIP
		}
	}
	
	/**
	 * width carries the join code passed to setLineJoin: round 0, bevel 1, miter 2, and every
	 * other child, including dash and fills, sets 0. Because applyLine runs all children, the last
	 * one decides: miter followed by prstDash ends at 0.
	 */
	private void applyLineStyle(Element element, ESimpleAttributeSet set, STAttrStyleManager model) {
		String name = element.getName();
		int width = 1;
		if ("prstDash".equals(name)) {
			FillPaintKit.setLineDash(set, converter.getDashType(element));
			width = 0;
		} else if ("solidFill".equals(name)) {
			Color color = context.parseColor(element);
			int transparency = context.getFrame().getTransparency();
			FillPaintKit.setTextOutlineStyle(set, 1); // Line Fill Model
			FillPaintKit.setTextOutlineColor(set, color);
			FillPaintKit.setLineAlpha(set, transparency);
			width = 0;
		} else if ("gradFill".equals(name)) {
			applyGradientFill(element, model, set, LINE_FILL_TARGET);
			width = 0;
		} else if ("round".equals(name)) {
			width = 0;
		} else if ("bevel".equals(name)) {
			width = 1;
		} else if ("miter".equals(name)) {
			width = 2;
		} else {
			width = 0;
		}
		FillPaintKit.setLineJoin(set, width);
	}
	
	private void applyPatternFill(Element element, ESimpleAttributeSet set) {
		String val = element.attributeValue("prst");
		Element temp = element.element("fgClr");
		Color color = null;
		if (temp != null) {
			color = context.parseColor(temp);
		}
		Color bgColor = null;
		temp = element.element("bgClr");
		if (temp != null) {
			bgColor = context.parseColor(temp);
		}
		// An absent prst gives preset 0. A name not found in the table gives a negative index, and
		// then no pattern type is written, although fill type 4 still is.
		int preset = val != null ? PresetPatternMapper.indexInNameTable(val) : 0;
		if (preset > -1) {
			FillPaintKit.setTextPatternType(set, preset);
		}
		if (color != null) {
			FillPaintKit.setTextPatternForeColor(set, color);
		}
		if (bgColor != null) {
			FillPaintKit.setTextPatternBackColor(set, bgColor);
		}
		FillPaintKit.setTextFillType(set, 4); // Pattern
	}
	
	private void applyFill(Element element, String name, STAttrStyleManager model, ESimpleAttributeSet set, Relationships rs) {
		if ("gradFill".equals(name)) {
			applyGradientFill(element, model, set, TEXT_FILL_TARGET);
		} else if ("solidFill".equals(name)) {
			// The scheme index is reset before parseColor so that the check below reflects only
			// this element. The solid fill is written only when it stays -1 or importMode is 1.
			context.getFrame().setSchemeColorIndex(-1);
			Color color = context.parseColor(element);
			if (context.getFrame().getSchemeIndex() == -1 || context.importMode == 1) {
				int transparency = context.getFrame().getTransparency();
				FillPaintKit.setTextFillType(set, 1); // Solid Fill Model
				FillPaintKit.setTextFillColor(set, color);
				FillPaintKit.setTextFillTransparency(set, transparency);
			}
		} else if ("blipFill".equals(name)) {
			applyTileOrBlip(element, model, set, rs);
		} else if ("pattFill".equals(name)) {
			applyPatternFill(element, set);
		} else if ("noFill".equals(name)) {
			FillPaintKit.setTextFillType(set, 0); // Transparent Fill
		}
	}
	
	/**
	 * ang is in 60000ths of a degree, e.g. "5400000" gives 90. An absent ang gives -1/60000, which
	 * is negative, so no angle is written, but alignVal casts to 0 and the variant lookup still
	 * runs with 0.
	 */
	private void applyGradientFill(Element element, STAttrStyleManager model, 
			ESimpleAttributeSet set, int type) {
		Element linear = element.element("lin"); // Linear Gradient Fill
		Element path = element.element("path"); //  Path Gradient Fill
		Element tileRect = element.element("tileRect");
		Element stops = element.element("gsLst");
		float spacing = -1;
		int alignment = -1;
		if (linear != null) {
			spacing = NumberUtil2.parseInt(
					linear.attributeValue("ang"), -1) / 60000.0f;
			int alignVal = (int)spacing;
			if (spacing >= 0) {
				if (type == TEXT_FILL_TARGET) {
					FillPaintKit.setTextGradientAngle(set, spacing);
				} else if (type == LINE_FILL_TARGET) {
					FillPaintKit.setLineGradientAngle(set, spacing);
				}
			}
			alignment = converter.getLinearGradientVariant(alignVal);
			if (alignment != -1) {
				if (type == TEXT_FILL_TARGET) {
					FillPaintKit.setTextGradientVariant(set, alignment);
				} else if (type == LINE_FILL_TARGET) {
					FillPaintKit.setLineGradientVariant(set, alignment);
				}
			}
		}
		IntList shades = new IntList();
		ArrayList<Color> colors = new ArrayList<Color>();
		IntList transparents = new IntList();
		IntList shifts = new IntList();
		if (stops != null) {
			// The context fills four parallel lists, one entry per gradient stop.
			context.collectGradientStops(stops, shades, colors, transparents, shifts);
		}
		int[] shades2 = null;
		if (shades.size() > 0) {
			shades2 = new int[shades.size()];
			shades2 = shades.toArray();
		}
		Color[] colors2 = null;
		if (colors.size() > 0) {
			colors2 = colors.toArray(new Color[colors.size()]);
		}
		float[] transparents2 = null;
		if (transparents.size() > 0) {
			transparents2 = new float[transparents.size()];
			for (int i = 0; i < transparents.size(); i++) {
				transparents2[i] = transparents.get(i);
			}
		}
		float[] shifts2 = null;
		if (shifts.size() > 0) {
			shifts2 = new float[shifts.size()];
			for (int i = 0; i < shifts.size(); i++) {
				shifts2[i] = shifts.get(i);
			}
		}
		// Stops are written only when positions and colors both exist. Positions are divided by
		// 1000, e.g. 50000 gives 50.0, and the transparency and flag arrays are passed null when
		// their lists are empty.
		if (shades2 != null && colors2 != null) {
			float[] shades3 = new float[shades2.length];
			for (int i = 0; i < shades2.length; i++) {
				shades3[i] = shades2[i] / 1000.0f;
			}
			int[] colors3 = new int[colors2.length];
			for (int i = 0; i < colors2.length; i++) {
				colors3[i] = colors2[i].getRGB();
			}
			if (type == TEXT_FILL_TARGET) {
				FillPaintKit.setTextFillStopColors(model, set, colors3);
				FillPaintKit.setTextFillStopTransparencies(model, set, transparents2);
				FillPaintKit.setTextFillStopPositions(model, set, shades3);
				FillPaintKit.setTextFillStopFlags(model, set, shifts2);
			} else if (type == LINE_FILL_TARGET) {
				FillPaintKit.setTextOutlineStopColors(model, set, colors3);
				FillPaintKit.setTextOutlineStopTransparencies(model, set, transparents2);
				FillPaintKit.setTextOutlineStopPositions(model, set, shades3);
				FillPaintKit.setTextOutlineStopFlags(model, set, shifts2);
			}
		}
		// fillType stays 0 when there is no path element; circle gives 1, rect 2 and shape 3.
		int fillType = 0;
		if (path != null) {
			String val = path.attributeValue("path");
			int l = 0, t = 0, r = 0, b = 0;
			Element fillToRect = path.element("fillToRect");
			if (fillToRect != null) {
				l = NumberUtil2.parseInt(fillToRect.attributeValue("l"), 0);
				t = NumberUtil2.parseInt(fillToRect.attributeValue("t"), 0);
				r = NumberUtil2.parseInt(fillToRect.attributeValue("r"), 0);
				b = NumberUtil2.parseInt(fillToRect.attributeValue("b"), 0);
			}
			if ("circle".equals(val)) {
				fillType = 1;
			} else if ("rect".equals(val)) {
				fillType = 2;
			} else if ("shape".equals(val)) {
				fillType = 3;
			}
			// tileRect overrides each side that it sets, and the fillToRect value is used as the
			// fallback.
			if (tileRect != null) {
				l = NumberUtil2.parseInt(tileRect.attributeValue("l"), l);
				t = NumberUtil2.parseInt(tileRect.attributeValue("t"), t);
				r = NumberUtil2.parseInt(tileRect.attributeValue("r"), r);
				b = NumberUtil2.parseInt(tileRect.attributeValue("b"), b);
			}
			// For circle and rect, the variant comes from the fill rectangle and defaults to 4.
			// For shape, any variant from lin is written again.
			if (fillType == 1 || fillType == 2) {
				alignment = converter.mapFillRect(l, t, r, b);
				if (alignment == -1) {
					alignment = 4; // default
				}
			}
			if (alignment != -1) {
				if (type == TEXT_FILL_TARGET) {
					FillPaintKit.setTextGradientVariant(set, alignment);
				} else if (type == LINE_FILL_TARGET) {
					FillPaintKit.setLineGradientVariant(set, alignment);
				}
			}
		}
		// The gradient fill or outline style is set even when no stops were found.
		if (type == TEXT_FILL_TARGET) {
			FillPaintKit.setTextFillType(set, 2); // Gradient Fill Model
			FillPaintKit.setTextGradientStyle(set, fillType);
		} else if (type == LINE_FILL_TARGET) {
			FillPaintKit.setTextOutlineStyle(set, 2); // Line Fill Model
			FillPaintKit.setLineGradientStyle(set, fillType);
		}
	}
	
	private void applyShadowTransform(ESimpleAttributeSet set, 
			float sx, float sy, float kx, float ky) {
		CharAttrHelper.writeOutlineWidth(set, sx); // sx
		CharAttrHelper.writeBorderWidth(set, sy); // sy
		CharAttrHelper.writeGlow(set, kx); // kx
		CharAttrHelper.writeBlur(set, ky); // ky
	}
	
	/**
	 * A -1 value means "not given" and is skipped. size is scaled by 100, e.g. 0.5 becomes 50, and
	 * dir and dist are rounded to whole numbers.
	 */
	private void applyShadowEffect(ESimpleAttributeSet set, int count,
		Color color, float transparency, float size, float blurRadius, 
		float dir, float dist) {
		
		CharAttrHelper.writeCount(set, count); // type
		if (color != null) {
			CharAttrHelper.writeColor(set, color);
		}
		if (transparency != -1) {
			CharAttrHelper.writeLeading(set, transparency); // transparency 
		}
		if (size > 0) {
			CharAttrHelper.writeThickness(set, size * 100); // size
		}
		if (dir != -1) {
			CharAttrHelper.writeOutline(set, Math.round(dir)); // dir
		}
		
		if (dist != -1) {
			CharAttrHelper.writeBaseline(set, Math.round(dist)); // dist
		}
		if (blurRadius != -1) {
			CharAttrHelper.writeShadow(set, blurRadius); // Blur Radius
		}
	}
	
	/**
	 * Offsets are converted from EMUs to points and scales are divided by 1000, e.g. sx="100000"
	 * gives 100. Flip none, x, y and xy map to 0 to 3, and an unknown flip is ignored.
	 */
	private void applyTileProperties(ESimpleAttributeSet set, float tx,
			float ty, float sx, float sy, String flip) {
		
		if (tx != -1) {
			FillPaintKit.setTextTileOffsetX(set, tx / 12700.0f);
		}
		if (ty != -1) {
			FillPaintKit.setTextTileOffsetY(set, ty / 12700.0f);
		}
		if (sx != -1) {
			FillPaintKit.setTextTileScaleX(set, sx / 1000.0f);
		}
		if (sy != -1) {
			FillPaintKit.setTextTileScaleY(set, sy / 1000.0f);
		}
		if (flip != null) {
			int fv = -1;
			if ("none".equals(flip)) {
				fv = 0;
			} else if ("x".equals(flip)) {
				fv = 1;
			} else if ("y".equals(flip)) {
				fv = 2;
			} else if ("xy".equals(flip)) {
				fv = 3;
			}
			if (fv != -1) {
				FillPaintKit.setTextTileFlip(set, fv);
			}
		}
	}
	
	/**
	 * After release the converter is null, so this parser should not be used again.
	 */
	public void release() {
		converter = null;
	}
	
	/**
	 * Other element names are ignored. Any exception is swallowed, so attributes written before a
	 * failing child stay and the remaining children are skipped.
	 */
	public void applyRunProperties(Element element, STAttrStyleManager model, ESimpleAttributeSet set, Relationships rs) {
		if (set == null || element == null) {
			return;
		}
		try {
			String name = element.getName();
			if ("rPr".equals(name) ||
			"endParaRPr".equals(name) ||
			"defRPr".equals(name)) {
				List<?> items = element.elements();
				if (items != null && items.size() > 0) {
					for (Object item : items) {
						if (item == null ) {
							continue;
						}
						applyShapeProperty((Element)item, model, set, rs);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
