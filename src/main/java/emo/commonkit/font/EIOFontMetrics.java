/*
 * Measures text for an EIOFont. Vertical metrics and character widths come from stored reference
 * data (FontMetricsData) for the font's family, or for a substitute family named in beSimilarfont,
 * when that data exists; otherwise they come from a helper reading the real font opened at size
 * 50. Either way they are scaled by layoutSize/50. Width requests enter through charWidth or the
 * per-script variants, which classify the character with FontUtil.getCharFlags and route it to the
 * general, monospaced, private or reserved width path. These paths fill shared FontCache tables
 * lazily at the reference size, then adjust for script, width scale and spacing.
 */
package emo.commonkit.font;

import android.graphics.Typeface;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;

public class EIOFontMetrics extends FontMetrics {

	public EIOFont font;
	public String family;
	public int style;
	/**
	 * Ratios from FontFileParseKit.chooseMetricRatios, rewritten on each superscript or subscript
	 * request; index 0 serves scriptType 2 and index 2 serves scriptType 1.
	 */
	public float[] script = new float[4];

	protected Font font2;
	protected float ascent;
	protected float descent;
	/**
	 * A negative value means not yet computed; getHeight fills it once from ascent, descent and
	 * leading.
	 */
	protected transient float height = -1.0f;
	protected float leading;
	/**
	 * -2 means the monospaced width is not yet measured; initAdvCache sets it as the constructor's
	 * last step.
	 */
	protected transient float monospacedWidth;

	/**
	 * Reference metrics for the chosen family name; null when none are stored, which sends every
	 * measurement to the metrics helper.
	 */
	private FontMetricsData similarFontMetrics;

	public float size;

	private static com.android.java.awt.font.FontRenderContext DEFAULT_FRC;
	/**
	 * Reference size for raw widths and metrics. A raw width of 25 at layoutSize 12 scales to
	 * 25*12/50 = 6.
	 */
	private static final int FONT_SIZE = 50;

	private float maxAdvance;

	private transient EIOFontMetricsImpl metrics;

	public EIOFontMetrics(EIOFont font) {
		this(font, null);
	}

	public EIOFontMetrics(EIOFont font, com.android.java.awt.font.FontRenderContext frc) {
		super(font);
		this.font = font;
		this.family = font.getFamily();
		this.style = this.font.getStyle();
		this.size = this.font.getFontSize();
		if (font2 == null)
			font2 = FontCache.getEIOFontByName(family, style, FONT_SIZE);
		if (metrics == null)
			metrics = new EIOFontMetricsImpl(this.font2);

		String familyName = font.beSimilarfont;
		// beSimilarfont is used only when it is set, differs from family and is not one of the
		// excluded names, including Calibri over a Noto Sans CJK SC family; otherwise the font's
		// own family is looked up.
		if (familyName != null && !familyName.equals(font.family) && !(font.beSimilarfont.equals("Calibri") && font.family.equals("Noto Sans CJK SC"))
				&& !font.beSimilarfont.equals("Times New Roman") && !font.beSimilarfont.equals(DefaultFontName.DEFAULT_FAMILY) && !font.beSimilarfont.equals("Arial")) {
			familyName = font.beSimilarfont;
		} else {
			familyName = family;
		}
		// find may return null. Metrics then come from the real font opened at size 50.
		similarFontMetrics = FontMetricsData.find(familyName);
		if (similarFontMetrics != null) {
			// Stored values are at size 50, so an ascent of 45 with layoutSize 10 becomes 9.
			ascent = similarFontMetrics.getAscent() * this.font.layoutSize / 50.0f;
			descent = similarFontMetrics.getDescent() * this.font.layoutSize / 50.0f;
			leading = similarFontMetrics.getLeading() * this.font.layoutSize / 50.0f;
			maxAdvance = similarFontMetrics.getMaxAdvance() * this.font.layoutSize / 50.0f;
			monospacedWidth = similarFontMetrics.getMonospacedWidth(style);
		} else {
			ascent = metrics.getAscent() * this.font.layoutSize / 50.0f;
			descent = metrics.getDescent() * this.font.layoutSize / 50.0f;
			leading = metrics.getLeading() * this.font.layoutSize / 50.0f;
			maxAdvance = metrics.getMaxAdvance() * this.font.layoutSize / 50.0f;
		}
		initAdvCache();
	}

	/**
	 * General width path: remaps characters of special fonts, looks up or fills the cache slot
	 * chosen by flag, then scales with getRealWidth and clamps a negative result to 0.
	 */
	private float getCharWidth(char c, emo.simpletext.view.CharAttrs attrs, int flag, int flags, int language) {
		char[] cs = new char[1];
		cs[0] = c;
		// Non-zero only when the family or beSimilarfont hashes to a font that SpecialFontHelper
		// treats as special.
		int mapType = mapFont(font);
		if (mapType != 0) {
			switch (mapType) {
			case -1973574318:
				SpecialFontHelper.mapChars(cs, -1973574318, false);
				break;
			case -1803656776: // "Symbol"
				mapSpecialFont(cs, -1803656776, false);
				break;
			case -1338801284:
				SpecialFontHelper.mapChars(cs, -1338801284, false);
				break;
			case -723146697: // "MT Extra"
				mapSpecialFont(cs, -723146697, false);
				break;
			case 1862291946: // "Wingdings"
				mapSpecialFont(cs, 1862291946, false);
				break;
			}

			// The mappers work on an array, so the single remapped character is read back from it.
			c = cs[0];
		}
		int fontStyle = this.style;

		// bold spaces of these fonts are measured with the plain style
		if ((c == ' ' || c == '\u00a0') && (fontStyle == 1 || fontStyle == 3)) {
			if (font.mark == 499763907 || font.mark == 63529059) {
				fontStyle = 0;
			}
		}
		// This table is shared by every metrics object with the same mark and style, so the
		// plain-style table also serves these spaces.
		float[][] charWidths = FontCache.getCharWidthCache(font.mark, fontStyle);
		// Bits 16 to 23 of flag pick a block sized by FontUtil.charCounts and bits 0 to 7 index
		// into it; flag 0x00030041 gives block 3, slot 0x41.
		int i = (flag >> 16) & 0xff;
		if (charWidths[i] == null) {
			int ss = FontUtil.charCounts[i];
			charWidths[i] = new float[ss];
			for (int j = 0; j < ss; j++) {
				charWidths[i][j] = -1f;
			}
		}
		int j = flag & 0xff;
		// Only the raw reference-size width is cached, so different attrs reuse the same entry.
		if (charWidths[i][j] == -1f) {
			// In reserved mode, character 31 is measured as U+F0AC and characters below 0x1000 are
			// moved up by 0xF000, so 0x41 becomes 0xF041.
			if ((flags & 4) != 0) {
				if (c == 31) {
					c = '\uf0ac';
				} else {
					if ((c & 0xf000) == 0) {
						c += 61440;
					}
				}

			} else {
				if (c == 30) {
					c = '-';
				}
			}
			charWidths[i][j] = getReferenceCharWidth(c);
			// The ellipsis is cached at 95 percent of its measured width.
			if (c == '\u2026') {
				charWidths[i][j] *= 0.95f;
			}
		}
		float returnValue = getRealWidth(charWidths[i][j], attrs);
		// getRealWidth has already added spacing for non-default attrs, so wide and narrow
		// characters get the spacing added once more here.
		if ((attrs.spacing != 0) && (FontUtil.isWideChar(c) || FontUtil.isNarrowChar(c))) {
			returnValue = returnValue + attrs.spacing;
		}
		return returnValue >= 0 ? returnValue : 0;
	}

	private int getProperHashCode(int hashCode) {
		// measured like "Symbol"
		if (hashCode == 104531780) {
			hashCode = -1803656776;
		}

		return hashCode;
	}

	/**
	 * Scales a reference-size width to layoutSize. With DEFAULT attrs nothing else is applied. For
	 * example, raw 30 at layoutSize 10 gives 6, then widthScale 1.5 and spacing 1 give 10.
	 */
	private float getRealWidth(float characterWidth, emo.simpletext.view.CharAttrs attrs) {
		characterWidth = characterWidth * font.layoutSize / FONT_SIZE;
		if (attrs != emo.simpletext.view.CharAttrs.DEFAULT) {
			if (attrs.scriptType != 0) {
				script = FontFileParseKit.chooseMetricRatios(family, style);
				if (attrs.scriptType == 2) {
					characterWidth *= script[0];
				} else if (attrs.scriptType == 1) {
					characterWidth *= script[2];
				}
			}
			characterWidth = characterWidth * attrs.widthScale + attrs.spacing;
			if (characterWidth < 0) {
				characterWidth = 0;
			}
		}
		return characterWidth;
	}

	private void initAdvCache() {
		monospacedWidth = -2.0f;
	}

	/**
	 * The family hash is checked before the beSimilarfont hash; the first one SpecialFontHelper
	 * recognises is returned, and 0 is returned when neither matches.
	 */
	private int mapFont(Font font) {
		String name = font.getFamily();
		int hashCode = 0;
		if ((name != null)) {
			hashCode = getProperHashCode(name.hashCode());
			if (SpecialFontHelper.isSpecialHash(hashCode)) {
				return hashCode;
			}
		}
		if (font != null && font instanceof EIOFont) {
			name = ((EIOFont) font).beSimilarfont;
			if (name != null) {
				hashCode = getProperHashCode(name.hashCode());
				if (SpecialFontHelper.isSpecialHash(hashCode)) {
					return hashCode;
				}
			}
		}
		return 0;
	}

	/**
	 * The top four bits of flag choose the path: 0, 1, 4 and 7 continue below, 2 and 6 go to the
	 * monospaced path, and every other value goes to the private path.
	 */
	public float charWidth(char c, emo.simpletext.view.CharAttrs attrs, boolean isFrench, int flags) {
		boolean isReserved = (flags & 4) != 0;
		// A reserved character keeps only its low byte, so U+F041 becomes 0x41; otherwise caps
		// types 1 and 2 measure the uppercase form.
		char c1 = isReserved ? (char) (c & 0x00ff) : (attrs.capsType == 1 || attrs.capsType == 2) ? Character.toUpperCase(c) : c;

		int flag = FontUtil.getCharFlags(c1, isFrench, flags);
		int language = flag & 0xf0000000;
		switch (language) {
		case 0:
		case 0x10000000:
		case 0x40000000:
		case 0x70000000:
			break;
		case 0x20000000:
		case 0x60000000:
			return getMonospacedCharWidth(c1, attrs, flags);
		default:
			return getPrivateCharWidth(c1, attrs, flag, flags);
		}
		if (isReserved) {
			return getReservedCharWidth(c1, attrs, flag);
		}
		// small caps: converted or space characters are narrowed
		if (attrs.capsType == 1 && (c1 != c || (c1 == ' '))) {
			return getCharWidth(c1, attrs, flag, flags) * 0.8f;
		}
		return getCharWidth(c1, attrs, flag, flags);
	}

	@Override
	public int charWidth(char c) {
		// The int override truncates the float width toward zero.
		return (int) (charWidth(c, emo.simpletext.view.CharAttrs.DEFAULT, FontUtil.defaultFlag(), 0));
	}

	/**
	 * No case mapping is done here; group 7 uses the general path, and group 6 uses the monospaced
	 * width, widened by 1.67 for Droid Sans Mono.
	 */
	public float charWidth_Asian(char c, emo.simpletext.view.CharAttrs attrs, boolean isFrench, int flags) {
		int flag = FontUtil.getCharFlags(c, isFrench, flags);
		float returnValue = 0;
		switch (flag & 0xf0000000) {
		case 0x30000000:
		case 0x50000000:
			returnValue = getPrivateCharWidth(c, attrs, flag, flags);
			break;
		case 0x70000000:
			returnValue = getCharWidth(c, attrs, flag, flags, 0x70000000);
			break;
		case 0x60000000:
			returnValue = getMonospacedCharWidth(c, attrs, flags);
			if (family.equals("Droid Sans Mono")) {
				returnValue *= 1.67f;
			}

			break;
		default:
			returnValue = getCharWidth(c, attrs, flag, flags);
		}
		return returnValue;
	}

	public float charWidth_Complex(char c, emo.simpletext.view.CharAttrs attrs, boolean isFrench, int flags) {
		int flag = FontUtil.getCharFlags(c, isFrench, flags);
		return getCharWidth(c, attrs, flag, flags);
	}

	public float charWidth_Latin(char c, emo.simpletext.view.CharAttrs attrs, boolean isFrench, int flags) {
		char c1 = c;
		// Reserved mode maps U+201A to 0x82 and U+2013 to 0x96, and reduces other characters with
		// any of bits 12 to 15 set to their low byte; flag 0x200 reduces U+F020 to U+F0FF the same
		// way.
		if ((flags & 4) != 0) {
			if (c == '\u201A') {
				c1 = '\u0082';
			} else if (c == '\u2013') {
				c1 = '\u0096';
			} else if ((c & 0xf000) != 0) {
				c1 = (char) (c & 0xff);
			}
		} else {
			if ((flags & 0x200) != 0) {
				if (c >= 0xf020 && c <= 0xf0ff) {
					c1 = (char) (c & 0xff);
				}
			}
		}
		if (attrs.capsType == 1 || attrs.capsType == 2)
			c1 = Character.toUpperCase(c1);

		// A soft hyphen is measured as a non-breaking hyphen.
		if (c1 == 0x00AD)
			c1 = 0x2011;

		int flag = FontUtil.getCharFlags(c1, isFrench, flags);

		switch (flag & 0xf0000000) {
		case 0:
		case 0x10000000:
			// Small-caps narrowing applies only to flag groups 0 and 1 on this path.
			if (attrs.capsType == 1 && (c1 != c || (c1 == ' '))) {
				return getCharWidth(c1, attrs, flag, flags) * 0.8f;
			}
			break;
		case 0x30000000:
		case 0x50000000:
			return getPrivateCharWidth(c1, attrs, flag, flags);
		}

		return getCharWidth(c1, attrs, flag, flags);
	}

	public float charWidth_Reserved(char c, emo.simpletext.view.CharAttrs attrs, boolean isFrench) {
		c = (c & 0xf000) != 0 ? (char) (c & 0x00ff) : c;
		int flag = FontUtil.getReservedFlags(c, isFrench);

		return getReservedCharWidth(c, attrs, flag);
	}

	/**
	 * Sums per-character widths over c[start] to c[start+len-1]; a len of 0 gives 0.
	 */
	public float charsWidth(char[] c, int start, int len, emo.simpletext.view.CharAttrs attrs, boolean isFrench, int flags) {
		int end = start + len;
		float w = 0;
		for (; start < end; start++)
			w += charWidth(c[start], attrs, isFrench, flags);
		return w;
	}

	@Override
	public int charsWidth(char[] data) {
		// The helper measures the whole array at once, and the result is scaled a single time.
		return (int) getCharsWidth(data, emo.simpletext.view.CharAttrs.DEFAULT, 0);
	}

	@Override
	public int charsWidth(char[] data, int off, int len) {
		return (int) (charsWidth(data, off, len, emo.simpletext.view.CharAttrs.DEFAULT, FontUtil.defaultFlag(), 0));
	}

	/**
	 * Also clears the static DEFAULT_FRC, which all instances share; methods reading font or
	 * metrics fail afterwards.
	 */
	public void dispose() {
		family = null;
		script = null;
		font = null;
		font2 = null;
		DEFAULT_FRC = null;
		metrics = null;
	}

	public float getAscent(emo.simpletext.view.CharAttrs attrs) {
		// A non-positive ascent is reported as 1.
		return ascent > 0.0f ? ascent : 1.0f;
	}

	@Override
	public int getAscent() {
		return (int) (getAscent(emo.simpletext.view.CharAttrs.DEFAULT));
	}

	protected float getCharWidth(char c, emo.simpletext.view.CharAttrs attrs, int flag, int flags) {
		return getCharWidth(c, attrs, flag, flags, -1);
	}

	/**
	 * data must be non-empty when attrs.spacing is non-zero, because its first and last characters
	 * are then read.
	 */
	public float getCharsWidth(char[] data, emo.simpletext.view.CharAttrs attrs, int flags) {
		float returnValue = metrics.charWidth(data);
		returnValue = getRealWidth(returnValue < 0 ? 0 : returnValue, attrs);
		if ((attrs.spacing != 0) && (FontUtil.isWideChar(data[data.length - 1]) || FontUtil.isNarrowChar(data[0]))) {
			returnValue = returnValue + attrs.spacing;
		}
		return returnValue >= 0 ? returnValue : 0;
	}

	public float getDescent(emo.simpletext.view.CharAttrs attrs) {
		return descent > 0.0f ? descent : 1.0f;
	}

	@Override
	public int getDescent() {
		return (int) (getDescent(emo.simpletext.view.CharAttrs.DEFAULT));
	}

	/**
	 * Half the font size, plus 0.04 when bold; a bold 12-point font with widthScale 1 and spacing
	 * 1 gives 6.04 + 2 = 8.04.
	 */
	public float getExtendSpaceWidth(emo.simpletext.view.CharAttrs attrs) {
		float w = font.getFontSize() / 2.0f;
		if (font.isBold()) {
			w += 0.04f;
		}

		if (attrs != emo.simpletext.view.CharAttrs.DEFAULT) {
			if (attrs.scriptType != 0) {
				script = FontFileParseKit.chooseMetricRatios(family, style);
				if (attrs.scriptType == 2) {
					w *= script[0];
				} else if (attrs.scriptType == 1) {
					w *= script[2];
				}
			}
			if (attrs.capsType == 1) {
				w *= 0.8f;
			}
			w = w * attrs.widthScale + 2 * attrs.spacing;

			if (w < 0) {
				w = 0;
			}
		}
		return w;
	}

	@Override
	public Font getFont() {
		return font;
	}

	public float getFontSize() {
		return font.getSize2D();
	}

	/**
	 * attrs is ignored, and the cached sum is returned on every call after the first.
	 */
	public float getHeight(emo.simpletext.view.CharAttrs attrs) {
		if (height < 0) {
			height = (ascent + descent + leading);
		}
		return height;
	}

	@Override
	public int getHeight() {
		return (int) (getHeight(emo.simpletext.view.CharAttrs.DEFAULT));
	}

	public float getHeight4SpecialChar(emo.simpletext.view.CharAttrs attrs) {
		return ascent + descent;
	}

	public float getLeading(emo.simpletext.view.CharAttrs attrs) {
		return leading;
	}

	@Override
	public int getLeading() {
		return (int) (getLeading(emo.simpletext.view.CharAttrs.DEFAULT));
	}

	public float getMaxAdvance(emo.simpletext.view.CharAttrs attrs) {
		return maxAdvance;
	}

	@Override
	public int getMaxAdvance() {
		// Rounds half up for non-negative advances; 7.5 becomes 8.
		return (int) (maxAdvance + 0.5);
	}

	public float getMaxAscent(emo.simpletext.view.CharAttrs attrs) {
		return getAscent(attrs);
	}

	@Override
	public int getMaxAscent() {
		return getAscent();
	}

	public float getMaxDescent(emo.simpletext.view.CharAttrs attrs) {
		return getDescent(attrs);
	}

	@Override
	public int getMaxDescent() {
		return getDescent();
	}

	public EIOFontMetricsImpl getMetricsImpl() {
		return metrics;
	}

	/**
	 * A single width, measured from the first character that reaches this path, serves every
	 * monospaced character of this instance; it is 1000 when font file parsing is disabled.
	 */
	protected float getMonospacedCharWidth(char c, emo.simpletext.view.CharAttrs attrs, int flags) {
		if (monospacedWidth == -2) {
			if (c == 0x00b7 && font.isCJKFont) {
				c = 0x56e7;
			}
			monospacedWidth = !FontFileParseKit.isEnabled() ? 1000 : getReferenceCharWidth(c);
		}
		float returnValue = monospacedWidth;
		returnValue = getRealWidth(returnValue, attrs);
		if (c == '\u3000' && attrs.capsType == 1) {
			returnValue = returnValue * 0.8f;
		}
		if (attrs.spacing != 0) {
			if (FontUtil.hasFlag(flags, 27)
					|| FontUtil.isWideChar(c) || FontUtil.isNarrowChar(c)) {
				returnValue = returnValue + attrs.spacing;
			}
			// large sizes: damp the spacing, by at most 0.9
			if (size > 48) {
				if (attrs.spacing > 0) {
					float part = attrs.spacing * 0.25f;
					returnValue = returnValue - (part < 0.9f ? part : 0.9f);
				} else {
					float part = attrs.spacing * 0.16f;
					returnValue = returnValue - (part > -0.9f ? part : -0.9f);
				}
			}
		}
		return returnValue >= 0 ? returnValue : 0;
	}

	public float getOriginalAscent() {
		return ascent;
	}

	public float getOriginalDescent() {
		return descent;
	}

	/**
	 * This cache is keyed by family and style, not by mark, and each block has 256 slots; bold
	 * group-5 characters are cached at 94.3 percent.
	 */
	protected float getPrivateCharWidth(char c, emo.simpletext.view.CharAttrs attrs, int flag, int flags) {
		float[][] charWidths = FontCache.getCharWidths(family, style);
		int i = (flag >> 16) & 0xff;
		if (charWidths[i] == null) {
			charWidths[i] = new float[256];
			for (int j = 0; j < 256; j++) {
				charWidths[i][j] = -1;
			}
		}
		int j = flag & 0xff;
		if (charWidths[i][j] == -1f) {
			charWidths[i][j] = getReferenceCharWidth(c);
			if (((flag & 0xf0000000) == 0x50000000) && this.style == 1) {
				charWidths[i][j] *= 0.943f;
			}
		}
		return getRealWidth(charWidths[i][j], attrs);
	}

	/**
	 * Stored reference widths are used unless the family is in FontUtil.nameSet or
	 * FontFileParseKit.loadedFamilies, in which case only characters outside 0x20 to 0x7F use
	 * them. A stored width of 0 or less falls back to the helper, whose negative results become 0.
	 */
	protected float getReferenceCharWidth(char c) {
		boolean skipped = FontUtil.nameSet.contains(family) || FontFileParseKit.loadedFamilies.contains(family);
		float w = 0;
		if (similarFontMetrics != null && (!skipped || c < 0x20 || c > 0x7f)) {
			w = similarFontMetrics != null ? similarFontMetrics.getCharWidth(c, style) : -1;
			if (w > 0) {
				return w;
			}
		}

		w = metrics.charWidth(c);
		return w < 0 ? 0 : w;
	}

	/**
	 * Characters are measured shifted into U+F0xx. Bold widths are scaled by 0.98 only for groups
	 * 5, 6 and 7, because groups 8 and up give a negative masked int; all other groups are scaled
	 * by 0.943. The result is not clamped at 0.
	 */
	protected float getReservedCharWidth(char c, emo.simpletext.view.CharAttrs attrs, int flag) {
		float[][] charWidths = FontCache.getCharWidthCache(font.mark, style);
		int i = (flag >> 16) & 0xff;
		if (charWidths[i] == null) {
			int ss = FontUtil.charCounts[i];
			charWidths[i] = new float[ss];
			for (int j = 0; j < ss; j++) {
				charWidths[i][j] = -1;
			}
		}
		int j = flag & 0xff;
		if (charWidths[i][j] == -1f) {
			if ((c & 0xf000) == 0) {
				c += 0xf000;
			}
			charWidths[i][j] = getReferenceCharWidth(c);
			if (style == 1) {
				if ((flag & 0xf0000000) >= 0x50000000) {
					charWidths[i][j] *= 0.98f;
				} else {
					charWidths[i][j] *= 0.943f;
				}
			}
		}
		float returnwidth = getRealWidth(charWidths[i][j], attrs);
		if ((attrs.spacing != 0) && (FontUtil.isWideChar(c) || FontUtil.isNarrowChar(c))) {
			returnwidth = returnwidth + attrs.spacing;
		}
		return returnwidth;
	}

	public float[] getScript() {
		return script;
	}

	/**
	 * When beSimilarfont is set, the line height uses that name together with its CJK flag and
	 * mark.
	 */
	public float getSpecialHeight(emo.simpletext.view.CharAttrs attrs) {
		if (font != null && font.beSimilarfont != null) {
			String name = font.beSimilarfont;
			return FontFileParseKit.getLineHeight(name, font.beisCJKFont, font.bemark, size, this, attrs);
		}

		return FontFileParseKit.getLineHeight(family, font.isCJKFont, font.mark, size, this, attrs);
	}

	/**
	 * Looks up a typeface for the three font types listed; for non-CJK text in the basic range it
	 * ORs 0xF000 into each character, so 0x41 becomes 0xF041, then passes the array to
	 * SpecialFontHelper.mapChars.
	 */
	public void mapSpecialFont(char[] cs, int fontType, boolean isCJK) {
		Typeface tf = null;
		switch (fontType) {
		case -1803656776: // "Symbol"
			tf = SpecialFontHelper.getSymbolTypeface();
			break;
		case -723146697: // "MT Extra"
			tf = SpecialFontHelper.getMTExtraTypeface();
			break;
		case 1862291946: // "Wingdings"
			tf = SpecialFontHelper.getWingdingsTypeface();
			break;
		default:
			break;
		}
		boolean needMapSpecialChar = true;
		if (tf != null) {
			boolean outOfRange = false;
			if (isCJK) {
				boolean isInMapableRange = SpecialFontHelper.isMappableRange(cs);
				if (!isInMapableRange) {
					outOfRange = true;
				}
			} else {
				boolean isInBasicRange = SpecialFontHelper.isBasicRange(cs);
				if (isInBasicRange) {
					for (int i = 0; i < cs.length; i++) {
						cs[i] |= 0xf000;
					}
				} else {
					outOfRange = true;
				}
			}
			if (outOfRange) {
				needMapSpecialChar = outOfRange;
			}
		}
		if (needMapSpecialChar) {
			SpecialFontHelper.mapChars(cs, fontType, isCJK);
		}
	}

	/**
	 * Sums charWidth over each character, so an empty string gives 0.
	 */
	public float stringWidth(String str, emo.simpletext.view.CharAttrs attrs, boolean isFrench, int flags) {
		float returnValue = 0;
		int start = 0;
		int end = str.length();
		for (; start < end; start++) {
			returnValue += charWidth(str.charAt(start), attrs, isFrench, flags);
		}
		return returnValue;
	}

	@Override
	public int stringWidth(String str) {
		return (int) (stringWidth(str, emo.simpletext.view.CharAttrs.DEFAULT, FontUtil.defaultFlag(), 0));
	}

	@Override
	public String toString() {
		return getClass().getName() + "[font=" + getFont() + "ascent=" + getAscent() + ", descent=" + getDescent() + ", height=" + getHeight() + "]";
	}
}
