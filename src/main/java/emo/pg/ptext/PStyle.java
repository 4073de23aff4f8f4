/*
 * Stores presentation text styles as short arrays in row 50 of the outline document's auxiliary
 * sheet, one column per style. The column comes from the style name: TABLE uses 9, NOTE levels use
 * 9 plus the level, SHAPE and other names use the level alone, and TITLE and SLIDE use the
 * master's text-style base plus the level, with 9 more for SLIDE. Each write resets
 * PgTextUtils.cachedStyleIndex to -1, and the last style read is kept in a static field shared by
 * all instances.
 */
package emo.pg.ptext;

import doc.model.api.Document2;

import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.undo.StyleUndoEdit;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementUtil;
import emo.wp.model.WPStyleManager;

/**
    文件名：	PStyle.java<br>
    说明：	本类是演示文稿样式处理类。
    
 */
 
public final class PStyle {
	
	/** 
		表格中的表格类型样式类别
	*/
	public static final String TABLESTYLE	= "TABLE";
	
	/** 
		演示文稿中的标题样式类别 
	*/
	public static final String TITLESTYLE	= "TITLE";
          
	/** 
		演示文稿中的讲义母版中的正文样式类别
	*/
	public static final String SLIDESTYLE	= "SLIDE";
	
	/** 
		演示文稿中的备注母版中的正文样式类别
	*/
	public static final String NOTESSTYLE	= "NOTE";
	
	/** 
		演示文稿中的形状正文样式类别
	*/
	public static final String SHAPESTYLE	= "SHAPE";
	
	/** 
		最近一次取得的样式
	*/
	private static short[] currentStyle; 
    
	/**
		演示文稿
	*/
	Presentation pre;
	
	/**
		对应的Doors文档，即大纲视图的doors
	*/
	Document2 doors;

	/**
	 * 样式的构造函数
	 * @param pre 演示文稿
	 */
	public PStyle(Presentation pre) {
		// Column 1 of row 50 holds SHAPE1, so an empty cell there means no fixed defaults are
		// loaded yet. NOTE and SHAPE names ignore the master, which is why null is passed for
		// them.
		this.pre = pre;
		doors = pre.getOutlineDoc();
		DoorsSheet auxSheet = pre.getAuxSheet();
		
		/**
			如果辅助sheet中还没有默认样式，则从默认样式类中读取默认样式加入到辅助sheet中以备后面使用
		*/
		if (auxSheet.getCellForWP(50, 1) == null){
			DefaultAttributes da = new DefaultAttributes(pre);
			ESimpleAttributeSet[] dk = da.getNotesSet();
			
			/**
				添加备注母版的样式到其中一个演示文稿中的辅助模板中
			 */
			for (int i = 1;i < 9;i ++){
				this.addStyle(dk[i-1].getAttributes(doors), NOTESSTYLE+String.valueOf(i),null);
			}
				
			/**
				添加形状布局的默认样式
		 	*/
			dk = da.getShapeSet();
			for (int i = 1;i < 9;i ++){
				this.addStyle(dk[i-1].getAttributes(doors), SHAPESTYLE+String.valueOf(i),null);
			}
			
			/**
				添加表格的默认样式
			*/
			addStyle(da.getTableSet().getAttributes(doors), TABLESTYLE,null);
		}
	}
	
	public void addDefaultStyles (MainMaster m){
		DefaultAttributes da = new DefaultAttributes(m.getParent());
		
		STAttrStyleManager sm = (WPStyleManager)doors.getAttributeStyleManager();
		
		/**
			添加幻灯片正文的默认样式
		*/
		ESimpleAttributeSet[] dk = da.getSlideSet();
		for (int i = 0;i < 9;i ++){
			// Slide styles are added first, because each title style below is based on the SLIDE
			// style index of the same level.
			this.addStyle(dk[i].getAttributes(null), SLIDESTYLE+String.valueOf(i), m);
		}
			
		/**
			添加标题的默认样式
	 	*/
		dk = da.getTitleSet();
		for (int i = 0;i < 9;i ++){
			ESimpleAttributeSet ESet = new ESimpleAttributeSet(dk[i].getAttributes(null));
			sm.setBasedStyle(ESet, this.getStyleIndex(SLIDESTYLE+String.valueOf(i), m));
			this.addStyle(ESet.getAttributes(null), TITLESTYLE+String.valueOf(i), m);
		}
	}
	
	/**
		添加样式，可以添加列到辅助sheet中去
	 	
		 @param styleBlock 短整型存放的样式数组
		 
		 
		 @param name 添加的样式名 如：NOTE1
		 
		 @param m m为null表示不在是当前的演示文稿的母版的样式
	*/
	public void addStyle (short[] styleBlock, String name,MainMaster m){
		int stypeIndex;
		if (name.startsWith(TABLESTYLE)){
			stypeIndex = 9;
		} else{
			// Only the last character is parsed as the level, so names carry one digit (0 to 9);
			// TITLE and SLIDE names need a non-null m.
			stypeIndex = Integer.parseInt(name.substring(name.length() - 1));
			if (name.startsWith(NOTESSTYLE)){
				stypeIndex += 9;
			} else if (name.startsWith(TITLESTYLE)){
				stypeIndex += m.getTextStyle();
			} else if (name.startsWith(SLIDESTYLE)){
				stypeIndex += 9;
				stypeIndex += m.getTextStyle();
			}
		}
		
		ElementUtil.setCellObject(doors, doors.getAuxSheet(), 50, stypeIndex, styleBlock);
		
		PgTextUtils.cachedStyleIndex = -1;
	}

	public void dispose (){
		doors = null;
		pre = null;
		PgTextUtils.cachedStyleIndex = -1;
		currentStyle = null;
		PgTextUtils.cachedSheet = null;
	}
	
	/**
		返回所属的演示文稿对象
	*/
	public Presentation getPresentation(){
		return pre;
	}
	
    /**
       获取指定索引的样式，索引0按1处理
     */
    public final short[] getStyle(int idx) {
		// Column 0 is never used for a style block, so index 0 reads column 1 instead.
		if (idx == 0) {
			idx = 1;
		}
        currentStyle = (short[]) ElementUtil.getObject(pre.getAuxSheet(), 50, idx);
        return currentStyle;
    }

    /**
       获取指定样式
     */
    public final short[] getStyle(String styleType, MainMaster m) {
    	return getStyle(getStyleIndex(styleType,m));
    }
   	
   	/**
   		获取辅助styleSheet的列宽度，没有记录则返回18
   		
   		@return 列宽度
   	*/
   	public int getStyleColumn()
   	{
   		// c is the number of columns in row 50. Examples: 0 gives 18, 36 gives 36, 20 gives 38.
   		int c = doors.getAuxSheet().getColumnCount(50);
   		if (c == 0){
   			return 18;
   		} else{
   			if (c%18 == 0){
   				return c;
   			} else{
      			return c+18;
      		}
   		}
   	}
    

   	/**
   		返回样式的索引
   		
   		@param styleType 样式名称
   		
   		@param m 存储选择的母版对象
   	*/
   	public int getStyleIndex(String styleType,MainMaster m)
   	{   		
   		int stypeIndex;
		if (styleType.startsWith(TABLESTYLE)){
			stypeIndex = 9;
		} else{
			// Same mapping as addStyle. Example: a master whose text-style base is 18 maps TITLE3
			// to 21 and SLIDE3 to 30.
			stypeIndex = Integer.parseInt(styleType.substring(styleType.length() - 1));
			if (styleType.startsWith(NOTESSTYLE)){
				stypeIndex += 9;
			} else if (styleType.startsWith(TITLESTYLE)){
				stypeIndex += m.getTextStyle();
			} else if (styleType.startsWith(SLIDESTYLE)){
				stypeIndex += 9;
				stypeIndex += m.getTextStyle();
			}
		}
		return stypeIndex;
   	}
	
	
	/**
		删除指定的演示文稿对应的母版类型样式
	*/
	public void removeMaster(MainMaster master)
	{
		// A master's block is 18 columns from its text-style base: TITLE levels 0 to 8, then SLIDE
		// levels 0 to 8.
		int stypeIndex = master.getTextStyle();
		int end = stypeIndex + 18;
		while (stypeIndex < end){
			doors.getAuxSheet().modifyCellObject(50, stypeIndex, null);
			stypeIndex ++;
		}
	}
	
	/**
		在母版切换时重新设置标题样式
	*/
	public UndoEdit2 resetTitleStyle(MainMaster m)
	{
		DefaultAttributes da = new DefaultAttributes(m.getParent());
		ESimpleAttributeSet[] dk = da.getTitleSet();
		STAttrStyleManager sm = (WPStyleManager)doors.getAttributeStyleManager();
		int si;
		short[][] olds = new short[9][];
		// Each old title block is saved before it is overwritten, so the undo edit can put all
		// nine back, starting at the TITLE level-0 column.
		for (int i = 0;i < 9;i ++){
			si = getStyleIndex(TITLESTYLE+String.valueOf(i), m);
			olds[i] = getStyle(si);
			ESimpleAttributeSet ESet = new ESimpleAttributeSet(dk[i].getAttributes(null));
			sm.setBasedStyle(ESet, this.getStyleIndex(SLIDESTYLE+String.valueOf(i), m));
			this.setStyle(si, ESet.getAttributes(null));
		}
		return new StyleUndoEdit(this,getStyleIndex(TITLESTYLE+String.valueOf(0), m),olds);
	}
	
	/**
		设置样式
	*/
	public void setStyle(int stypeIndex,short[] styleBlock)
	{
		ElementUtil.setCellObject(doors, doors.getAuxSheet(), 50, stypeIndex, styleBlock);
		
		PgTextUtils.cachedStyleIndex = -1;
	}
	
}
