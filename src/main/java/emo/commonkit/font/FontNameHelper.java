/*
 * Sets and repairs the Latin, Asia and complex-script font names on text attribute sets through
 * the document's attribute style manager. replaceWithFont builds attributes for a chosen font and
 * replaces the selection. It raises the shared replacing flag around that call, so fixFontNames,
 * which picks fallback fonts from the first character of inserted text, leaves those attributes
 * alone. toPunctuationPair and convertFontName are standalone string mappings.
 */
package emo.commonkit.font;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.ebeans.Theme;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

public class FontNameHelper {

	// 替换选中文字期间为true，此时不修复字体
	public static boolean replacing;

	// 设置字体名
	public static void setFontNames(String name, SimpleTextView view, ESimpleAttributeSet attr, long[] idxs) {
		// Names outside FontUtil.knownFontNames leave attr unchanged.
		if (!FontUtil.knownFontNames.contains(name))
			return;
		
		STAttrStyleManager mgr = view.getDocument().getAttributeStyleManager();
		
		boolean isFarEast = false;
		// A fallback family fills the Asia and Latin slots and sets the far-east flag. Any other
		// name fills the Latin and complex-text slots and clears the flag, leaving the Asia name
		// as it was.
		if (FontFileParseKit.isFallbackFamily(name)) {
			mgr.setAsiaName(attr, name);
			mgr.setLatinName(attr, name);
			isFarEast = true;
		} else {
			mgr.setLatinName(attr, name);
			mgr.setComplexTextName(attr, name);
		}
		mgr.setFarEastScript(attr, isFarEast);
	}
    
	// 修复字体和英文标点字体
	public static void fixFontNames(Document2 doc, AttributeSet2 atrset,
			String str_1) {
		// Only the first character of str_1 decides the outcome; later characters are never
		// examined.
		if (replacing || str_1 == null || str_1.length() == 0)
			return;
		if (atrset == null)
			return;
		if (!(atrset instanceof ESimpleAttributeSet))
			return;
		
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		char ch = str_1.charAt(0);
		int boldItalicType = styleManager.getBoldItalicType(atrset);
		if (FontUtil.isDoubleByteChar(ch, true)) { // 处理双字节字符
			String fontName = styleManager.getAsiaName(atrset);
			// For these characters the Latin slot takes the current Asia name and the far-east
			// flag takes FontUtil.farEastScript.
			if (FontUtil.usesAsiaNameForLatin(ch)) {
				ESimpleAttributeSet attrs = (ESimpleAttributeSet)atrset;
				styleManager.setFarEastScript(attrs, FontUtil.farEastScript);
				styleManager.setLatinName(attrs, fontName);
			}
			// Fallback order when the Asia font cannot draw ch: Batang for Korean characters or
			// symbols; DefaultFontName.ASIA_FALLBACK in both the Asia and Latin slots when
			// needsAsiaFallback holds; otherwise the first theme font.
			if (!FontFileParseKit.canDisplay(fontName, boldItalicType, ch)) {
				if (FontUtil.isKoreanChar(ch) || FontUtil.isKoreanSymbol(ch)) {
					styleManager.setAsiaName(((ESimpleAttributeSet) atrset), "Batang");
				} else if (FontUtil.needsAsiaFallback(ch)) {
					ESimpleAttributeSet attrs = (ESimpleAttributeSet) atrset;
					String name = DefaultFontName.ASIA_FALLBACK;
					styleManager.setAsiaName(attrs, name);
					styleManager.setLatinName(attrs, name);
					styleManager.setFarEastScript(attrs, FontUtil.farEastScript);
				} else {
					styleManager.setAsiaName(((ESimpleAttributeSet) atrset), Theme.fontFamilies[0]);
				}
			}
		} else {
			String fontName = styleManager.getLatinName(atrset);
			if (FontUtil.isSymbolFont(fontName)) {
				char oneByte = ch;
				// With a symbol font, characters up to 255 keep it. For example, 0x41 stays, while
				// 0x4E00 switches the Latin name to the third theme font.
				if (oneByte > 255){
					styleManager.setLatinName(((ESimpleAttributeSet) atrset), Theme.fontFamilies[2]);
				}

			} else {
				if (!FontFileParseKit.canDisplay(fontName, boldItalicType, ch)){
					styleManager.setLatinName(((ESimpleAttributeSet) atrset), Theme.fontFamilies[2]);
				}
			}
		}
		
		// For a special first character, complex-script documents copy the Latin name into the
		// complex-text slot; other documents only reset the far-east flag.
		if (FontUtil.isSpecialCharAt(str_1, 0)) {
			if (TextControl.isComplexScriptType(doc.getContentType())) {
				// 复杂文字使用Latin字体
				String latinName = styleManager.getLatinName(atrset);
				styleManager.setComplexTextName((ESimpleAttributeSet)atrset, latinName);
			} else {
				styleManager.setFarEastScript((ESimpleAttributeSet) atrset, FontUtil.farEastScript);
			}
		}
	}

	// 将单个标点转换为对应的成对标点，left为true时顺序相反
	public static String toPunctuationPair(String str, boolean left) {
		// Null input, input whose length is not 1, and unlisted characters come back unchanged.
		// Example: “ with left false gives “”, and with left true gives ”“.
		if (str != null && str.length() == 1) {
			switch (str.charAt(0)) {
			case '‘':
				str = left ? "’‘" : "‘’";
				break;
			case '“':
				str = left ? "”“" : "“”";
				break;
			case '。':
				str = "。";
				break;
			case '《':
				str = "《》";
				break;
			case '【':
				str = "【】";
				break;
			case '〔':
				str = "〔〕";
				break;
			case '〖':
				str = "〖〗";
				break;
			case '！':
				str = "！";
				break;
			case '（':
				str = left ? "）（" : "（）";
				break;
			case '，':
				str = "，";
				break;
			case '：':
				str = "：";
				break;
			case '？':
				str = "？";
				break;
			case '｛':
				str = left ? "｝｛" : "｛｝";
				break;
			case '\uffeb':
				str = "；";
				break;
			default:
				break;
			}
		}
		return str;
	}

	// 按字体名替换选中的文字
	public static void replaceWithFont(SimpleTextView view, String fontName, String str, long start, long end, boolean paint) {
		view.stopViewEvent();
		view.initActiveCompoundEdit();
		Document2 doc = view.getDocument();
		STAttrStyleManager styleMgr = doc.getAttributeStyleManager();
		// attr starts from the view's current input attributes, so any slot not set below keeps
		// its value.
		ESimpleAttributeSet attr = new ESimpleAttributeSet(view.getInputAttributes(), doc);

		if (FontUtil.isSymbolFont(fontName)) {
			// 符号字体：将字符映射到PUA区（0xF000起）
			char[] chars = str.toCharArray();
			boolean replaced = false;
			int i = 0, len = chars.length;
			char ch;
			for (; i < len; i++) {
				ch = chars[i];
				// (ch >> 12) == 0 holds only for ch below 0x1000. For example, 'A' (0x41) becomes
				// 0xF041, while 0x4E00 is left as is.
				if ((ch >> 12) == 0) {
					chars[i] += 0xF000;
					replaced = true;
				}
			}
			if (replaced) {
				str = new String(chars);
			}
			styleMgr.setReplaceFontName(attr, fontName);
			styleMgr.setFarEastScript(attr, false);
		} else {
			if (fontName != null && fontName.length() > 0) {
				// 转换字体名
				fontName = convertFontName(fontName);
				
				// 远东字体不支持该字符时使用宋体
				char ch = str.charAt(0);
				if (FontFileParseKit.isFallbackFamily(fontName)) {
					if (!FontFileParseKit.canDisplay(fontName, 0, ch)) {
						fontName = "宋体";
					}
		    		
					styleMgr.setFarEastScript(attr, true);
					styleMgr.setAsiaName(attr, fontName);
					styleMgr.setLatinName(attr, fontName);
				} else {
					// 不是远东字体
					styleMgr.setFarEastScript(attr, false);
					styleMgr.setLatinName(attr, fontName);
				}
				
				if (FontUtil.isComplexChar(ch)) {
					styleMgr.setComplexTextName(attr, DefaultFontName.COMPLEX_TEXT);
				}
			} else {
				// A null or empty fontName resets Asia to the first theme font and Latin to the
				// third.
				styleMgr.setAsiaName(attr, Theme.fontFamilies[0]);
				styleMgr.setLatinName(attr, Theme.fontFamilies[2]);
			}
		}
		
		// While replacing is true, fixFontNames returns at once, so the attributes chosen above
		// are not overridden during the replacement.
		replacing = true;
		view.replaceSelection(str, start, end, attr);
		replacing = false;
		view.startViewEvent();
	}
	
	private static String convertFontName(String fontName) {
		// The mapping depends on FontUtil.useEnglishNames; unlisted names pass through unchanged.
		if (FontUtil.useEnglishNames) {
			if (fontName.equals("Brightline Serif")) {
				fontName = "Northwind Serif";
			}
		} else {
			if (fontName.equals("北风明体")) {
				fontName = "宋体";
			} else if (fontName.equals("Northwind Serif")) {
				fontName = "SimSun";
			}
		}
		return fontName;
	}

	public static void reserved(boolean set) {
	}
	
	public static void setAllFontNames(STAttrStyleManager styleMgr,
			ESimpleAttributeSet attrs, String name) {
		styleMgr.setLatinName(attrs, name);
		styleMgr.setAsiaName(attrs, name);
		// The complex-text slot gets the third theme font rather than name.
		styleMgr.setComplexTextName(attrs, Theme.fontFamilies[2]);
		styleMgr.setReplaceFontName(attrs, name);
	}
}
