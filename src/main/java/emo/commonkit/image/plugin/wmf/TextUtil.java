/*
 * Converts metafile text bytes into strings and draws them onto a Graphics2D. getText picks a
 * decoding path from the logical font's face name and charset. paint then sets antialiasing hints,
 * applies horizontal alignment from the environment's text-align flags and walks the string using
 * the per-character advance array. It hands each character, or the whole string when there is no
 * advance array or the font is rotated, to paint_. paint_ positions the baseline, rotates by the
 * font escapement, remaps characters for certain symbol-style fonts and restores the graphics
 * transform afterwards, while the environment's current position follows the drawing.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics2D;

import emo.commonkit.font.ArabicUtil;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.SpecialFontHelper;

import com.android.java.awt.font.TextAttribute;
import java.io.UnsupportedEncodingException;
import java.text.AttributedString;

import com.android.java.awt.GraphicsUtil;

import com.android.java.awt.geom.AffineTransform;

/**
 * 文 本 处 理
 */
public class TextUtil {
	
	private static AffineTransform scale;
	
	/**
	 * Decodes the raw bytes with getText, so the face-name and charset rules there decide the
	 * characters before any drawing.
	 */
	public static void paint(Graphics2D g, IDCEnvironment dcenv, BasicFont basicFont, Font font, byte[] data, String enc, int[] offset, int sx, int sy) {
		String text = getText(basicFont, font, data, enc);
		paint(g, dcenv, basicFont, font, text, enc, offset, sx, sy);
	}
	
	public static void paint(Graphics2D g, IDCEnvironment dcenv, BasicFont basicFont, Font font, String text, String enc, int[] offset, int sx, int sy) {
		RenderingHints.Key key;
		Object value;
		// Small hinted fonts (size 12 or less) get both shape and text antialiasing turned off;
		// every other font gets both turned on.
		if (font.getSize() <= 12 && GraphicsUtil.isHintedFont(font.getName())) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			key = RenderingHints.KEY_TEXT_ANTIALIASING;
			value = RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			key = RenderingHints.KEY_TEXT_ANTIALIASING;
			value = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
		}
		g.setRenderingHint(key, value);

		// With no advance array, or with a nonzero escapement, the whole string is drawn in one
		// call at sx, sy, so no per-character advance happens and paint_ leaves the current
		// position at sx, sy.
		if (offset == null || basicFont.getLfEscapement() != 0) {
			paint_(g, dcenv, basicFont, font, text, sx, sy, 0, null);
			return;
		}
		int len = text.length();
		int align = dcenv.getTextAlign();
		// An alignment of exactly 25 starts drawing from the environment's current position
		// instead of the given sx, sy.
		if (align == 25) {
			sx = dcenv.getCurrentPos().x;
			sy = dcenv.getCurrentPos().y;
		}
		// The start x moves left by half the summed advances when bit 0x04 is set, otherwise by
		// the full sum when bit 0x02 is set; e.g. advances {10, 10, 10} with bit 0x04 shift sx
		// left by 15.
		if ((align & 0x04) != 0 || (align & 0x02) != 0) {
			int w = 0;
			if (basicFont.getLfEscapement() != 0) {
				FontMetrics met = g.getFontMetrics(font);
				w = met.stringWidth(text);
			} else {
				// When the array holds two entries per character, all of them are summed;
				// otherwise only the first min(text length, array length) entries count.
				int clen = offset.length == text.length() * 2 ? offset.length : Math.min(text.length(), offset.length);
				for (int i = 0; i < clen; i++) {
					w += offset[i];
				}
			}
			if ((align & 0x04) != 0) {
				sx -= w / 2;
			} else {
				sx -= w;
			}
		}
		// Inside the branch at the loop below this is true only for one advance per character and
		// false for two per character, which selects how entries are summed.
		boolean noOfs = len == offset.length || offset.length != len * 2;
		int olen = offset.length;
		// The array length matches neither layout, so entries are consumed in sequence: two for a
		// double-byte character and one otherwise, with missing entries counting as 0; e.g. "a中"
		// with {5, 6, 7} advances 5, then 13.
		if (len != olen && offset.length != len * 2) {
			int idx = 0;
			for (int i = 0; i < len; i++) {
				char ch = text.charAt(i);
				int w = 0;
				paint_(g, dcenv, basicFont, font, String.valueOf(ch), sx, sy, i, offset);
				if (FontUtil.isDoubleByteChar(ch, true)) {
					w = idx < olen ? offset[idx] : 0;
					idx++;
					w += idx < olen ? offset[idx] : 0;
					idx++;
				} else {
					w = idx < olen ? offset[idx] : 0;
					idx++;
				}
				sx += w;
			}
			// Leaves the current position after the last character so that following output
			// continues from there.
			dcenv.moveTo(sx, sy);
		} else {
			for (int i = 0; i < len; i++) {
				char ch = text.charAt(i);
				int w = 0;
				boolean bExtendUnicode = false;
				// A high surrogate followed by a low surrogate may be replaced by one mapped char;
				// the pair then advances by its two entries, or by four in the two-per-character
				// layout, and i skips past the low surrogate.
				if (ch >= 0xd800 && ch <= 0xdbff) {
					int i1 = i + 1;
					if (i1 < len) {
						char ch1 = text.charAt(i1);
						if (ch1 >= 0xdc00 && ch1 <= 0xdfff) {
							char repChar = changeExtendUnicodeToChar(basicFont, ch, ch1);
							// changeExtendUnicodeToChar returns the high surrogate itself when no
							// mapping applies, so inequality means a replacement was found.
							if (repChar != ch) {
								bExtendUnicode = true;
								paint_(g, dcenv, basicFont, font, String.valueOf(repChar), sx,
									sy, i, offset);
								if (noOfs) {
									w = offset[i];
									w += offset[i1];
								} else {
									w = offset[i * 2] + offset[i * 2 + 1] + offset[i * 2 + 2];
									w += offset[i * 2 + 3];
								}
								sx += w;
								i = i1;
							}
						}
					}
				} else if (ch >= 0xe000 && ch <= 0xe7c6) {
					// 私用区字符只前进宽度, 不绘制
					if (noOfs) {
						w = offset[i];
					} else {
						w += offset[i * 2];
						w += offset[i * 2 + 1];
					}
					bExtendUnicode = true;
					sx += w;
				}
				// Ordinary characters, and surrogates left unmapped, are drawn one at a time and
				// advanced by their own entry or pair of entries.
				if (!bExtendUnicode) {
					paint_(g, dcenv, basicFont, font, String.valueOf(text.charAt(i)), sx, sy, i, offset);
					if (noOfs) {
						w = offset[i];
					} else {
						w += offset[i * 2];
						w += offset[i * 2 + 1];
					}
					sx += w;
				}
				// Updated after every character so the current position tracks the pen even
				// partway through the string.
				dcenv.moveTo(sx, sy);
			}
		}
	}
	
	/**
	 * 处理扩展unicode码.
	 */
	private static char changeExtendUnicodeToChar(BasicFont font, char h, char l) {
		// 按字体名的哈希值匹配
		if (font != null && font.getLfFaceName() != null && font.getLfFaceName().hashCode() == -809536495) {
			// Combines the surrogate pair into a code point, e.g. high 0xD835 and low 0xDC00 give
			// 0x10000 | 0xD400 = 0x1D400.
			int code = 0x10000 | ((h & 0x3FF) << 10) | (l & 0x3FF);
			int code1 = -1;
			// Six consecutive 26-code ranges are each shifted down by their own constant; any code
			// outside them returns the high surrogate unchanged.
			if (code >= 0x1D400 && code <= 0x1D419) {
				code1 = code - 119743;
			} else if (code >= 0x1D41A && code <= 0x1D433) {
				code1 = code - 119737;
			} else if (code >= 0x1D434 && code <= 0x1D44D) {
				code1 = code - 119795;
			} else if (code >= 0x1D44E && code <= 0x1D467) {
				code1 = code - 119789;
			} else if (code >= 0x1D468 && code <= 0x1D481) {
				code1 = code - 119847;
			} else if (code >= 0x1D482 && code <= 0x1D49B) {
				code1 = code - 119841;
			} else {
				return h;
			}
			return (char)code1;
		}
		return h;
	}

	/**
	 * Carries the font, text color, underline and strikeout from the logical font, and a
	 * background color only when the environment's background mode equals 2.
	 */
	private static AttributedString createAs(String text, BasicFont basicFont, IDCEnvironment dcenv, Font font) {
		AttributedString as = new AttributedString(text);
		if (basicFont.isLfUnderline()) {
			as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		if (basicFont.isLfStrikeOut()) {
			as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}
		as.addAttribute(TextAttribute.FONT, font);
		as.addAttribute(TextAttribute.FOREGROUND, dcenv.getTextColor());
		if (dcenv.getBKMode() == 2) {
			as.addAttribute(TextAttribute.BACKGROUND, dcenv.getBKColor());
		}
		return as;
	}
	
	private static void paint_(Graphics2D g, IDCEnvironment dcenv, BasicFont basicFont, Font font, String text, int sx, int sy, int ichar, int[] offset) {
		int align = dcenv.getTextAlign();
		FontMetrics met = g.getFontMetrics(font);
		int ascent = met.getMaxDescent();
		AffineTransform oldTransform = g.getTransform();

		// Device coordinates come from adjustX_/adjustY_ after the current position is set to the
		// logical sx, sy.
		dcenv.moveTo(sx, sy);
		double x = dcenv.adjustX_(sx);
		double y = dcenv.adjustY_(sy);

		int angle = basicFont.getLfEscapement() / 10;

		// Escapement is in tenths of a degree and divided with integer arithmetic, so 455 rotates
		// by 45 degrees; the negated angle turns text counterclockwise on screen about the drawing
		// point.
		g.rotate(-Math.toRadians(basicFont.getLfEscapement() / 10), x, y);

		// Without bit 0x10, y is moved to a baseline: bit 0x08 moves it up by the font's maximum
		// descent; otherwise it moves down by the maximum ascent for the EMF environment, or by
		// lfHeight scaled by viewport over window height, e.g. 20 * 200 / 100 = 40.
		if ((align & 0x10) == 0) {
			if ((align & 0x08) != 0) {
				y -= ascent;
			} else {
				if (dcenv instanceof emo.commonkit.image.plugin.emf.DCEnvironment) {
					y += met.getMaxAscent();
				} else {
					y += (float)(basicFont.getLfHeight() * dcenv.getViewport().height) / dcenv.getWindow().height;
				}
			}
		}

		Rectangle clip = g.getClipBounds();
		if (clip != null) {
			// A baseline exactly one unit below the clip bottom is pulled up onto the clip's
			// bottom edge.
			if ((y - clip.y - clip.height) == 1) {
				y -= 1;
			}
		}

		g.setColor(dcenv.getTextColor());
		g.setFont(font);

		char[] chars = text.toCharArray();
		String name = basicFont.getLfFaceName();
		// 按字体名的哈希值选择字符映射
		if (name != null) {
			// Face names are matched by String.hashCode; when the needed typeface is loaded, the
			// Symbol and MT Extra cases OR each char with 0xF000 (0x41 becomes 0xF041), otherwise
			// the array is handed to SpecialFontHelper.mapChars.
			switch (name.hashCode()) {
			case -1803656776: // "Symbol"
				if (SpecialFontHelper.getSymbolTypeface() != null) {
					for (int i = 0, len = chars.length; i < len; i++) {
						chars[i] = (char) (chars[i] | 0xF000);
					}
					break;
				}
				SpecialFontHelper.mapChars(chars, -1803656776, false);
				break;
			case -809536495:
				SpecialFontHelper.mapChars(chars, -809536495, false);
				break;
			case -723146697: // "MT Extra"
				if (SpecialFontHelper.getMTExtraTypeface() != null) {
					for (int i = 0, len = chars.length; i < len; i++) {
						chars[i] = (char) (chars[i] | 0xF000);
					}
					break;
				}
				SpecialFontHelper.mapChars(chars, -723146697, false);
				break;
			case 182180826:
				SpecialFontHelper.mapChars(chars, 182180826, false);
				break;
			default:
				break;
			}
		}

		g.drawChars(chars, 0, chars.length, (int) x, (int) y);
		// Restoring the saved transform undoes the rotation so that it does not carry into later
		// drawing.
		g.setTransform(oldTransform);
	}
	
	public static String getText(BasicFont basicFont, Font font, byte[] data, String enc) {
		// 实际字体
		if (font.getName().equals(basicFont.getLfFaceName())) {
			return getText_1(basicFont, data, enc);
		}
		return getText_2(basicFont, font, data, enc);
	}
	
	private static String getText_1(BasicFont basicFont, byte[] data, String enc) {
		String realFaceName = basicFont.getLfFaceName();

		if (ArabicUtil.isShiftedFont(realFaceName)) {
			// 字符码前移29
			char[] chars = new char[data.length];
			for (int i = 0, len = data.length; i < len; i++) {
				// Each unsigned byte drops by 29, e.g. 0x41 (65) gives 36; bytes below 29 wrap
				// through the char cast, so 0x10 gives 0xFFF3.
				chars[i] = (char) ((data[i] & 0xFF) - 29);
			}
			return new String(chars);
		} else if (isSpecialFont(realFaceName)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0, len = data.length; i < len; i++) {
				byte b = data[i];
				char ch;
				// Byte 0xB4 (-76 signed) becomes U+00D7; every other byte maps to the char of its
				// unsigned value.
				if (b == -76)
					ch = '\u00d7';
				else
					ch = (char) (b & 0xFF);
				sb.append(ch);
			}
			return sb.toString();
		}
		return decodeString(basicFont, data, enc);
	}
	
	private static String getText_2(BasicFont basicFont, Font font, byte[] data, String enc) {
		
		String realFaceName = basicFont.getLfFaceName();

		if (ArabicUtil.isShiftedFont(realFaceName)) {
			// 字符码前移29
			char[] chars = new char[data.length];
			for (int i = 0, len = data.length; i < len; i++) {
				chars[i] = (char) ((data[i] & 0xFF) - 29);
			}
			return new String(chars);
		} else if (isSpecialFont(realFaceName)) {
			// Unlike getText_1, no byte is substituted here.
			char[] chars = new char[data.length];
			for (int i = 0, len = data.length; i < len; i++) {
				chars[i] = (char) (data[i] & 0xFF);
			}
			return new String(chars);
		}
		return decodeString(basicFont, data, enc);
	}

	private static boolean isChinese(char c) {
		// True for characters in the CJK ideograph, CJK symbol, general punctuation and
		// halfwidth/fullwidth blocks.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
	
	 private static boolean isSpecialFont(String realFaceName) {
		 // Symbol fonts as judged by FontUtil, plus the face name "Euclid Symbol", bypass charset
		 // decoding.
		 return FontUtil.isSymbolFont(realFaceName) || "Euclid Symbol".equals(realFaceName);
	 }

	/**
	 * 把字符串按指定的字库charset字符集转化
	 */
	public static String decodeString(BasicFont basicFont, byte[] data, String enc) {
		try {
			// The logical font's charset number picks the encoding; an unsupported encoding name
			// or an unlisted charset falls through to platform-default decoding at the end.
			switch (basicFont.getLfCharSet()) {
			case 0: // ANSI
				// For charset 0 the first byte at or above 0x80 decides: 0x80..0x9F picks cp1254
				// and 0xA0..0xFF picks GBK, while all-ASCII data is read as ISO-8859-1; e.g.
				// {0x41, 0xB0, 0x85} decodes as GBK.
				for (byte b : data) {
					if (b >= -128 && b <= -97) {
						return new String(data, "cp1254");
					} else if (b >= -96 && b <= -1) {
						return new String(data, "GBK");
					}
				}
				return new String(data, "ISO-8859-1");
			case 1: // Default
				// A null enc means the platform default charset.
				if (enc == null) {
					return new String(data);
				} else {
					return new String(data, enc);
				}
			case 134:
				return new String(data, "GB2312");
			case 136:
				return new String(data, "Big5");
			case 204: // Russian
				return new String(data, "windows-1251");
			case 222: // Thai
				return new String(data, "cp874");
			case 238: // East Europe
				return new String(data, "cp1250");
			case 255: // OEM
				return new String(data, "cp437");
			case 177: // Hebrew
				return new String(data, "windows-1255");
			case 178: // Arabic
				return new String(data, "windows-1256");
			case 128:
				return new String(data, "Shift_JIS");
			case 129: // Hangul
				return new String(data, "cp949");
			case 130: // Johab
				return new String(data, "x-Johab");
			case 161: // Greek
				return new String(data, "windows-1253");
			case 162: // Turkish
				return new String(data, "cp1254");
			case 163: // Vietnamese
				return new String(data, "cp1258");
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
		}
		return new String(data);
	}

	private static Font getFont_(BasicFont basicFont, Font font) {
		// Family values 0 to 4 choose a logical font name, and any other value chooses "Dialog";
		// style and size come from the given font.
		int family = basicFont.getlfFamily();
		String name;
		switch (family) {
		case 0:
			name = "Default";
			break;
		case 1:
			name = "Serif";
			break;
		case 2:
			name = "SansSerif";
			break;
		case 3:
			name = "Monospaced";
			break;
		case 4:
			name = "DialogInput";
			break;
		default:
			name = "Dialog";
			break;
		}
		return new Font(name, font.getStyle(), font.getSize());
	}

	/**
	 * Font.get font faceName 转换成适合的awt字库名
	 */
	public static Font getViewFont(BasicFont basicFont, Font font) {
		String realFaceName = font.getFamily();
		// Only a font whose family is "Dialog" or "PMingLiU" is replaced by the family-based
		// logical font; any other font is returned as is.
		if(!"Dialog".equals(realFaceName) && !"PMingLiU".equals(realFaceName)) {
			return font;
		}
		return getFont_(basicFont, font);
	}

	/**
	 * Private so that the class is used only through its static methods.
	 */
	private TextUtil() {
	}
}
