package emo.simpletext.model;

import com.android.java.awt.Color;

import doc.model.api.Document2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.ActionInfo;
import emo.doors.ObjectStore;
import emo.doors.SharedAttrLib;
import app.doc.util.ShortTableSearch;
import app.solid.ViewZoomSetting;

/**
 * 接口属性样式的存取接口
 *
 */
public class STAttrStyleManager {
    
    protected SharedAttrLib lib;
    protected int openDocViewType;
    protected boolean isDoubleline;
    
    /**
     * Read by the paragraph setters through getAttributes, by setParaAboveBorder and by
     * setNoneSharedObject. Set it with setDocument before calling any of them.
     */
    protected Document2 doors;
    protected int editorType;

    /**
	 * @param doc 设置所属文档
	 */
	public void setDocument(Document2 doc){
		doors = doc;
	}
	
	/**
	 * @param lib 设置所属属性库
	 */
	public void setLib(SharedAttrLib lib){
		this.lib = lib;
	}

    /**
     * 设置节点类型
     * @param attr 属性集合
     * @param value 节点类型
     */
     final public void setNodeType(ESimpleAttributeSet attr, int value) {
         AttrHelper.setAttribute(attr, 16524, value);
     }

    /**
     * 设置结束位置
     * @param attr 属性集合
     * @param value 结束位置
     */
     final public void setEndPosition(ESimpleAttributeSet attr, int value) {
         AttrHelper.setAttribute(attr, 16528, value);
     }
    
    /**
     * 设置公式
     * @param attr 属性集合
     * @param array 公式
     */
     public void setFormula(ESimpleAttributeSet attr, int array) {
         AttrHelper.setAttribute(attr, 16658, array);
     }
     
     
    /**
     * 设置PG域类型
     * @param attr 属性集合
     * @param type PG域类型
     */
     public void setPGFieldType(ESimpleAttributeSet attr, int type) {
         AttrHelper.setAttribute(attr, -272, type);
     }

    /**
     * 设置移动动作信息，此处不做处理
     * @param attr 属性集合
     * @param array 动作信息
     */
     public void setMoveActionInfo(ESimpleAttributeSet attr, ActionInfo array) {
     }
     
     
    /**
     * 设置是否是field
     * @param set 属性集合
     * @param isField true:是field
     */
     public void setIsField(ESimpleAttributeSet set, boolean isField) {
         int bit = getAttribute(set, 16043);
         // Word 16043 keeps the field state in value bit 0, and both branches set bit 2;
         // setFieldHidden uses bits 1 and 3 of the same word. From 0, true gives 5 and false gives
         // 4. The false mask also clears bit 31.
         AttrHelper.setAttribute(set, 16043, isField ? bit | 5 : (bit | 4) & 0x7FFFFFFE);
     }
     
     public void setEditorType(int editorType) {
 		this.editorType = editorType;
 	}
     
     
    /**
     * 设置域是否隐藏
     * @param set 属性集合
     * @param isFieldHidden true:隐藏
     */
     public void setFieldHidden(ESimpleAttributeSet set,  boolean isFieldHidden) {
         int bit = getAttribute(set, 16043);
         // Bit 1 holds the hidden state and both branches set bit 3 (10 is 0b1010). From 0, true
         // gives 10 and false gives 8. Bits 0 and 2, written by setIsField, are kept.
         AttrHelper.setAttribute(set, 16043, isFieldHidden ? bit | 10 : (bit | 8) & 0x7FFFFFFD);

     }

     /**
      * 设置域是否特殊隐藏
      * @param attr 属性集合
      * @param value true:特殊隐藏
      */
      public void setFieldSpecialHidden(ESimpleAttributeSet attr, boolean value) {
          AttrHelper.setAttribute(attr, -273, value ? 1 : 0);
      }
     
     /**
      * 设置是否显示最终状态的文档（即修订后的文档）
      * @param set 属性集合
      * @param value 如果为 true 显示最终状态
      */
      public void setIsShowRevisionAttribute(ESimpleAttributeSet set, boolean value) {
    	  AttrHelper.setAttribute(set, -391, value ? 1: 0);
      }
      
      /**
       * 设置否显示批注
       * @param set 属性集合
       * @param value 如果为 true 显示批注
       */
       public void setIsShowRevisionComment(ESimpleAttributeSet set, boolean value) {
    	   AttrHelper.setAttribute(set, -393, value ? 1: 0);    	   
       }
       
       /**
        * 设置否显示插入删除
        * @param set 属性集合
        * @param value 如果为 true 显示插入删除
        */
        public void setIsShowRevisionInsertDelete(ESimpleAttributeSet set, boolean value) {
        	AttrHelper.setAttribute(set, -392, value ? 1: 0);
        }
        
        /**
         * 设置是否记录修订
         * @param set 属性集合
         * @param value 如果为 true 记录修订
         */
         public void setIsTrackRevisions(ESimpleAttributeSet set, boolean value) {
        	 AttrHelper.setAttribute(set, -395, value ? 1: 0);
         }
    
    /**
     * 设置网格颜色[com.android.java.awt.Color]
     * @param arry short数组
     * @param value 网格颜色
     */
     public short[] setGridColor(short[] arry, Color value) {
        
         // A null color is written as Integer.MIN_VALUE + 1 instead of an RGB value. setDraftColor
         // and setFontColor do the same, while setHighlightColor uses Integer.MIN_VALUE, one
         // lower.
         int v = value == null ? Integer.MIN_VALUE + 1 : value.getRGB();

        return AttrHelper.setArrayAttribute(arry, -485, v);
    }
    
    /**
     * 设置网格是否隐藏
     * @param arry short数组
     * @param value 网格是否隐藏
     */
     public short[] setGridHidden(short[] arry, boolean value) {

        return AttrHelper.setArrayAttribute(arry, -484, value ? 1 : 0);
    }
    /**
     * 设置网格类型
     * @param arry short数组
     * @param value 网格类型
     */
     public short[] setGridType(short[] arry, int value) {

        return AttrHelper.setArrayAttribute(arry, -36, (int) (value));
    }

    /**
     * 设置网格水平间距
     * @param attr 属性集合
     * @param value 网格水平间距
     */
     public void setGridHorizontalSpace(ESimpleAttributeSet attr, float value) {
         // Stored as hundredths, truncated toward zero: 12.5 becomes 1250. The product value *
         // 10000 is formed first in float, so very large inputs lose precision. Results past the
         // int range saturate at Integer.MAX_VALUE or MIN_VALUE under Java's cast rule. The other
         // grid, margin, header, footer, paper and tab setters use the same scaling.
         AttrHelper.setAttribute(attr, -404, (int) (value * 10000F / 100F));
    }

    /**
     * 设置网格水平跨度
     * @param attr 属性集合
     * @param value 网格水平跨度
     */
     public void setGridHorizontalSpan(ESimpleAttributeSet attr, int value) {
         AttrHelper.setAttribute(attr, -398, value);
    }

    /**
     * 设置网格水平起点
     * @param attr 属性集合
     * @param value 网格水平起点
     */
     public void setGridHorizontalStart(ESimpleAttributeSet attr, float value) {
         AttrHelper.setAttribute(attr, -401, (int) (value * 10000F / 100F));
    }

    /**
     * 设置网格是否使用页边距
     * @param attr 属性集合
     * @param value 是否使用页边距
     */
     public void setGridUseMargin(ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -402, value ? 1 : 0);
    }

    /**
     * 设置网格垂直间距
     * @param attr 属性集合
     * @param value 网格垂直间距
     */
     public void setGridVerticalSpace(ESimpleAttributeSet attr, float value) {
         AttrHelper.setAttribute(attr, -403, (int) (value * 10000F / 100F));
    }

    /**
     * 设置网格垂直跨度
     * @param attr 属性集合
     * @param value 网格垂直跨度
     */
     public void setGridVerticalSpan(ESimpleAttributeSet attr, int value) {
         AttrHelper.setAttribute(attr, -397, value);
    }

    /**
     * 设置网格垂直起点
     * @param attr 属性集合
     * @param value 网格垂直起点
     */
     public void setGridVerticalStart(ESimpleAttributeSet attr, float value) {
         AttrHelper.setAttribute(attr, -400, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置页边距方向
     * @param arry short数组
     * @param value  页边距方向
     */
     public short[] setMarginDirection(short[] arry, int value) {

      return  AttrHelper.setArrayAttribute(arry, -39, (int) (value));
    }
    
    /**
     * 设置多页类型
     * @param attr 属性集合
     * @param value 多页类型
     */
     public void setMultiPageType(ESimpleAttributeSet attr, int value) {

       AttrHelper.setAttribute(attr, -38, (int) (value));
    }
    
    /**
     * 设置页眉距页边区距离
     * @param arry short数组
     * @param value  fHeaderSpace 页眉距页边区距离
     */
     public short[] setHeaderSpace(short[] arry, float value) {

        return  AttrHelper.setArrayAttribute(arry, -41, (int) (value * 10000F / 100F));
    }
    
    /**
     * 页脚距页边区距离
     * @param arry short数组
     * @param value  fFooterSpace 页脚距页边区距离
     */
     public short[] setFooterSpace(short[] arry, float value) {

        return  AttrHelper.setArrayAttribute(arry, -40, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置纸型宽度
     * @param arry short数组
     * @param value  fPaperWidth 纸型宽度
     */
     public short[] setPaperWidth(short[] arry, float value) {

        // Paper width, height and size go through setElementAttribute with a null second argument,
        // instead of AttrHelper.setArrayAttribute like the other page setters.
        return  setElementAttribute(arry, null, -30, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置纸型高度
     * @param arry short数组
     * @param value  fPaperHeight 纸型高度
     */
     public short[] setPaperHeight(short[] arry, float value) {

        return  setElementAttribute(arry, null, -29, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置纸型大小
     * @param arry short数组
     * @param value  fPaperSize 纸型大小
     */
     public short[] setPaperSize(short[] arry, int value) {

        return  setElementAttribute(arry, null, -31, (int) (value));
    }
    
    /**
     * 设置每页行数
     * @param arry short数组
     * @param value  fPageLineCount 每页行数
     */
     public short[] setPageLineCount(short[] arry, int value) {

        return  AttrHelper.setArrayAttribute(arry, -33, (int) (value));
    }
    
    /**
     * 设置行间距
     * @param arry short数组
     * @param value  fPageLineSpan 行间距
     */
     public short[] setPageLineSpan(short[] arry, float value) {

        // This one scales by 10000 rather than 100, so 0.5 is stored as 5000. setLineCharSpan uses
        // the same scale.
        return  AttrHelper.setArrayAttribute(arry, -32, (int) (value * 10000F));
    }
    
    /**
     * 设置每行字数
     * @param arry short数组
     * @param value  fLineCharCount 每行字数
     */
     public short[] setLineCharCount(short[] arry, int value) {

        return  AttrHelper.setArrayAttribute(arry, -35, (int) (value));
    }
    
    /**
     * 设置字间距
     * @param arry short数组
     * @param value  fLineCharSpan 字间距
     */
     public short[] setLineCharSpan(short[] arry, float value) {

        return  AttrHelper.setArrayAttribute(arry, -34, (int) (value * 10000F));
    }
    
    /**
     * 设置左边距
     * @param arry short数组
     * @param value  fLeftMargin 左边距
     */
     public short[] setLeftMargin(short[] arry, float value) {

        return  AttrHelper.setArrayAttribute(arry, -45, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置斜体
     * @param attr 属性集合
     * @param value 是否斜体
     */
     public void setItalic(ESimpleAttributeSet attr, boolean value) {

         AttrHelper.setAttribute(attr, -305, value ? 1 : 0);
    }
    
    /**
     * [接口属性]设置 是否为asian字体类型
     * @param attr 属性集合
     * @param value 是否为asian字体类型
     */
     public void setFarEastScript(ESimpleAttributeSet attr,  boolean value) {
         AttrHelper.setAttribute(attr, -58, value ? 1 : 0);
     }
    
    /**
     * 设置字体大小
     * @param attr 属性集合
     * @param value 字体大小
     */
    public void setFontSize(ESimpleAttributeSet attr, float value) {

        if (value < 1) {
            value = 1f;
        }

        // Sizes below 1, including zero and negatives, are raised to 1 first, so the smallest
        // stored value is 1000. NaN fails the check and casts to 0. The stored unit is a
        // thousandth, truncated toward zero: 10.5 is stored as 10500. setFontSizeComplexText and
        // setOriginalFontSize use the same scale without the lower bound.
        AttrHelper.setAttribute(attr, -304, (int) ((value) * 10000F / 10F));
    }
    
    
    /**
     * 设置复杂文种字体大小
     * @param attr 属性集合
     * @param value 字体大小
     */
     public void setFontSizeComplexText(ESimpleAttributeSet attr, float value) {

      AttrHelper.setAttribute(attr, -302, (int) ((value) * 10000F / 10F));
    }
    
    
    /**
     * 设置原始字体大小
     * @param attr 属性集合
     * @param value 字体大小
     */
     public void setOriginalFontSize(ESimpleAttributeSet attr, float value) {

      AttrHelper.setAttribute(attr, -144, (int) ((value) * 10000F / 10F));
    }
    
    
    /**
     * 设置稿纸颜色[com.android.java.awt.Color]
     * @param attr 属性集合
     * @param value 稿纸颜色
     */
      public void setDraftColor(ESimpleAttributeSet attr,  Color value) {
         int v = value == null ? Integer.MIN_VALUE + 1 : value.getRGB();
         AttrHelper.setAttribute(attr, -384, v);
     }
    
    /**
     * 设置字符颜色RGB
     * @param attr 属性集合
     * @param value 文字颜色
     */
     public void setFontColorRGB(ESimpleAttributeSet attr, int value) {

        AttrHelper.setAttribute(attr, -303, value);
    }
    
    /**
     * 设置字符颜色
     * @param attr 属性集合
     * @param value 文字颜色
     */
     public void setFontColor(ESimpleAttributeSet attr,  Color value) {

         int v = value == null ? Integer.MIN_VALUE + 1 : value.getRGB();

         // Shares key -303 with setFontColorRGB, so whichever of the two is called last wins.
         AttrHelper.setAttribute(attr, -303, v);
    }

    /**
     * 设置突出显示颜色
     * @param attr 属性集合
     * @param value 突出显示颜色
     */
     public void setHighlightColor(ESimpleAttributeSet attr,  Color value) {

         // Null maps to Integer.MIN_VALUE here, one below the value the other color setters use
         // for null.
         int v = value == null ? Integer.MIN_VALUE : value.getRGB();

         AttrHelper.setAttribute(attr, -287, v);
    }
    
    /**
     * 设置是否是隐藏体
     * @param attr 属性集合
     * @param value 是否隐藏体
     */
     public void setHidden(ESimpleAttributeSet attr, boolean value) {
          AttrHelper.setAttribute(attr, -294, value ? 1 : 0);
    }
    
    /**
     * 设置是否是空心字
     * @param attr 属性集合
     * @param value 是否是空心字
     */
     public void setHollow(ESimpleAttributeSet attr, boolean value) {
          int bit = getAttribute(attr, -296);
          // In word -296, hollow uses bit 1 for its value and bit 5 as its companion bit. Turning
          // hollow on also clears bits 2 and 3 and sets bits 6 and 7. These are the same bits the
          // false branches of setEmboss and setEngrave write, so those two end up recorded as off.
          // From an old word of 0, on gives 0xE2 and off gives 0x20. Both masks also clear bit 31.
          bit = value ? ((bit & 0x7FFFFFF3) | 0x000000E2) : ((bit | 0x20) & 0x7FFFFFFD);
          AttrHelper.setAttribute(attr, -296, bit);
    }
    
    /**
     * 设置是否是浮雕字
     * @param attr 属性集合
     * @param value 是否是浮雕字
     */
     public void setEmboss(ESimpleAttributeSet attr, boolean value) {

         if (value) {
             // Only the true branch is handed to setDecorateType. The false branch below sets bit
             // 6 and clears bit 2 of -296, the same pair setHollow writes when it turns hollow on.
             setDecorateType(attr, 4);
         } else {
             {
                 int bit = getAttribute(attr, -296);
                 bit = (bit | 0x00000040) & 0x7FFFFFFB;
                 AttrHelper.setAttribute(attr, -296, bit);
             }
         }
    }
      
    /**
     * 设置是否是阴文
     * @param attr 属性集合
     * @param value 是否是阴文
     */
     public void setEngrave(ESimpleAttributeSet attr, boolean value) {

        if (value) {
            // As in setEmboss, only the false branch edits -296 here, setting bit 7 and clearing
            // bit 3.
            setDecorateType(attr, 8);
        } else {
            int bit = getAttribute(attr, -296);
            bit = (bit | 0x00000080) & 0x7FFFFFF7;
            AttrHelper.setAttribute(attr, -296, bit);
        }
    }
     
    /**
     * 设置斜体-复杂字符串格式
     * @param attr 属性集合
     * @param value 是否斜体
     */
     public void setItalicComplexText(ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -283, value ? 1 : 0);
    }
    
    /**
     * 设置行尾标点
     * @param attr 属性集合
     * @param value 行尾标点
     */
     public void setEndPunctuation(ESimpleAttributeSet attr, String value) {
    
         if (value == null) {
        	 AttrHelper.setAttribute(attr, 119, Integer.MIN_VALUE);
            return;
        }

        // The attribute holds the library index, not the string itself. setLeafShowDfText and
        // setDocProtectSalt pass the same type code.
        int index = getLib().putSharedObject(value, 536870966);

        AttrHelper.setAttribute(attr, 119, index);
    }
    
    /**
     * 设置西文字体名称
     * @param attr 属性集合
     * @param value 字体名称
     */
     public void setLatinName(ESimpleAttributeSet attr, String value) {

        // Only this string setter treats an empty name like null. setEndPunctuation,
        // setLeafShowDfText and setDocProtectSalt store an empty string through the library.
        if (value == null || value.length() == 0) {
        	AttrHelper.setAttribute(attr, 106, Integer.MIN_VALUE);
            return;
        }

        int index = getLib().putSharedObject(value, 536870972);

        AttrHelper.setAttribute(attr, 106, index);
    }
    
    /**
     * 设置西文字体名称的索引
     * @param attr 属性集合
     * @param value 索引
     */
     public void setLatinNameIndex(ESimpleAttributeSet attr, int value) {

        // Writes the same key 106 as setLatinName, but with a caller-supplied index and without
        // going through the library.
        AttrHelper.setAttribute(attr, 106, value);
    }
    
    /**
     * 设置页面视图缩放比例
     * @param attr 属性集合
     * @param value 缩放设置
     */
     public void setPageViewZoom(ESimpleAttributeSet attr, ViewZoomSetting value) {

         if (value == null) {
         	AttrHelper.setAttribute(attr, 129, Integer.MIN_VALUE);
             return;
         }

         int index = getLib().putSharedObject(value, 536870971);

         AttrHelper.setAttribute(attr, 129, (index));
    }
    
    /**
     * 设置字体颜色映射方案
     * @param attr 属性集合
     * @param value 字体颜色映射方案
     */
     public void setFontColorScheme(ESimpleAttributeSet attr, int value) {
         
    	 AttrHelper.setAttribute(attr, -7, value);
    }

    /**
     * 设置超链接，此处不做处理
     * @param attr 属性集合
     * @param link 超链接
     */
     public void setHyperLink(ESimpleAttributeSet attr, HyperLink link) {
    }
    
    /**
     * 设置超链接字体颜色映射方案
     * @param attr 属性集合
     * @param value 超链接字体颜色映射方案
     */
     public void setHyperlinkFontColorScheme(ESimpleAttributeSet attr, int value) {
        
    	 AttrHelper.setAttribute(attr, -264, value);
    }
    
    /**
     * 设置超链接下划线颜色映射方案
     * @param attr 属性集合
     * @param value 超链接下划线颜色映射方案
     */
     public void setHyperlinkUnderlineColorScheme(ESimpleAttributeSet attr, int value) {
       
    	 AttrHelper.setAttribute(attr, -263, value);
    }
    
    /**
     * 设置是否是带圈字符
     * @param attr 属性集合
     * @param value 是否是带圈字符
     */
     public void setIsCircledChar(ESimpleAttributeSet attr,  boolean value) {
        
    	 AttrHelper.setAttribute(attr, -278, value ? 1 : 0);
    }
    
    /**
     * 设置是否是合并字符
     * @param attr 属性集合
     * @param value 是否是合并字符
     */
     public void setIsUnitedChar(ESimpleAttributeSet attr,  boolean value) {
        AttrHelper.setAttribute(attr, -277, value ? 1 : 0);
    }
    
    /**
     * 设置语言类型标记位
     * @param attr 属性集合
     * @param value 语言标记
     */
     public void setLanguageMark(ESimpleAttributeSet attr, int value) {
       AttrHelper.setAttribute(attr, -268, value);
    }
    
    /**
     * 设置链接范围
     * @param attr 属性集合
     * @param value 链接范围
     */
     public void setLinkrange(ESimpleAttributeSet attr, int value) {
       
    	 AttrHelper.setAttribute(attr, -265, value);
    }
    
    /**
     * 设置连续输入时的输入法下划线
     * @param attr 属性集合
     * @param value 连续输入时的输入法下划线
     */
     public void setInputUnderlineType(ESimpleAttributeSet attr, int value) {
         AttrHelper.setAttribute(attr, -478, value);
    }
    
    /**
     * 设置括号类型
     * @param attr 属性集合
     * @param value 括号类型
     */
     public void setKuoHaoType(ESimpleAttributeSet attr, int value) {
        
    	 AttrHelper.setAttribute(attr, -488, value);
    }
    
    /**
     * 设置多语种中不同语言的属性
     * @param attr 属性集合
     * @param value 多语种中不同语言的属性
     */
     public void setLangScript(ESimpleAttributeSet attr, int value) {
        
    	 AttrHelper.setAttribute(attr, -616, value);
    }
    
    /**
     * 设置ECharEx,用在首部字符特殊处理
     * @param attr 属性集合
     * @param value ECharEx,用在首部字符特殊处理
     */
     public void setFirstCharCustom(ESimpleAttributeSet attr,  boolean value) {
        
         int bit = getAttribute(attr, -396);
         // In word -396, bit 2 holds this value and bit 5 is set either way;
         // setOnlyCompressPunctuationSpace uses bits 1 and 4 of the same word. From 0, true gives
         // 0x24 and false gives 0x20.
         AttrHelper.setAttribute(attr, -396, value ? (bit | 0x24) : (bit | 0x20) & 0x7FFFFFFB);
    }
    
    /**
     * 设置是否仅压缩标点空间
     * @param attr 属性集合
     * @param value 是否仅压缩标点空间
     */
     public void setOnlyCompressPunctuationSpace(ESimpleAttributeSet attr,  boolean value) {
         int bit = getAttribute(attr, -396);
         // Bit 1 holds the value and bit 4 is set either way; the bits written by
         // setFirstCharCustom are kept.
         AttrHelper.setAttribute(attr, -396, value ? (bit | 0x12) : (bit | 0x10) & 0x7FFFFFFD);
    }
    
    /**
     * 段落是否不断词
     * @param attr 属性集合
     * @param value  段落是否不断词
     */
     public void setNoDispartWord(ESimpleAttributeSet attr,  boolean value) {

         int bit = getAttribute(attr, -319);
         // Bit 5 holds the value and bit 11 is set either way; the full layout of -319 is noted in
         // setNoNewPageInPara. From an old word of 0, on gives 0x820 and off gives 0x800.
         AttrHelper.setAttribute(attr, -319, value ? (bit | 0x820) : (bit | 0x800) & 0x7FFFFFDF);
    }
    
    /**
     * 段中不分页
     * @param attr 属性集合
     * @param value 段中不分页
     */
     public void setNoNewPageInPara(ESimpleAttributeSet attr,  boolean value) {

         // Word -319 packs several paragraph switches. Each switch has a value bit n plus a bit n
         // + 6 that both branches set: isolated-line control 0/6, no page break inside the
         // paragraph 1/7, same page as next 2/8, page break before 3/9, no line number 4/10, no
         // word split 5/11. This setter and the next three read the word from
         // attr.getAttributes(doors) rather than getAttribute, so doors must be set through
         // setDocument first.
         int bit = ShortTableSearch.findValue(attr.getAttributes(doors), -319);

         AttrHelper.setAttribute(attr, -319, value ? (bit | 0x0082) : (bit | 0x80) & 0x7FFFFFFD);
    }
    
    /**
     * 设置段前分页
     * @param attr 属性集合
     * @param value 段前分页
     */
     public void setNewPageBeforePara(ESimpleAttributeSet attr,  boolean value) {
         int bit = ShortTableSearch.findValue(attr.getAttributes(doors), -319);
         AttrHelper.setAttribute(attr, -319, value ? (bit | 0x208) : (bit | 0x200) & 0x7FFFFFF7);
    }

    /**
     * 设置段落是否与下段同页
     * @param attr 属性集合
     * @param value true:与下段同页 
     */
     public void setInSamePageWithNextPara(ESimpleAttributeSet attr,  boolean value) {
         int bit = ShortTableSearch.findValue(attr.getAttributes(doors), -319);
         AttrHelper.setAttribute(attr, -319, value ? (bit | 0x104) : (bit | 0x100) & 0x7FFFFFFB);
    }
    
    /**
     * 设置孤行控制
     * 
     * @param attr 属性集合
     * @param value true:孤行控制
     */
     public void setIsolatedParaControl(ESimpleAttributeSet attr,  boolean value) {
         int bit = ShortTableSearch.findValue(attr.getAttributes(doors), -319);
         AttrHelper.setAttribute(attr, -319, value ? (bit | 0x41) : (bit | 0x40) & 0x7FFFFFFE);
    }
    
    /**
     * 设置此段落是否无行号
     * @param attr 属性集合
     * @param value 此段落是否无行号
     */
     public void setNoLinenumber(ESimpleAttributeSet attr, boolean value) {
         int bit = getAttribute(attr, -319);
         // Bit 4 holds the value and bit 10 is set either way in word -319.
         AttrHelper.setAttribute(attr, -319, value ? (bit | 0x410) : (bit | 0x400) & 0x7FFFFFEF);
    }
    
    /**
     * 设置是否隐藏项目符号编号
     * @param attr 属性集合
     * @param value 是否隐藏项目符号编号
     */
     public void setHideBulletNumber(ESimpleAttributeSet attr,  boolean value) {
        AttrHelper.setAttribute(attr, -312, value ? 1 : 0);
    }

    
    /**
     * 设置相同样式段落间不加空格
     * @param attr 属性集合
     * @param setNoSpaceBetweenSamePara 如果true
     */
     public void setNoSpaceBetweenSamePara(ESimpleAttributeSet attr,  boolean setNoSpaceBetweenSamePara) {
        
    	 int bit = getAttribute(attr, -320);
        
     	// In word -320, bit 0 holds the value and bit 3 is set either way. From 0, the result is 9
     	// or 8.
     	AttrHelper.setAttribute(attr, -320, setNoSpaceBetweenSamePara ? (bit | 0x9) : (bit | 0x8) & 0x7FFFFFFE);
    }
    
    /**
     * 设置是否需要绕排
     * @param attr 属性集合
     * @param value true:需要绕排
     */
     public void setNeedRaoPai(ESimpleAttributeSet attr,  boolean value) {
    	 AttrHelper.setAttribute(attr, -310, value ? 1 : 0);
    }

    /**
     * 设置段落上边框
     * @param attr 属性集合
     * @param value 边框数组，为null时清除
     */
     public void setParaAboveBorder(ESimpleAttributeSet attr, short[] value) {
         int index;
         if (value == null) {
             index = Integer.MIN_VALUE + 1;
         } else {
             // The index from putSharedArray must exist before it can be passed to addReference.
             // That call also reads doors.getSysSheet(), so setDocument must have been called. A
             // null array writes Integer.MIN_VALUE + 1, not the Integer.MIN_VALUE used by the
             // string setters.
             index = getLib().putSharedArray(value, 268435478);
             getLib().addReference(-1, -1, -1, 268435478, index, doors.getSysSheet().getID());
         }
         AttrHelper.setAttribute(attr, 47, index);
    }

    /**
     * 设置以行为单位的段后间距
     * @param attr 属性集合
     * @param value 段后间距
     */
     public void setParaAfterSpaceByChar(ESimpleAttributeSet attr, float value) {
        
    	 // Bit 0 marks the spacing as counted in lines (1 here, 0 in setParaAfterSpace), and the
    	 // amount times 100 sits in bits 1 and up. For example, 1.5 becomes 150, shifts to 300,
    	 // and is stored as 301. A reader must shift right by one to get the amount back.
    	 AttrHelper.setAttribute(attr, -323, (((int) ((value) * 10000F / 100F)) << 1) | 0x0001);
    }
    
    /**
     * 设置段落后面的段间距
     * @param attr 属性集合
     * @param value  段落后面段间距
     */
     public void setParaAfterSpace(ESimpleAttributeSet attr, float value) {
        
    	 // Same encoding as setParaAfterSpaceByChar but with bit 0 cleared, so 1.5 is stored as
    	 // 300.
    	 AttrHelper.setAttribute(attr, -323, (((int) ((value) * 10000F / 100F)) << 1) & 0xFFFFFFFE);
    }
    
    /**
     * 设置段落前面的段间距
     * @param attr 属性集合
     * @param value 段落前面的段间距
     */
     public void setParaBeforeSpace(ESimpleAttributeSet attr, float value) {
         
    	 // Shifted like the after-spacing word, but there is no by-line variant here, so bit 0 is
    	 // always 0.
    	 AttrHelper.setAttribute(attr, -324, (((int) ((value) * 10000F / 100F)) << 1));
    }
    
    /**
     * 设置段落对齐方式
     * @param attr 属性集合
     * @param value 段落对齐方式
     */
     public void setParaAlignType(ESimpleAttributeSet attr, int value) {
        
    	 AttrHelper.setAttribute(attr, -329, value);
    }

    /**
     * 设置对象对齐方式
     * @param attr 属性集合
     * @param value 对象对齐方式
     */
     public void setObjectAlignType(ESimpleAttributeSet attr, int value) {

    	 AttrHelper.setAttribute(attr, -405, value);
    }

    /**
     * 设置非共享对象，返回其所在的索引
     * @param store 存放对象的表
     * @param type 对象类型
     * @param value 对象
     * @return 对象的索引
     */
     public int setNoneSharedObject(ObjectStore store, int type, Object value) {
         int index = 0;
         while (true) {
             // Matching uses == identity, not equals, so an equal but distinct object is stored
             // again. The scan stops at the first empty slot and places the value there, so
             // entries past a gap are never compared. A null value returns the first empty index
             // without storing anything. The loop has no bound of its own and ends only on a match
             // or an empty slot.
             Object data = getData(store, type, index);
             if (data == value) {
                 return index;
             }
             // 找到第一个空位时存入
             if (data == null) {
                 DataHelper.putData(doors, store, type, index, value);
                 return index;
             }
             index++;
         }
    }

    /**
     * 设置注释文本类型
     * @param attr 属性集合
     * @param value 注释文本类型
     */
     public void setNoteTextType(ESimpleAttributeSet attr, int value) {
         int bit = getAttribute(attr, 16040) | 0xC0;
         // Bits 2-3 get value & 3, bits 0-1 and bits 4 and up are kept, and the OR with 0xC0
         // forces bits 6 and 7 on. With an old word of 0 and value 2 the result is 0xC8.
         // setNoteType owns bits 0-1 of the same word, so neither setter disturbs the other.
         AttrHelper.setAttribute(attr, 16040, (value & 3) << 2 | bit >> 4 << 4 | bit & 3);
    }

    /**
     * 设置注释类型
     * @param attr 属性集合
     * @param value 注释类型
     */
     public void setNoteType(ESimpleAttributeSet attr, int value) {
         // & binds tighter than |, so bits 0-1 become value & 3 and the rest of the word is kept
         // with bits 4 and 5 forced on. An old word of 0 with value 1 gives 0x31, and bits 2-3
         // written by setNoteTextType survive.
         AttrHelper.setAttribute(attr, 16040, value & 3 | (getAttribute(attr, 16040) | 0x30) >> 2 << 2);
    }
    
    /**
     * 尾注的起始序号
     * @param attr 属性集合
     * @param value 尾注的起始序号
     */
     public void setEndNoteBeginNumber(ESimpleAttributeSet attr, int value) {
       
    	 AttrHelper.setAttribute(attr, -358, value);
    }
    
    /**
     * 尾注的编号格式
     * @param attr 属性集合
     * @param value 尾注的编号格式
     */
     public void setEndNoteNumberFormat(ESimpleAttributeSet attr, int value) {
       
    	 AttrHelper.setAttribute(attr, -331, value);
    }
    
    /**
     * 尾注的编号类型
     * @param attr 属性集合
     * @param value 尾注的编号类型
     */
     public void setEndNoteNumberType(ESimpleAttributeSet attr, int value) {
        
         int bit = getAttribute(attr, -359);
         // Bits 1-2 take value & 3, bit 0 is kept, and bits 3 and up are kept with bits 4 and 5
         // forced on. For those upper bits, the shift right by 3, the shift left by 2 and the
         // final shift left by 1 cancel out. With an old word of 0 and value 2 the result is 0x34.
         // Values above 3 lose their high bits.
         bit = (((value&0x3)|(((bit|0x30)>>3)<<2))<<1)|(bit&0x1);
         AttrHelper.setAttribute(attr, -359, bit);
    }
    
    /**
     * 尾注位置类型
     * @param attr 属性集合
     * @param value 尾注位置类型
     */
     public void setEndNotePositionType(ESimpleAttributeSet attr, int value) {
        
         int bit = getAttribute(attr, -359);
         // Only value 1 sets bit 0; every other value clears it. Bit 3 is set either way, and bits
         // 1-2 from setEndNoteNumberType are kept.
         AttrHelper.setAttribute(attr, -359, (value == 1) ? (bit | 0x09) :  (bit | 0x8) & 0x7FFFFFFE);
    }
    
    
    /**
     * 设置脚注的起始序号
     * @param attr 属性集合
     * @param value 脚注的起始序号
     */
     public void setFootNoteBeginNumber(ESimpleAttributeSet attr, int value) {
       
    	 AttrHelper.setAttribute(attr, -360, value);
    }
    
    /**
     * 脚注的编号格式
     * @param attr 属性集合
     * @param value 脚注的编号格式
     */
     public void setFootNoteNumberFormat(ESimpleAttributeSet attr, int value) {
       
    	 AttrHelper.setAttribute(attr, -332, value);
    }
    
    /**
     * 脚注的编号类型
     * @param attr 属性集合
     * @param value 脚注的编号类型
     */
     public void setFootNoteNumberType(ESimpleAttributeSet attr, int value) {
       
         int bit = getAttribute(attr, -361);
         // Same layout as the endnote word -359: bits 1-2 hold value & 3, bit 0 is kept, and bits
         // 4 and 5 are always set. An old word of 0 with value 1 gives 0x32.
         bit = (((value&0x3)|(((bit|0x30)>>3)<<2))<<1)|(bit&0x1);
         AttrHelper.setAttribute(attr, -361, bit);
    }
    
    
    /**
     * 设置脚注位置类型
     * @param attr 属性集合
     * @param value 脚注位置类型
     */
     public void setFootNotePositionType(ESimpleAttributeSet attr, int value) {
         int bit = getAttribute(attr, -361);
         // Same rule as setEndNotePositionType, applied to word -361: only value 1 sets bit 0.
         AttrHelper.setAttribute(attr, -361, (value == 1) ? (bit | 0x09) :  (bit | 0x8) & 0x7FFFFFFE);
    }
    
    
     /**
      * 设置是否有行号
      * @param attr 属性集合
      * @param value 是否有行号
      */
      public void setHasLineNumber(ESimpleAttributeSet attr,  boolean value) {
          AttrHelper.setAttribute(attr, -351, value ? 1 : 0);
      }
    
    
    /**
     * 行号类型
     * @param attr 属性集合
     * @param value 行号类型
     */
     public void setLineNumberType(ESimpleAttributeSet attr, int value) {
        
    	 AttrHelper.setAttribute(attr, -347, value);
    }
    
    
    /**
     * 行号间隔
     * @param attr 属性集合
     * @param lineNumberSpace 行号间隔
     */
     public void setLineNumberSpace(ESimpleAttributeSet attr, int lineNumberSpace) {
         
        AttrHelper.setAttribute(attr, -348, lineNumberSpace);
    }
    
    /**
     * 行号与正文的距离
     * @param attr 属性集合
     * @param value 行号与正文的距离
     */
     public void setLineNumberBetweenText(ESimpleAttributeSet attr, float value) {
        
    	 // The scale here is ten, so 2.5 is stored as 25.
    	 AttrHelper.setAttribute(attr, -349, (int) ((value) * 10000F / 1000F));
    }
    
    /**
     * 后续段落样式
     * @param attr 属性集合
     * @param value 后续段落样式，小于0时清除
     */
     public void setFollowStyle(ESimpleAttributeSet attr, int value) {
        
         // Any negative value clears the key with Integer.MIN_VALUE; 0 is stored as is.
         if (value < 0) {
        	 AttrHelper.setAttribute(attr, -12, Integer.MIN_VALUE);
            return;
        }

        AttrHelper.setAttribute(attr, -12, value);
    }

    /**
     * 设置显示默认文本标记
     * @param attr 属性集合
     * @param value 显示默认文本标记
     */
     public void setLeafShowDfTextFlag(ESimpleAttributeSet attr, int value) {
        
    	 AttrHelper.setAttribute(attr, -619, value);
    }
    
    /**
     * 设置显示默认文本
     * @param attr 属性集合
     * @param value 默认文本
     */
     public void setLeafShowDfText(ESimpleAttributeSet attr, String value) {
          if (value == null) {
        	  AttrHelper.setAttribute(attr, 187, Integer.MIN_VALUE);
             return;
         }

         int index = getLib().putSharedObject(value, 536870966);

         AttrHelper.setAttribute(attr, 187, index);
    }

    /**
     * 设置显示所有符号
     * @param attr 属性集合
     * @param value 显示所有符号
     */
     public void setDocShowAll(ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -461, value ? 1 : 0);
    }
     
    /**
     * 设置格式标记显示状态
     * @param attr 属性集合
     * @param value 是否显示格式标记
     */
     public void setDocShowFormat(ESimpleAttributeSet attr, boolean value) {
    	 AttrHelper.setAttribute(attr, -366, value ? 1 : 0);
    }
    
    /**
     * 设置显示空格
     * @param attr 属性集合
     * @param value 显示空格
     */
     public void setDocShowSpace(ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -464, value ? 1 : 0);
    }
    
    /**
     * 设置分页线及分节符
     * @param attr 属性集合
     * @param value 是否可视
     */
     public void setDocShowSeperateChar(ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -465, value ? 1 : 0);
    }
    
    /**
     * 设置显示回车
     * @param attr 属性集合
     * @param value 显示回车
     */
     public void setDocShowEnter(ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -462, value ? 1 : 0);
    }

    /**
     * 设置显示连字符
     * @param attr 属性集合
     * @param value 显示连字符
     */
     public void setDocShowConnectChar(ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -463, value ? 1 : 0);
    }
    
    /**
     * 设置显示制表符
     * @param attr 属性集合
     * @param value 显示制表符
     */
     public void setDocShowTabset (ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -467, value ? 1 : 0);
    }
     
    /**
     * 设置显示隐藏内容
     * @param attr 属性集合
     * @param value 隐藏内容
     */
     public void setDocShowHidden(ESimpleAttributeSet attr, boolean value) {
         AttrHelper.setAttribute(attr, -466, value ? 1 : 0);
    }
      
    /**
     * 设置显示底纹
     * @param attr 属性集合
     * @param value 是否显示底纹
     */
     public void setDocShowBackground(ESimpleAttributeSet attr, boolean value) {
    	 AttrHelper.setAttribute(attr, -65, value ? 1 : 0);
    }
    
    /**
     * 设置拆分分页符和段落符的显示
     * @param attr 属性集合
     * @param value 拆分分页符和段落符的显示
     */
     public void setDocSplitPgBrkAndParaMark(ESimpleAttributeSet attr, boolean value) {
    	 AttrHelper.setAttribute(attr, -628, value ? 1 : 0);
     }
     
    /**
     * 设置是否使用2003以上版本的标点处理
     * @param attr 属性集合
     * @param value true:使用
     */
     public void setDocUsePuncOver2003(ESimpleAttributeSet attr, boolean value) {
    	 AttrHelper.setAttribute(attr, -627, value ? 1 : 0);
    }
    
    /**
     * 设置表格行对齐
     * @param attr 属性集合
     * @param value 表格行对齐
     */
    public void setDocSnapToTableRow(ESimpleAttributeSet attr, boolean value) {
    	AttrHelper.setAttribute(attr, -375, value ? 1 : 0);
    }

    /**
     * 设置制表符
     * @param attr 属性集合
     * @param value 制表符
     */
    public void setDocTab(ESimpleAttributeSet attr, float value) {
    	AttrHelper.setAttribute(attr, -406, (int) ((value) * 10000F / 100F));
    }
    
    /**
     * 设置视图类型
     * @param attr 属性集合
     * @param value 视图类型
     */
    public void setDocViewType(ESimpleAttributeSet attr, int value) {
    	AttrHelper.setAttribute(attr, -387, value);
    }
    
    /**
     * 设置密码salt
     * @param attr 属性集合
     * @param value 密码salt
     */
     public void setDocProtectSalt(ESimpleAttributeSet attr, String value) {
        
          if (value == null) {
          	AttrHelper.setAttribute(attr, 188, Integer.MIN_VALUE);
             return;
         }

         int index = getLib().putSharedObject(value, 536870966);

         AttrHelper.setAttribute(attr, 188, index);
    }
    
    /**
     * 设置spinCount
     * @param attr 属性集合
     * @param value spinCount
     */
     public void setDocProtectSpinCount(ESimpleAttributeSet attr, int value) {
	    AttrHelper.setAttribute(attr, -629, value);
    }
    
    /**
     * 设置稿纸线类型
     * @param attr 属性集合
     * @param value 稿纸线类型
     */
     public void setDraftLineType(ESimpleAttributeSet attr, int value) {
	    AttrHelper.setAttribute(attr, -382, value);
    }
    
    /**
     * 设置稿纸类型
     * @param attr 属性集合
     * @param value 稿纸类型
     */
     public void setDraftType(ESimpleAttributeSet attr, int value) {
	    AttrHelper.setAttribute(attr, -386, value);
    }
    
    
    /**
     * 设置稿纸行列类型
     * @param attr 属性集合
     * @param value 稿纸行列类型
     */
     public void setDraftRowColumnType(ESimpleAttributeSet attr, int value) {
	    AttrHelper.setAttribute(attr, -385, value);
    }
     
    /**
     *  设置非东亚语言标记
     * @param attr 属性集合
     * @param value 非东亚语言标记
     */
     public void setNoFareastLanguageMark(ESimpleAttributeSet attr, int value) {
	   AttrHelper.setAttribute(attr, -371, value);
    }

     
      /**
       * 设置DoubleLine
       * @param attr 属性集合
       * @param value 设置DoubleLine
       */
       public void setDoubleline(ESimpleAttributeSet attr, int value) {
	    AttrHelper.setAttribute(attr, -487, value);
      }
       
      /**
       * 设置DoubleLineId
       * @param attr 属性集合
       * @param value 设置DoubleLineId
       */
       @Deprecated
       public void setDoublelineID(ESimpleAttributeSet attr, int value) {
	    AttrHelper.setAttribute(attr, -489, value);
      }

    /**
     * 设置是否双划线
     * @param is 是否双划线
     */
    public void setIsDobleline(boolean is) {
        isDoubleline = is;
    }

    /**
     * 设置LBC操作数
     * @param attr 属性集合
     * @param value LBC操作数
     */
    public void setLBCOperand(ESimpleAttributeSet attr, int value) {
        AttrHelper.setAttribute(attr, -630, value);
    }
    
    /**
     *  设置打开文档时的视图类型
     * @param LO 视图类型
     */
    public void setOpenDocViewType(int LO) {
        openDocViewType = LO;
    }

}
