/*
 * Combines four EIOFont faces (normal, asian, arab, reserved) and two plain Font links into one
 * Font whose family, style and size come from the normal face. The constructor folds
 * font-directory, symbol-font and charset tests on the parts' family names into the symbol bit
 * set. Every deriveFont override applies the same argument to all six parts and builds a new
 * composite, so the flags are recomputed for it. equals and hashCode look only at the four EIOFont
 * parts, and equals also at symbol, never at the links.
 */
package emo.commonkit.font;

import com.android.java.awt.Font;
import com.android.java.awt.geom.AffineTransform;

import java.util.Map;

/**
 * 这部分是字体回退处理类,对字体进行封装，实现对各种字型的回退调用
 * 
 */
public class EIOCmpstFont extends Font {

	/**
	 * 封装标准字型
	 */
	public EIOFont normalFont;

	/**
	 * 封装亚洲字型
	 */
	public EIOFont asianFont;

	/**
	 * 封装阿拉伯字型
	 */
	public EIOFont arabFont;

	/**
	 * 封装保留字型
	 */
    public EIOFont reservedFont;

	/**
	 * Must not be null: the constructor reads its family name to decide bits 0x08 and 0x02.
	 */
	public Font latinLinkFont;// 西文字型链接

	/**
	 * Must not be null: its family name decides bit 0x20.
	 */
	public Font asianLinkFont;// 东亚字型链接

	/**
	 * Bit set built only in the constructor. 0x04 and 0x200000 are set when the normal family is a
	 * symbol font, 0x08 when the latin link family is in the font directory, and 0x02 when that
	 * link is also a symbol font. 0x10 is set for a symbol reserved family and 0x20 for an asian
	 * link in the font directory, plus the charset flags of the asian and normal families.
	 */
	public int symbol; // 字型标志位

	/**
	 * Cached family name. dispose resets it to null, after which getFamily refills it from the
	 * Font superclass.
	 */
	String family;// 字型名称

	/**
	 * 由各类字型及字型链接构造复合字型
	 */
	public EIOCmpstFont(EIOFont normal , EIOFont asian , EIOFont arab , EIOFont reserved , Font latinLink , Font asianLink) {
		// The superclass is built from the normal face, so inherited Font queries report its
		// family, style and size; normal, asian, reserved and both links are dereferenced here and
		// must not be null.
		super(normal.getFamily(), normal.getStyle(), normal.getSize());
		family = normal.family;
		normalFont = normal;
		asianFont = asian;
		arabFont = arab;
		reservedFont = reserved;

		latinLinkFont = latinLink;// 西文字型链接
		asianLinkFont = asianLink;// 东亚字型链接

		symbol |= FontUtil.isSymbolFont(family) ? 0x04 : 0x00;
		// Bit 0x02 is only tested when the latin link family is in the font directory; otherwise
		// both 0x08 and 0x02 stay clear.
		if (FontFileParseKit.isInFontDirectory(latinLinkFont.getFamily())) {
			symbol |= 0x08;
			symbol |= FontUtil.isSymbolFont(latinLinkFont.getFamily()) ? 0x02 : 0x00;
		}

		symbol |= FontUtil.isSymbolFont(reservedFont.family) ? 0x10 : 0x00;

		symbol |= FontFileParseKit.isInFontDirectory(asianLinkFont.getFamily()) ? 0x20 : 0x00;
		// Charset flags are ORed together, so bits from the asian and normal families merge and
		// cannot be told apart afterwards.
		symbol |= FontFileParseKit.getCharsetFlag(asianFont.family);
		symbol |= FontFileParseKit.getCharsetFlag(family);

		symbol |= FontUtil.isSymbolFont(family) ? 0x200000 : 0x00;
	}

	/**
	 * 根据字号进行派生
	 */
	public Font deriveFont(float size) {
		// Each EIOFont part must derive to an EIOFont, else the cast throws ClassCastException;
		// the links stay plain Font.
		return new EIOCmpstFont((EIOFont) normalFont.deriveFont(size),
				(EIOFont) asianFont.deriveFont(size),
				(EIOFont) arabFont.deriveFont(size),
				(EIOFont) reservedFont.deriveFont(size),
				latinLinkFont.deriveFont(size),
				asianLinkFont.deriveFont(size));
	}

	public Font deriveFont(int style) {
		return new EIOCmpstFont((EIOFont) normalFont.deriveFont(style),
				(EIOFont) asianFont.deriveFont(style),
				(EIOFont) arabFont.deriveFont(style),
				(EIOFont) reservedFont.deriveFont(style),
				latinLinkFont.deriveFont(style),
				asianLinkFont.deriveFont(style));
	}

	/**
	 * 根据字型格式与字号进行派生
	 */
	public Font deriveFont(int style, float size) {
		return new EIOCmpstFont((EIOFont) normalFont.deriveFont(style, size),
				(EIOFont) asianFont.deriveFont(style, size),
				(EIOFont) arabFont.deriveFont(style, size),
				(EIOFont) reservedFont.deriveFont(style, size),
				latinLinkFont.deriveFont(style, size), asianLinkFont.deriveFont(
						style, size));
	}

	public Font deriveFont(int style, AffineTransform trans) {
		return new EIOCmpstFont((EIOFont) normalFont.deriveFont(style, trans),
				(EIOFont) asianFont.deriveFont(style, trans),
				(EIOFont) arabFont.deriveFont(style, trans),
				(EIOFont) reservedFont.deriveFont(style, trans),
				latinLinkFont.deriveFont(style, trans), asianLinkFont
						.deriveFont(style, trans));
	}

	public Font deriveFont(AffineTransform trans) {
		return new EIOCmpstFont((EIOFont) normalFont.deriveFont(trans),
				(EIOFont) asianFont.deriveFont(trans),
				(EIOFont) arabFont.deriveFont(trans),
				(EIOFont) reservedFont.deriveFont(trans), latinLinkFont
						.deriveFont(trans), asianLinkFont.deriveFont(trans));
	}

	public Font deriveFont(Map attributes) {
		return new EIOCmpstFont((EIOFont) normalFont.deriveFont(attributes),
				(EIOFont) asianFont.deriveFont(attributes),
				(EIOFont) arabFont.deriveFont(attributes),
				(EIOFont) reservedFont.deriveFont(attributes), latinLinkFont
						.deriveFont(attributes), asianLinkFont
						.deriveFont(attributes));
	}

	/**
	 * Only the four EIOFont parts are disposed, while the links are just dropped. Afterwards,
	 * methods that read the parts hit null fields, so the object must not be derived, compared,
	 * hashed or printed.
	 */
	public void dispose() {
		normalFont.dispose();
		normalFont = null;
		asianFont.dispose();
		asianFont = null;
		arabFont.dispose();
		arabFont = null;
		reservedFont.dispose();
		reservedFont = null;
		latinLinkFont = null;
		asianLinkFont = null;
		family = null;
		symbol = 0;
	}

	@Override
	public boolean equals(Object amFont) {
		if (amFont == this) {
			return true;
		}

		if (amFont instanceof EIOCmpstFont) {
			EIOCmpstFont amTemp = (EIOCmpstFont) amFont;
			// The link fonts are not compared, so composites that differ only in their links are
			// equal when symbol also matches.
			return amTemp.normalFont.equals(normalFont)
					&& amTemp.asianFont.equals(asianFont)
					&& amTemp.arabFont.equals(arabFont)
					&& amTemp.reservedFont.equals(reservedFont)
					&& (amTemp.symbol == symbol) ? true : false;
		} else {
			return false;
		}
	}

	public Font getArabFont() {
		return arabFont;
	}

	public Font getAsianFont() {
		return asianFont;
	}

	public Font getAsianLinkFont() {
		return asianLinkFont;
	}

	/**
	 * 获取一个新的当前字符族字符的副本
	 */
	public EIOCmpstFont getClone() {
		// Parts are copied through the EIOFont copy constructor, while the links are rebuilt from
		// family, style and size only, so any transform or other attribute on a link is not
		// carried over.
		return new EIOCmpstFont(new EIOFont(normalFont),
				new EIOFont(asianFont), new EIOFont(arabFont),
				new EIOFont(reservedFont), new Font(latinLinkFont.getFamily(),
						latinLinkFont.getStyle(), latinLinkFont.getSize()),
				new Font(asianLinkFont.getFamily(), asianLinkFont.getStyle(),
						asianLinkFont.getSize()));
	}

	public String getFamily() {
		if (family == null) {
			family = super.getFamily();
		}
		return family;
	}

	public Font getLatinLinkFont() {
		return latinLinkFont;
	}

	public Font getNormalFont() {
		return normalFont;
	}

	public Font getReservedFont() {
		return reservedFont;
	}

	@Override
	public int hashCode() {
		// Uses the same four parts that equals compares, so equal composites hash alike; symbol
		// and the links are left out.
		int result = 17;
		result = 37 * result + normalFont.hashCode();
		result = 37 * result + asianFont.hashCode();
		result = 37 * result + arabFont.hashCode();
		result = 37 * result + reservedFont.hashCode();
		return result;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(10);
		buffer.append("normalFaimly: ").append(normalFont.toString()).append(
				"      asianFamily: ").append(asianFont.toString()).append(
				"      arabFamily: ").append(arabFont.toString()).append(
				"      reservedFamily: ").append(reservedFont.toString());
		return buffer.toString();
	}
}
