/*
 * Wraps a Font with a fractional layout size kept apart from the rounded AWT size, plus a family
 * name, a CJK flag and a mark hash used for identity. The main constructor may accept a substitute
 * font name: taken as given if FontMetricsData.isValidName accepts it, else normalized with
 * FontUtil.normalizeFontName and checked again, and an accepted substitute replaces the mark and
 * CJK flag. Each deriveFont override and getClone builds through the private attribute-map
 * constructor, which leaves the extra fields at defaults, then copies them from this font. equals
 * and hashCode take layoutSize, the CJK flag and the mark into account alongside the AWT font
 * state.
 */
package emo.commonkit.font;

import com.android.java.awt.Font;
import com.android.java.awt.font.TransformAttribute;
import com.android.java.awt.geom.AffineTransform;

import com.android.java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.Hashtable;
import java.util.Map;

/**
 * 字体封装类
 *
 */
public class EIOFont extends Font
{
	public String family;  //字体族名
	/**
	 * Keeps fractions: a layoutSize of 10.5 is stored here while the superclass receives
	 * (int)(0.5f + 10.5f) = 11.
	 */
	public float layoutSize; //字号度量精度
	public boolean isCJKFont;
	/**
	 * Hash of the family, or of the substitute name once one is accepted; 0 when the name is null.
	 */
	public int mark; //字体名的哈希值
	
	
	/**
	 * Stays null unless the constructor accepts a substitute.
	 */
	public String beSimilarfont;//替换字体
	public boolean beisCJKFont;
	public int bemark;//替换字体 mark
	
	
	
	
	
	/**
	 * @param name 字体名
	 * @param style 样式
	 * @param layoutSize 度量尺寸
	 * @param beSimilarfont 替换字体名
	 */
	public EIOFont(String name, int style, float layoutSize, String beSimilarfont)
	{
		super(name, style, (int)(0.5f + layoutSize));
		family = getFamily();
		if(family ==null)family = getName();
        //实际运用的号数是用的度量精度 而不是父类磁化的号数
		//该参数不会影响到getSize()的结果
		this.layoutSize = layoutSize;
		isCJKFont = FontFileParseKit.isFallbackFamily(family);
		mark = family==null?0:family.hashCode();
		// A substitute equal to the font's own name, or null, is ignored and the family-based mark
		// stays.
		if(beSimilarfont !=null&&!beSimilarfont.equals(name)){
			//替换字体名有效
			if(FontMetricsData.isValidName(beSimilarfont)){
				this.beSimilarfont = beSimilarfont;
				beisCJKFont = FontFileParseKit.isFallbackFamily(beSimilarfont);
				this.mark = bemark = beSimilarfont==null ? 0 : beSimilarfont.hashCode();
				this.isCJKFont = beisCJKFont;
			}else{
				//系统字体替换名 
				beSimilarfont = FontUtil.normalizeFontName(beSimilarfont);
				if(FontMetricsData.isValidName(beSimilarfont)){
					this.beSimilarfont = beSimilarfont;
					beisCJKFont = FontFileParseKit.isFallbackFamily(beSimilarfont);
					this.mark = bemark = beSimilarfont==null?0:beSimilarfont.hashCode();
					this.isCJKFont = beisCJKFont;
				}
			}
			
			
		}



	}
	
	
	/**
	 * 拷贝接口
	 * @param font
	 */
	public EIOFont(EIOFont font)
	{
		// The superclass gets the rounded int size while layoutSize keeps the fraction from the
		// source.
		super(font.getName(), font.getStyle(), font.getSize());
		this.family = font.getFamily();
		if(family ==null)family = font.getName();
		this.layoutSize = font.layoutSize;
		// isCJKFont and mark are copied from the source, so a substituted source keeps its values.
		this.isCJKFont = font.isCJKFont;
		mark = font.mark;
		this.beSimilarfont = font.beSimilarfont;
		this.beisCJKFont = font.beisCJKFont;
		this.bemark = font.bemark;
	}

	/**
	 * 由属性构造
	 * @param attributes
	 */
    private EIOFont(Map attributes)
    {
    	super(attributes);
    }
    
	/**
	 * Each ffApply works on a new Hashtable copy, so the source attribute map is not changed.
	 */
	private static Hashtable ffApply(float s, Map attrs) 
	{
        Hashtable newAttrs = new Hashtable(attrs);
        newAttrs.put(TextAttribute.SIZE, new Float(s));
        return newAttrs;
    }
	
	/**
	 * Bold and italic bits set or remove WEIGHT and POSTURE, so deriving PLAIN strips both.
	 */
	private static Hashtable ffApply(int style, Map attrs) {
		Hashtable newAttrs = new Hashtable(attrs);
		if ((style & BOLD) != 0) {
			newAttrs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		} else {
			newAttrs.remove(TextAttribute.WEIGHT);
		}
		if ((style & ITALIC) != 0) {
			newAttrs.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		} else {
			newAttrs.remove(TextAttribute.POSTURE);
		}
		return newAttrs;
	}
	
	private static Hashtable ffApply(AffineTransform trans, Map attrs) {
		Hashtable newAttrs = new Hashtable(attrs);
		newAttrs.put(TextAttribute.TRANSFORM, new TransformAttribute(trans));
		return newAttrs;
	}
	
	@Override
	 public Font deriveFont(float size)
	{
        // The SIZE attribute and layoutSize both change, so getFontSize() returns the new value.
        EIOFont font = new EIOFont(ffApply(size, getAttributes()));
		font.layoutSize = size;
		font.family = family;
		font.isCJKFont = isCJKFont;
		font.mark = mark;
		
		font.beisCJKFont = beisCJKFont;
		font.bemark = bemark;
			font.beSimilarfont =  beSimilarfont;
		
		return font;
    }
	 
    /**
     * Only the style changes; layoutSize and the identity fields carry over.
     */
    @Override
    public Font deriveFont(int style) {
    	EIOFont f = new EIOFont(ffApply(style, getAttributes()));
        f.layoutSize = this.layoutSize;
        
    	f.family = family;
		f.isCJKFont = isCJKFont;
		f.mark = mark;
		
		f.beisCJKFont = beisCJKFont;
		f.bemark = bemark;
			f.beSimilarfont =  beSimilarfont;
		
		return f;
    }
    @Override
    public Font deriveFont(int style, float size)
	{
        // layoutSize takes the new size; the other EIOFont fields are copied from this font.
        EIOFont font = new EIOFont(ffApply(style, ffApply(size, getAttributes())));
        font.layoutSize = size;
		font.family = family;
		font.isCJKFont = isCJKFont;
		font.mark = mark;
		font.beisCJKFont = beisCJKFont;
		font.bemark = bemark;
		font.beSimilarfont = beSimilarfont;
		return font;
    }
    
    /**
     * The transform is applied first and the style on top of that map.
     */
    @Override
    public Font deriveFont(int style, AffineTransform trans)
	{
		EIOFont f = new EIOFont(ffApply(style, ffApply(trans, getAttributes())));
        f.layoutSize = this.layoutSize;
		f.family = family;
		f.isCJKFont = isCJKFont;
		f.mark = mark;
		
		f.beisCJKFont = beisCJKFont;
		f.bemark = bemark;
			f.beSimilarfont =  beSimilarfont;
		
		return f;
	}
    
    @Override
    public Font deriveFont(AffineTransform trans)
	{
		EIOFont f = new EIOFont(ffApply(trans, getAttributes()));
        f.layoutSize = this.layoutSize;
		f.family = family;
		f.isCJKFont = isCJKFont;
		f.mark = mark;
		
		f.beisCJKFont = beisCJKFont;
		f.bemark = bemark;
			f.beSimilarfont =  beSimilarfont;
		
		return f;
	}
    
    /**
     * Only keys from getAvailableAttributes with non-null values are merged; layoutSize is copied
     * from this font, not taken from any SIZE in the map.
     */
    @Override
    public Font deriveFont(Map attributes)
	{
        Hashtable newAttrs = new Hashtable(getAttributes());
        AttributedCharacterIterator.Attribute[] keys = getAvailableAttributes();

        for (int i = 0; i < keys.length; i++) {
            Object value = attributes.get(keys[i]);
            if (value != null) {
                newAttrs.put(keys[i], value);
            }
        }
        EIOFont f = new EIOFont(newAttrs);
        f.layoutSize = this.layoutSize;
        
        f.family = family;
		f.isCJKFont = isCJKFont;
		f.mark = mark;
		
		f.beisCJKFont = beisCJKFont;
		f.bemark = bemark;
			f.beSimilarfont =  beSimilarfont;
		
        return f;
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
    	super.finalize();
    }
    
    /**
     * Only clears family; a later getFamily call fills it again from the superclass name.
     */
    public void dispose()
    {
    	family = null;
    }
    
     
     /**
      * Between two EIOFonts, layoutSize, CJK flag and mark must match, and when this font has a
      * substitute, the other's substitute name and CJK flag must match too before super.equals is
      * consulted; when this font has none, the other's substitute is not checked.
      */
     @Override
     public boolean equals(Object obj) 
	 {
			if (obj == this) {
				return true;
			}
			if (obj instanceof EIOFont) {
				EIOFont font = (EIOFont)obj;
				return  layoutSize == font.layoutSize && isCJKFont == font.isCJKFont
						&&  mark == font.mark 
						
						&& (beSimilarfont==null||beSimilarfont.equals(font.beSimilarfont) && beisCJKFont == font.beisCJKFont)
						
						&&  super.equals(font);
			}
        return super.equals(obj);
    }
    
    
    /**
     * layoutSize is scaled by 1000 and truncated, so 10.5 contributes 10500; the font name's hash
     * is mixed in only when a substitute is set.
     */
    @Override
    public int hashCode() 
	{
	    int result = 17;
	    result     = 37 * result + (int)(layoutSize * 1000  );
	    result     = 37 * result + (isCJKFont?1:0);
	    result     = 37 * result + mark;
	    if(beSimilarfont !=null)
	   		 result     = 37 * result + name.hashCode();
	 
		return result;
    }
    
    @Override
    public Map getAttributes()
    {
    	return super.getAttributes();
    }
    
     /**
      * Copies through the attribute map, then carries over every EIOFont field, including the
      * fractional size.
      */
     public EIOFont getClone()
    {
    	EIOFont font = new EIOFont(getAttributes());
    	font.layoutSize = this.layoutSize;
        font.family = family;
		font.isCJKFont = isCJKFont;
		font.mark = mark;
		
		font.beisCJKFont = beisCJKFont;
		font.bemark = bemark;
			font.beSimilarfont =  beSimilarfont;
		
		return font;
    }
    
    /**
     * Returns the unrounded layout size, e.g. 10.5 where getSize() gives 11.
     */
    public float getFontSize()
    {
     	return layoutSize;
    }
    
    @Override
    public String getName()
    {
    	return name;
    }
    
     @Override
     public String toString()
    {
    	return "[ family : " + family + ", style : "
    	       + this.style + ", size : "+ size+" ]";
    }
    
    /**
     * Fills family lazily from the superclass name and falls back to a fixed default family, so
     * the result is never null.
     */
    @Override
    public String getFamily()
    {
    	if (family == null)
    	{
    		family = super.getName();
    	}
    	if (family == null)
    	{
    		family = super.getName();
    	}
    	if (family == null)
    	{
    		family = "Droid Sans";
    	}
    	return family;
    }
}
