/*
 * Translates a text run's stored attributes (outline, fill, glow, shadow, reflection) into child
 * XML elements under a run-properties element. Each value is read through the attribute helper
 * classes, mapped where needed by AttributeValueMapper, and written by a DrawingEffectWriter bound
 * to the same file-writer context. Two public entry points share the private helpers and differ in
 * a useAlt/isAlt flag. applyRunProperties writes the plain form, in the order outline, fill,
 * effects. applyEndRunProperties writes the alternate form, in the order effects, outline, wrapped
 * fill, and skips the picture and pattern fills.
 */
package emo.fc.h.effect;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet2;

import emo.commonkit.FillPaintKit;
import emo.fc.image.AbstractFileWriter;
import emo.fc.image.BorderTypes;
import emo.fc.image.Relationships;
import emo.frame.shape.ShapeImageWriter;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.simpletext.model.STAttrStyleManager;

import java.io.File;

import orge.dom4j.Element;

public class RunEffectWriter {
	// Gradient source: the text fill or the text outline.
	public static int gradientFillType;
	/**
	 * Selects the outline stop and angle readers in applyGradient; gradientFillType keeps the
	 * default 0 and selects the fill readers, and if the two were ever equal the fill branch would
	 * win.
	 */
	public static int lineGradientType = 1;
	/**
	 * Supplies the app type and the property object that registers image relationships; release()
	 * clears it, and applyGradient then returns early.
	 */
	private AbstractFileWriter context;
	private AttributeValueMapper valueMapper;
	private DrawingEffectWriter writer;

	/**
	 * Builds one mapper and one effect writer per instance, both tied to the given context.
	 */
	public RunEffectWriter(AbstractFileWriter context) {
		this.context = context;
		valueMapper = new AttributeValueMapper();
		writer = new DrawingEffectWriter(context);
	}

	/**
	 * In the plain form only types 1 and 2 have names, so any other type yields null and
	 * applyShadow writes nothing; the alternate form uses "shadow" for every type it is given.
	 */
	private String shadowElementName(int shadowType, boolean useAlt) {
		if (!useAlt) {
			if (shadowType == 2)
				return "innerShdw";
			if (shadowType == 1) {
				return "outerShdw";
			}

			return null;
		}
		return "shadow";
	}

	/**
	 * Returns false and writes nothing when no shadow (type not positive), reflection or glow is
	 * set; both callers ignore the result. In the plain form the effects go into a new effectList
	 * container, while the alternate form attaches them straight to the parent.
	 */
	private boolean applyEffects(Element parent, STAttrStyleManager sattrManager, AttributeSet2 attrSet,
		boolean useAlt) {
		int shadowType = CharAttrHelper.readCount(sattrManager, attrSet);
		int reflectFlag = ParagraphAttrHelper.readIndentEnd(sattrManager, attrSet);
		int glowFlag = ParagraphAttrHelper.readDepth(sattrManager, attrSet);
		if ((shadowType <= 0) && (reflectFlag == 0) && (glowFlag == 0))
			return false;
		if (!useAlt)
			parent = writer.addEffectList(parent);
		if (glowFlag != 0) {
			applyGlow(parent, sattrManager, attrSet, useAlt);
		}
		if (shadowType > 0) {
			applyShadow(parent, sattrManager, attrSet, shadowType, useAlt);
		}
		if (reflectFlag != 0)
			applyReflection(parent, sattrManager, attrSet, useAlt);
		return true;
	}

	/**
	 * Fill type 1 writes a solid colour, 2 a gradient from the text-fill stops, 0 an explicit
	 * no-fill. Types 3 (picture) and 4 (pattern) are written only in the plain form, and any other
	 * value, such as -1, adds nothing.
	 */
	private void applyFill(Element parent, STAttrStyleManager sattrManager, AttributeSet2 attrSet, Relationships rels,
		boolean useAlt) {
		int fillType = FillPaintKit.getTextFillType(sattrManager, attrSet, null);
		if (fillType == 1) {
			Color color = FillPaintKit.getTextFillColor(sattrManager, attrSet);
			if (color != null) {
				Element fill = writer.addSolidFill(parent, useAlt);
				Element colorEle = writer.addColorElement(fill, color, useAlt);
				float alpha = FillPaintKit.getTextFillTransparency(sattrManager, attrSet);
				// Transparency in (0, 100] is passed on truncated, so 37.8 becomes 37; zero or
				// out-of-range values leave the colour fully opaque.
				if ((alpha > 0.0F) && (alpha <= 100.0F)) {
					writer.setAlpha(colorEle, (int) alpha, useAlt);
				}
			}
		}
		if (fillType == 2) {
			applyGradient(parent, sattrManager, attrSet, gradientFillType, useAlt);
		} else if ((fillType == 3) && (!useAlt)) {
			applyEmbeddedShape(parent, sattrManager, attrSet, rels);
		} else if ((fillType == 4) && (!useAlt)) {
			applyPatternFill(parent, sattrManager, attrSet);
		} else if (fillType == 0) {
			writer.addNoFill(parent, useAlt);
		}
	}

	/**
	 * Writes transparency, then resolves the picture to a relationship id and sets it as the
	 * blip's embed reference. A picture id other than -1 is resolved through ShapeImageWriter;
	 * otherwise the stored path is used only if the file exists. No id means no embed attribute.
	 */
	private void applyBlipFill(Element parent, STAttrStyleManager sattrManager, AttributeSet2 attrSet,
		Relationships rels) {
		if (rels == null)
			return;
		int alpha = FillPaintKit.getTextPictureTransparency(sattrManager, attrSet);
		if ((alpha > 0) && (alpha <= 100)) {
			writer.addAlphaModFix(parent, alpha);
		}
		int pictureID = FillPaintKit.getTextPictureType(sattrManager, attrSet);
		String rid = null;
		if (pictureID != -1) {
			ShapeImageWriter imageWriter = new ShapeImageWriter(null);
			imageWriter.setImageSource(pictureID, (byte) context.appType, 2, false);
			String resourcePath = imageWriter.getImagePath();
			if (resourcePath != null)
				rid = context.getProperty().addImageRelationship(resourcePath, rels);
		} else {
			String path = FillPaintKit.getTextPicturePath(sattrManager, attrSet);
			if ((new File(path).exists()) && (rels != null)) {
				rid = context.getProperty().addImageRelationship(path, rels);
			}
		}
		if (rid != null)
			writer.setEmbed(parent, rid);
	}

	/**
	 * The parameter named context is the target element and shadows the field, so this.context is
	 * the file writer. The gradient element is added before any data is checked, so a run with no
	 * stops still gets an empty gradient.
	 */
	private void applyGradient(Element context, STAttrStyleManager sattrManager, AttributeSet2 attrSet, int type,
		boolean isAlt) {
		if ((this.context == null) || (context == null))
			return;
		Element ele = writer.addGradFill(context, isAlt);
		int[] colors = null;
		float[] alphas = null;
		float[] positions = null;
		float[] luminances = null;
		int flag = -1;
		if (type == gradientFillType) {
			colors = FillPaintKit.getTextFillStopColors(sattrManager, attrSet);
			alphas = FillPaintKit.getTextFillStopTransparencies(sattrManager, attrSet);
			positions = FillPaintKit.getTextFillStopPositions(sattrManager, attrSet);
			flag = FillPaintKit.getTextGradientStyle(sattrManager, attrSet);
			luminances = FillPaintKit.getTextFillStopFlags(sattrManager, attrSet);
		} else if (type == lineGradientType) {
			colors = FillPaintKit.getTextOutlineStopColors(sattrManager, attrSet);
			alphas = FillPaintKit.getTextOutlineStopTransparencies(sattrManager, attrSet);
			positions = FillPaintKit.getTextOutlineStopPositions(sattrManager, attrSet);
			flag = FillPaintKit.getLineGradientType(sattrManager, attrSet);
			luminances = FillPaintKit.getTextOutlineStopFlags(sattrManager, attrSet);
		}
		// Stops are written only when both colours and positions exist; the colour array length
		// sets the stop count.
		if ((colors != null) && (positions != null)) {
			applyGradientStops(ele, colors, alphas, positions, luminances, isAlt);
		}
		if (flag == 0) {
			Element lin = writer.addLinearGradient(ele, isAlt);
			float angle = -1.0F;
			if (type == gradientFillType) {
				angle = FillPaintKit.getTextGradientAngle(sattrManager, attrSet);
			} else if (type == lineGradientType) {
				angle = FillPaintKit.getLineGradientAngle(sattrManager, attrSet);
			}
			if (angle > 0.0F) {
				// Angles are in degrees and are written in 60000ths of a degree, so 45 becomes
				// 2700000; an angle of 0 or less is omitted.
				writer.setAngle(lin, String.valueOf((int) (angle * 60000.0F)), isAlt);
			}
			writer.setScaled(lin, "0", isAlt);
		} else if ((flag > 0) && (flag < 4)) {
			Element ele1 = writer.addPath(ele, isAlt);
			String path = null;
			if (flag == 3)
				path = "shape";
			else if (flag == 2)
				path = "rect";
			else if (flag == 1) {
				path = "circle";
			}
			if (path != null) {
				writer.setPath(ele1, path, isAlt);
			}
			int relative = -1;
			if (type == gradientFillType) {
				relative = FillPaintKit.getTextGradientVariant(sattrManager, attrSet);
			} else if (type == lineGradientType) {
				relative = FillPaintKit.getLineGradientVariant(sattrManager, attrSet);
			}
			// The variant maps to four bounds; a zero left bound is treated as no rectangle and
			// fillToRect is skipped.
			int[] result = valueMapper.getRectBounds(relative);
			int left = result[0];
			int top = result[1];
			int right = result[2];
			int bottom = result[3];
			if (left != 0)
				writer.addFillToRect(ele1, ele, left, top, right, bottom, isAlt);
		}
	}

	private void applyGlow(Element effectList, STAttrStyleManager sattrManager, AttributeSet2 attrSet, boolean useAlt) {
		float radius = ParagraphAttrHelper.readTracking(sattrManager, attrSet);
		// Points to EMUs at 12700 per point, so a 5-point glow becomes 63500.
		radius *= 12700.0F;
		Element glow = writer.addGlow(effectList, radius, useAlt);
		Color color = ParagraphAttrHelper.readBackgroundColor(sattrManager, attrSet);
		if (color != null) {
			Element ele = writer.addColorElement(glow, color, useAlt);
			int alpha = ParagraphAttrHelper.readProgress(sattrManager, attrSet);
			// the store holds an opacity, setAlpha takes a transparency
			if ((alpha > 0) && (alpha < 100))
				writer.setAlpha(ele, 100 - alpha, useAlt);

		}
	}

	/**
	 * A non-negative width with a positive style writes a full outline: width in EMUs, compound,
	 * cap, then fill, dash and join. With a negative width only style 1 still writes an outline,
	 * and then only its solid fill.
	 */
	private void applyLine(Element context, AttributeSet2 attrSet, STAttrStyleManager sattrManager, boolean isAlt) {
		float width = FillPaintKit.getTextOutlineWidth(sattrManager, attrSet, attrSet);
		int fillFlag = FillPaintKit.getTextOutlineStyle(sattrManager, attrSet);
		if ((width >= 0.0F) && (fillFlag > 0)) {
			Element ele = isAlt ? writer.addTextOutline(context) : writer.addLine(context);
			float lineWidth = width * 12700.0F;
			writer.setWidth(ele, lineWidth, isAlt);
			int styleFlag = FillPaintKit.getLineCompoundType(sattrManager, attrSet);
			String style = valueMapper.toLineStyleName(styleFlag);
			if (style != null)
				writer.setCompound(ele, style, isAlt);
			int cap = FillPaintKit.getLineCapType(sattrManager, attrSet);
			writer.setLineCapType(ele, cap, isAlt);
			applyLineDetails(ele, attrSet, sattrManager, fillFlag, isAlt);
		} else if ((fillFlag > 0) && (fillFlag < 2)) {
			Element ele = isAlt ? writer.addTextOutline(context) : writer.addLine(context);

			applyLineFill(ele, attrSet, sattrManager, fillFlag, isAlt);
		}
	}

	/**
	 * Style 1 writes a solid colour, 2 a gradient from the outline stops, and other values add
	 * nothing to the line element.
	 */
	private void applyLineFill(Element line, AttributeSet2 attrSet, STAttrStyleManager sattrManager, int fillFlag,
		boolean isAlt) {
		if (fillFlag == 1) {
			Color lineColor = FillPaintKit.getTextOutlineColor(sattrManager, attrSet, attrSet);
			float alpha = FillPaintKit.getLineAlpha(sattrManager, attrSet);
			if (lineColor != null) {
				Element fill = writer.addSolidFill(line, isAlt);
				Element ele1 = writer.addColorElement(fill, lineColor, isAlt);
				// The stored value is inverted before writing, so 30 becomes a transparency of 70;
				// 0 and 100 write no alpha.
				if ((alpha > 0.0F) && (alpha < 100.0F)) {
					writer.setAlpha(ele1, 100 - (int) alpha, isAlt);
				}
			}
		} else if (fillFlag == 2)
			applyGradient(line, sattrManager, attrSet, lineGradientType, isAlt);
	}

	/**
	 * The fill is written first, then the dash and join children after it.
	 */
	private void applyLineDetails(Element line, AttributeSet2 attrSet, STAttrStyleManager sattrManager, int fillFlag,
		boolean useAlt) {
		applyLineFill(line, attrSet, sattrManager, fillFlag, useAlt);
		int dashIdx = FillPaintKit.getLineDashType(sattrManager, attrSet);
		// Only dash indexes 0 to 7 are mapped; others leave the dash unset.
		if ((dashIdx >= 0) && (dashIdx <= 7)) {
			String dash = valueMapper.toDashName(dashIdx);
			writer.setPresetDash(line, dash, useAlt);
		}
		int join = FillPaintKit.getLineJoinType(sattrManager, attrSet);
		// Join 0, 1 and 2 map to round, bevel and miter; any other non-negative value writes no
		// join.
		if (join >= 0) {
			String joinName = null;
			if (join == 0)
				joinName = "round";
			else if (join == 1)
				joinName = "bevel";
			else if (join == 2) {
				joinName = "miter";
			}

			if (joinName != null)
				writer.addNamedElement(line, joinName, useAlt);
		}
	}

	/**
	 * Blur and distance are written only when positive, the end position when zero or more, and
	 * opacity 0 to 100 is inverted into a start alpha, so 20 becomes 80. Direction is always fixed
	 * at 90.
	 */
	private void applyReflection(Element effectList, STAttrStyleManager sattrManager, AttributeSet2 attrSet,
		boolean isAlt) {
		Element reflection = writer.addReflection(effectList, isAlt);
		int opacity = ParagraphAttrHelper.readIndentStart(sattrManager, attrSet);
		float endPos = ParagraphAttrHelper.readZoom(sattrManager, attrSet);
		float blurRadius = ParagraphAttrHelper.readStretch(sattrManager, attrSet);
		float distance = ParagraphAttrHelper.readSkew(sattrManager, attrSet);
		if ((opacity >= 0) && (opacity <= 100)) {
			writer.setStartAlpha(reflection, 100 - opacity, isAlt);
		}
		if (blurRadius > 0.0F) {
			writer.setBlurRadius(reflection, blurRadius, isAlt);
		}
		if (distance > 0.0F) {
			writer.setDistance(reflection, distance, isAlt);
		}
		if (endPos >= 0.0F) {
			writer.setEndPosition(reflection, endPos, isAlt);
		}

		writer.setDirection(reflection, 90.0F, isAlt);
		// The alternate form also needs a fade direction and the default shadow attributes. The
		// plain form instead sets sy to -100000, which flips the reflection vertically.
		if (isAlt) {
			writer.setFadeDirection(reflection, 90.0F);
			writer.setShadowDefaults(reflection);
		} else {
			writer.setAttribute(reflection, "sy", "-100000");
		}
	}

	private void applyShadow(Element context, STAttrStyleManager sattrManager, AttributeSet2 attrSet, int shadowType,
		boolean isAlt) {
		String name = shadowElementName(shadowType, isAlt);
		if (name == null)
			return;
		Element shadow = writer.addNamedElement(context, name, isAlt);
		// Scale, skew and offsets are skipped only for a plain-form inner shadow; outer shadows
		// and every alternate-form shadow carry them.
		if ((name != "innerShdw") || (isAlt)) {
			float scale = CharAttrHelper.readOutline(sattrManager, attrSet);
			float skew = CharAttrHelper.readShadow(sattrManager, attrSet);
			float horzOff = CharAttrHelper.readGlow(sattrManager, attrSet);
			float vertOff = CharAttrHelper.readBlur(sattrManager, attrSet);
			writer.writeScaleAndSkew(shadow, scale, skew, horzOff, vertOff, isAlt);
		}
		Color shadowColor = CharAttrHelper.readColor(sattrManager, attrSet);
		if (shadowColor != null) {
			Element ele1 = writer.addColorElement(shadow, shadowColor, isAlt);
			float alpha = CharAttrHelper.readLeading(sattrManager, attrSet);
			if ((alpha > 0.0F) && (alpha <= 100.0F)) {
				writer.setAlpha(ele1, (int) alpha, isAlt);
			}
		}
		float blur = CharAttrHelper.readAscent(sattrManager, attrSet);
		// Blur and distance are written only when positive, but direction is always written, even
		// when it is 0.
		if (blur > 0.0F) {
			writer.setBlurRadius(shadow, blur, isAlt);
		}
		float direction = CharAttrHelper.readDescent(sattrManager, attrSet);
		writer.setDirection(shadow, direction, isAlt);
		float distance = CharAttrHelper.readBaseline(sattrManager, attrSet);
		if (distance > 0.0F) {
			writer.setDistance(shadow, distance, isAlt);
		}
		// Alignment applies only to outer shadows (type 1).
		if (shadowType == 1) {
			int alignment = CharAttrHelper.readLevel(sattrManager, attrSet);
			String alignValue = valueMapper.getAlignName(alignment);
			if (alignValue != null)
				writer.writeAlign(shadow, alignValue, isAlt);
		}
	}

	/**
	 * The blip is added before the tile or stretch child, so it comes first inside blipFill.
	 * Layout 1 tiles with offsets, scales, flip (0 to 3) and alignment (0 to 8); any other layout
	 * stretches.
	 */
	private void applyEmbeddedShape(Element context, STAttrStyleManager sattrManager, AttributeSet2 attrSet,
		Relationships rels) {
		Element ele = writer.addBlipFill(context);
		Element blip = writer.addBlip(ele);
		int tileMode = FillPaintKit.getTextPictureLayout(sattrManager, attrSet);
		boolean isTiled = tileMode == 1;
		if (isTiled) {
			Element tile = writer.addTile(ele);
			float width = FillPaintKit.getTextTileOffsetX(sattrManager, attrSet);
			float height = FillPaintKit.getTextTileOffsetY(sattrManager, attrSet);
			float sx = FillPaintKit.getTextTileScaleX(sattrManager, attrSet);
			float sy = FillPaintKit.getTextTileScaleY(sattrManager, attrSet);
			writer.addTransform(tile, width, height, sx, sy);
			int flipValue = FillPaintKit.getTextTileFlip(sattrManager, attrSet);
			if ((flipValue >= 0) && (flipValue <= 3)) {
				writer.addFlip(tile, flipValue);
			}
			int alignValue = FillPaintKit.getTextTileAlignment(sattrManager, attrSet);
			if ((alignValue >= 0) && (alignValue <= 8)) {
				String alignVal = valueMapper.getAlignName(alignValue);
				writer.setAlign(tile, alignVal);
			}
		} else {
			writer.addStretch(ele);
		}
		applyBlipFill(blip, sattrManager, attrSet, rels);
	}

	private void applyPatternFill(Element context, STAttrStyleManager sattrManager, AttributeSet2 attrSet) {
		int patternFlag = FillPaintKit.getTextPatternType(sattrManager, attrSet);
		// Pattern values index BorderTypes.PATTERN_TYPES, and only 0 to 47 are looked up; others
		// write no pattern fill.
		if ((patternFlag >= 0) && (patternFlag < 48)) {
			String pattern = BorderTypes.PATTERN_TYPES[patternFlag];
			Element pat = writer.addPatternFill(context, pattern);
			Color frontColor = FillPaintKit.getTextPatternForeColor(sattrManager, attrSet);
			Color backColor = FillPaintKit.getTextPatternBackColor(sattrManager, attrSet);
			if (frontColor != null) {
				writer.addForegroundColor(pat, frontColor);
			}
			if (backColor != null)
				writer.addBackgroundColor(pat, backColor);
		}
	}

	/**
	 * Positions are scaled by 1000, so 50 becomes "50000"; a stop without a position is placed at
	 * 0. Luminance is written only when non-zero and alpha only when positive, each truncated to
	 * an int.
	 */
	private void applyGradientStops(Element gradient, int[] array, float[] alphas, float[] positions,
		float[] luminances, boolean isAlt) {
		Element sl = writer.addGradientStopList(gradient, isAlt);
		int count = array.length;
		for (int i = 0; i < count; i++) {
			float ang = i < positions.length ? positions[i] : 0.0F;
			ang *= 1000.0F;
			Element stop = writer.addGradientStop(sl, String.valueOf((int) ang), isAlt);
			// The colour is masked to 24 bits and padded to six uppercase hex digits, so
			// 0xFF00FF00 becomes "FF00" and then "00FF00".
			String color = Integer.toHexString(array[i] & 0xFFFFFF).toUpperCase();
			int col_len = color.length();
			for (int n = col_len; n < 6; n++)
				color = "0" + color;
			Element col = writer.addColorValue(stop, color, isAlt);
			if ((luminances != null) && (i < luminances.length)) {
				int light = (int) luminances[i];
				if (light != 0)
					writer.addLuminance(col, light, isAlt);
			}
			if ((alphas != null) && (i < alphas.length)) {
				int noppaci = (int) alphas[i];
				if (noppaci > 0)
					writer.setAlpha(col, noppaci, isAlt);
			}
		}
	}

	/**
	 * Drops the context and mapper and releases the drawing writer, leaving this instance with no
	 * writer.
	 */
	public void release() {
		context = null;
		valueMapper = null;
		if (writer != null) {
			writer.release();
			writer = null;
		}
	}

	public void applyRunProperties(Element runProps, STAttrStyleManager sattrManager, AttributeSet2 attrSet,
		Relationships rels) {
		if ((attrSet == null) || (runProps == null))
			return;
		// Accepts rPr, endParaRPr and defRPr; any other element is left untouched.
		boolean match = ("rPr".equals(runProps.getName())) || ("endParaRPr".equals(runProps.getName()))
			|| ("defRPr".equals(runProps.getName()));
		if (!match) {
			return;
		}
		applyLine(runProps, attrSet, sattrManager, false);
		int solidFlag = FillPaintKit.getTextFillType(sattrManager, attrSet, null);
		// Move an existing solidFill behind the ln element.
		if ((solidFlag == -1) && (runProps.element("ln") != null) && (runProps.element("solidFill") != null)) {
			Element solidFill = runProps.element("solidFill");
			runProps.remove(solidFill);
			runProps.add(solidFill);
		}
		applyFill(runProps, sattrManager, attrSet, rels, false);

		applyEffects(runProps, sattrManager, attrSet, false);
	}

	/**
	 * Unlike applyRunProperties, defRPr is not accepted here, and the fill is wrapped in a
	 * textFill element.
	 */
	public void applyEndRunProperties(Element runProps, STAttrStyleManager sattrManager, AttributeSet2 attrSet,
		Relationships rels) {
		if ((attrSet == null) || (runProps == null))
			return;
		boolean match = ("rPr".equals(runProps.getName())) || ("endParaRPr".equals(runProps.getName()));
		if (!match) {
			return;
		}
		applyEffects(runProps, sattrManager, attrSet, true);

		applyLine(runProps, attrSet, sattrManager, true);
		// A fill type of -1 means no fill is stored, so no textFill wrapper is created.
		boolean changed = FillPaintKit.getTextFillType(sattrManager, attrSet, null) > -1;
		if (changed) {
			Element textFill = writer.addTextFill(runProps);
			applyFill(textFill, sattrManager, attrSet, rels, true);
			// The wrapper is dropped when applyFill added nothing to it, for example a picture or
			// pattern fill (types 3 and 4 are not written in this form) or a solid fill with no
			// colour.
			if ((textFill.elements() == null) || (textFill.elements().size() == 0))
				runProps.remove(textFill);
		}
	}
}
