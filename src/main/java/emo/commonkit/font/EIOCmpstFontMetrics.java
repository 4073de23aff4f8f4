/*
 * Measures characters for a composite font made of four per-script fonts (normal, Asian, Arabic
 * and reserved), each backed by an EIOFontMetrics fetched from FontCache when the object is built.
 * charWidth maps each character to a display character, classifies it with FontUtil.getCharFlags,
 * and dispatches on the top four flag bits to one of the four metrics. Run and string widths sum
 * per-character widths; the int-returning FontMetrics overrides call the float versions with
 * CharAttrs.DEFAULT, FontUtil.isDefaultRendering() and charInfo 0, then truncate. Line metrics
 * come from the normal metrics unless an Asian or Arabic accessor is used, and dispose nulls all
 * four metrics, so it must be the last call.
 */
package emo.commonkit.font;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;

import emo.simpletext.view.CharAttrs;

import java.util.Arrays;

public class EIOCmpstFontMetrics extends FontMetrics
{
	/**
	 * Per-script metrics; every width and height query below delegates to one of these four.
	 */
	public EIOFontMetrics normalMetrics;
	public EIOFontMetrics asianMetrics;
	public EIOFontMetrics arabMetrics;
	public EIOFontMetrics reservedMetrics;
	
	public EIOCmpstFontMetrics(EIOCmpstFont font)
	{
		super(font);
		normalMetrics = FontCache.getEIOMetrics(font.normalFont);
		asianMetrics = FontCache.getEIOMetrics(font.asianFont);
		arabMetrics = FontCache.getEIOMetrics(font.arabFont);
		reservedMetrics = FontCache.getEIOMetrics(font.reservedFont);
	}

	/**
	 * The display character is worked out first: with bits 0x10 and 4 of charInfo both clear and
	 * scriptType 1 or 2, the character is measured as its upper case; otherwise characters in
	 * 0xF000–0xFFFF are reduced to their low byte, so 0xF041 is measured as 0x41.
	 */
	public float charWidth(char ch, CharAttrs attrs, boolean advanceSide, int charInfo)
	{
		int reservedInfo = charInfo & 0x10;
		char displayCh = ch;
		if (reservedInfo == 0 && (charInfo & 4) == 0)
		{
			int scriptType = attrs.scriptType;
			if (scriptType == 1 || scriptType == 2)
			{
                displayCh = Character.toUpperCase(ch);
			}
		}
		else
		{
			if ((ch >> 12) == 0xf)
			{
				displayCh = (char)(ch & 0x00ff);
			}
		}
		// Flags come from the mapped character, so the classification follows what is actually
		// measured.
		int charType = FontUtil.getCharFlags(displayCh, advanceSide, charInfo);
		float result;
		// 按字符类型的高四位选择对应的度量
		switch(charType & 0xf0000000)
		{
		case 0:
		case 0x10000000:
			if (reservedInfo != 0)
			{
				result = reservedMetrics.getReservedCharWidth(displayCh, attrs, charType);
			}
			else if (ch == displayCh && displayCh != ' ' || attrs.scriptType != 1)
			{
				result = normalMetrics.getCharWidth(displayCh, attrs, charType, charInfo);
			}
			else
			{
				// 由小写转成大写的字符按缩小宽度计算
				result = normalMetrics.getCharWidth(displayCh, attrs, charType, charInfo) * 0.8f;
			}
			break;
		case 0x30000000:
			if (reservedInfo != 0)
			{
				result = reservedMetrics.getPrivateCharWidth(displayCh, attrs, charType, charInfo);
			}
			else
			{
				result = normalMetrics.getPrivateCharWidth(displayCh, attrs, charType, charInfo);
			}
			break;
		case 0x40000000:
			result = arabMetrics.getCharWidth(displayCh, attrs, charType, charInfo);
			break;
		case 0x50000000:
			result = asianMetrics.getPrivateCharWidth(displayCh, attrs, charType, charInfo);
			break;
		case 0x60000000:
			result = asianMetrics.getMonospacedCharWidth(displayCh, attrs, charInfo);
			break;
		case 0x70000000:
			result = asianMetrics.getCharWidth(displayCh, attrs, charType, charInfo);
			break;
		// Covers the top-nibble values not listed above: 0x2 and 0x8 through 0xF (the latter are
		// negative ints).
		default:
			result = normalMetrics.getMonospacedCharWidth(displayCh, attrs, charInfo);
		}
		return result;
	}
	
	/**
	 * Truncates the float width, so 7.9 becomes 7.
	 */
	@Override
	public int charWidth(char ch)
	{
		CharAttrs charAttrs = CharAttrs.DEFAULT;
        boolean advanceSide = FontUtil.isDefaultRendering();
        int charInfo = 0;
        return (int)charWidth(ch, charAttrs, advanceSide, charInfo);
	}

	/**
	 * When charInfo bit 0x200 is set and the Asian family cannot display the character, it is
	 * measured with cached metrics for a fixed fallback family at the Asian style and size.
	 */
	public float charWidth_Asian(char ch, CharAttrs attrs, boolean advanceSide, int charInfo)
	{
		EIOFontMetrics fontMetrics;
		if (( charInfo & 0x200) != 0 && !FontFileParseKit.canDisplay(asianMetrics.family, asianMetrics.style, ch))
		{
			fontMetrics = FontCache.getMetricsByName("宋体", asianMetrics.style, asianMetrics.size);
		}
		else
		{
			fontMetrics = asianMetrics;
		}
		return fontMetrics.charWidth_Asian(ch, attrs, advanceSide, charInfo);
	}

	public float charWidth_Complex(char ch, CharAttrs attrs, boolean advanceSide, int charInfo)
	{
		return arabMetrics.charWidth_Complex(ch, attrs, advanceSide, charInfo);
	}

	/**
	 * Bit 0x100 takes priority over 0x200; under 0x200, characters 0x0100–0x01FF go to the
	 * reserved metrics, and 0xF020–0xF0FF are masked to their low byte, so 0xF041 is measured as
	 * 'A' by the normal metrics.
	 */
	public float charWidth_Latin(char ch, CharAttrs attrs, boolean advanceSide, int charInfo)
	{
		float width = 0f;
		if ((charInfo & 0x100) != 0)
		{
			width = asianMetrics.charWidth_Latin(ch, attrs, advanceSide, charInfo);
		}
		else if ((charInfo & 0x200) != 0)
		{
			if (ch > 0x00ff && ch <= 0x01ff)
			{
				width = reservedMetrics.charWidth_Latin(ch, attrs, advanceSide, charInfo);
			}
			else if (ch >= 0xf020 && ch <= 0xf0ff)
			{
				ch = (char)(ch & 0xff);
				width = normalMetrics.charWidth_Latin(ch, attrs, advanceSide, charInfo);
			}
			else
			{
				width = normalMetrics.charWidth_Latin(ch, attrs, advanceSide, charInfo);
			}
		}
		else
		{
			width = normalMetrics.charWidth_Latin(ch, attrs, advanceSide, charInfo);
		}
		return width;
	}

	public float charWidth_Reserved(char ch, CharAttrs attrs, boolean advanceSide)
	{
		return reservedMetrics.charWidth_Reserved(ch, attrs, advanceSide);
	}

	/**
	 * The end index is clamped to the array length, so offset 3 and length 10 on a 5-char array
	 * sums chars 3 and 4; length 0 gives 0.
	 */
	public float charsWidth(char[] data, int offset, int length, CharAttrs attrs, boolean advanceSide, int charInfo)
	{
		float charWidths = 0f;
		int and = length + offset;
		int llen = data.length;
		if (and > llen)
		{
			and = llen;
		}
		for (int cOff = offset; cOff < and; ++cOff)
		{
			charWidths += charWidth(data[cOff], attrs, advanceSide, charInfo);
		}
		return charWidths;
	}
	
	@Override
	public int charsWidth(char[] data, int offset, int length)
	{
		CharAttrs charAttrs = CharAttrs.DEFAULT;
        boolean advanceSide = FontUtil.isDefaultRendering();
        int charInfo = 0;
		float width = charsWidth(data, offset, length, charAttrs, advanceSide, charInfo);
		return (int)width;
	}

    /**
     * Here length acts as an inclusive end index clamped to data.length - 1: offset 2 and length 4
     * measure chars 2 through 4 as one run through normalMetrics.getCharsWidth, while offset equal
     * to length measures a single char with charWidth.
     */
    public float charsWidth_emoji(char[] data, int offset, int length, CharAttrs attrs, boolean advanceSide, int charInfo)
    {
        float charWidths = 0f;
        int llen = data.length;
        if (length >= llen)
            length = llen - 1;
        if (offset == length)
            charWidths = charWidth(data[offset], attrs, advanceSide, charInfo);
        else
        {
            data = Arrays.copyOfRange(data, offset, length + 1);
            charWidths = normalMetrics.getCharsWidth(data,attrs, charInfo);
        }
        return charWidths;
    }

    /**
     * Same inclusive-end handling as charsWidth_emoji, measuring the run with the normal metrics.
     */
    public float charsWidth_hindi(char[] data, int offset, int length, CharAttrs attrs, boolean advanceSide, int charInfo)
    {
        float charWidths = 0f;
        int llen = data.length;
        if (length >= llen)
        {
            length = llen - 1;
        }
        if(offset == length)
        {
            charWidths = charWidth(data[offset], attrs, advanceSide, charInfo);
        }
        else
        {
            data = Arrays.copyOfRange(data, offset, length + 1);
            charWidths = normalMetrics.getCharsWidth(data,attrs, charInfo);
        }
        return charWidths;
    }
	
	/**
	 * Disposes each metrics object and nulls it; any later width or height call will throw a
	 * NullPointerException.
	 */
	public void dispose()
	{
		normalMetrics.dispose();
		normalMetrics = null;
		asianMetrics.dispose();
		asianMetrics = null;
		arabMetrics.dispose();
		arabMetrics = null;
		reservedMetrics.dispose();
		reservedMetrics = null;
	}

	public Font getArabFont()
	{
		return this.arabMetrics.getFont();
	}

	/**
	 * Arabic line metrics, for callers laying out complex-script text apart from the normal font.
	 */
	public float getArabicAscent(CharAttrs attrs)
	{
		return arabMetrics.getAscent(attrs);
	}

	public float getArabicDescent(CharAttrs attrs)
	{
		return arabMetrics.getDescent(attrs);
	}

	public float getArabicHeight(CharAttrs attrs)
	{
		return arabMetrics.getHeight(attrs);
	}

	public float getArabicLeading(CharAttrs attrs)
	{
		return arabMetrics.getLeading(attrs);
	}

	public float getAscent(CharAttrs attrs)
	{
        return normalMetrics.getAscent(attrs);
	}
	
	@Override
	public int getAscent()
	{
		CharAttrs charAttrs = CharAttrs.DEFAULT;
		float ascent = getAscent(charAttrs);
		return (int)ascent;
	}

	/**
	 * Extra height the Asian special height needs beyond the regular Asian height, floored at
	 * zero: special 14 and height 12 give 2, special 10 gives 0.
	 */
	public float getAsiaCharSpecialHeight(CharAttrs attrs)
	{
		float specHeight = asianMetrics.getSpecialHeight(attrs);
		specHeight = specHeight - asianMetrics.getHeight(attrs);
		specHeight = specHeight >= 0f ? specHeight : 0f;
		return specHeight;
	}

	public float getAsianAscent(CharAttrs attrs)
	{
		return asianMetrics.getAscent(attrs);
	}

	public float getAsianDescent(CharAttrs attrs)
	{
		return asianMetrics.getDescent(attrs);
	}

	public Font getAsianFont()
	{
		return this.asianMetrics.getFont();
	}

	public float getAsianHeight(CharAttrs attrs)
	{
		return this.asianMetrics.getHeight(attrs);
	}

	public float getAsianLeading(CharAttrs attrs)
	{
		return this.asianMetrics.getLeading(attrs);
	}

	public float getDescent(CharAttrs attrs)
	{
        return normalMetrics.getDescent(attrs);
	}
	
	@Override
	public int getDescent()
	{
		CharAttrs charAttrs = CharAttrs.DEFAULT;
		float descent = getDescent(charAttrs);
		return (int)descent;
	}

	public float getHeight(CharAttrs attrs)
	{
		return this.normalMetrics.getHeight(attrs);
	}
	
	@Override
	public int getHeight()
	{
		CharAttrs charAttrs = CharAttrs.DEFAULT;
		float height = getHeight(charAttrs);
		return (int)height;
	}

	public float getLeading(CharAttrs attrs)
	{
		return normalMetrics.getLeading(attrs);
	}

	@Override
	public int getLeading()
	{
		CharAttrs charAttrs = CharAttrs.DEFAULT;
		float leading = getLeading(charAttrs);
		return (int)leading;
	}

	public float getMaxAdvance(CharAttrs charAttrs)
	{
		return normalMetrics.getMaxAdvance(charAttrs);
	}
	
	@Override
	public int getMaxAdvance()
	{
		CharAttrs charAttrs = CharAttrs.DEFAULT;
		float maxAdvance = getMaxAdvance(charAttrs);
		return (int)maxAdvance;
	}

	/**
	 * There is no separate maximum; this returns the normal ascent, as getMaxDescent returns the
	 * normal descent.
	 */
	public float getMaxAscent(CharAttrs charAttrs)
	{
		return getAscent(charAttrs);
	}

	public float getMaxDescent(CharAttrs charAttrs)
	{
		return getDescent(charAttrs);
	}

	/**
	 * Same floored difference as getAsiaCharSpecialHeight, taken from the normal metrics.
	 */
	public float getNoAsiaCharSpecialHeight(CharAttrs attrs)
	{
		float specHeight = normalMetrics.getSpecialHeight(attrs);
		specHeight = specHeight - normalMetrics.getHeight(attrs);
		specHeight = specHeight >= 0f ? specHeight : 0f;
		return specHeight;
	}
	
	public Font getNormalFont()
	{
		return normalMetrics.getFont();
	}
	
	/**
	 * Ascent of the normal metrics taken without any CharAttrs adjustment.
	 */
	public float getOriginalAscent()
	{
		return normalMetrics.getOriginalAscent();
	}
	
	public float getOriginalDescent()
	{
		return normalMetrics.getOriginalDescent();
	}

    public Font getReservedFont()
    {
        return reservedMetrics.getFont();
    }

	/**
	 * Widths table of the normal font only; Asian, Arabic and reserved glyphs are not reflected.
	 */
	@Override
	public int[] getWidths()
	{
		return normalMetrics.getWidths();
	}

	/**
	 * Sums charWidth per char with the same attributes and charInfo; an empty string gives 0.
	 */
	public float stringWidth(String str, CharAttrs attrs, boolean advanceSide, int charInfo)
	{
		int length = str.length();
		float stringWidth = 0f;
        for (int i = 0; i < length; ++i)
        {
        	stringWidth += charWidth(str.charAt(i), attrs, advanceSide, charInfo);
        }
        return stringWidth;
	}

	@Override
	public int stringWidth(String str)
	{
		CharAttrs charAttrs = CharAttrs.DEFAULT;
        boolean advanceSide = FontUtil.isDefaultRendering();
        int charInfo = 0;
		float width = stringWidth(str, charAttrs, advanceSide, charInfo);
		return (int)width;
	}
	
	/**
	 * Reports the normal and Asian fonts plus the truncated default-attribute line metrics.
	 */
	@Override
	public String toString()
	{
		String clsName = getClass().getName();
		return clsName + "[font1=" + getFont() + "font2=" + getAsianFont() + "ascent="
				+ getAscent() + ", descent=" + getDescent() + ", height=" + getHeight() + "]";
	}
}
