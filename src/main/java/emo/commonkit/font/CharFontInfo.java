/*
 * Holds one character with its font, style byte, paint, size and an index that starts at -1, all
 * exposed only through getters. clone copies an instance, and isSameAs compares two instances
 * field by field.
 */
package emo.commonkit.font;

import com.android.java.awt.Font;
import com.android.java.awt.Paint;

/**
* 字体信息
* 包含字符、字号、字体、样式、颜色
*/
public class CharFontInfo implements Cloneable
{
	/** 字符 */
	private char ch;
	/** 字体 */
	private Font font;
	/** 样式 */
	private byte style;
	/** 颜色 */
	private Paint paint;
	/** 字号 */
	private int size;

	/** 索引 */
	private int index = -1;
	
	 /**
	  * 获取字号
	  * 
	  * @return 字号
	  */
    public int getSize() {
		return size;
	}
    
    public byte getStyle() {
		return style;
	}
    
    public int getIndex() {
		return index;
	}
    
    /**
	 * 复制当前字体信息，失败时返回null
	 * 
	 * @return 副本
	 */
    @Override
	public Object clone() throws CloneNotSupportedException {
    	CharFontInfo copy = null;
		try {
			// Font and Paint are references, so the copy shares them with the original; the
			// primitive fields are copied by value.
			copy = (CharFontInfo) super.clone();
			copy.font = font;
			copy.ch = ch;
			copy.style = style;
			copy.paint = paint;
			copy.size = size;
			copy.index = index;
		} catch (CloneNotSupportedException e) {
			copy = null;
		}
		return copy;
	}
    
    /**
	 * 获取字体
	 * 
	 * @return 字体
	 */
    public Font getFont() {
		return font;
	}

    public Paint getPaint() {
		return paint;
	}
    
    public char getChar() {
		return ch;
	}
    
    /**
    * 判断两个字符信息是否相同
    * 字符、颜色、字体、字号、样式、索引均相同时才返回true
    * @return 相同时，返回true
    */
    public boolean isSameAs(CharFontInfo c2){
    	if (c2 == null) {
            return false;
        }
        // A null font or paint here makes the result false even when c2 also holds null there, so
        // two unset instances never match.
        if ((font != null) && (font.equals(c2.getFont())) && (style == c2.getStyle()) &&
            (ch == c2.getChar()) && (paint != null) && (paint.equals(c2.getPaint())) &&
            (size == c2.getSize()) && (index == c2.getIndex())) {
            return true;
        }
        return false;
    }
}
