/*
 * Declares what a field handler offers on one document: finding fields around a long offset
 * (inside, outside, next, previous), inserting and updating fields, switching between code and
 * result, checking removal, adjusting offsets and selections to field boundaries, and turning a
 * field into plain text. It also redeclares the clipboard operations it inherits from
 * ClipboardListener. Most methods take a start offset or a start/end range in the document.
 */
package emo.wp.funcs.field;

import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;

import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;

import java.util.Vector;

/**
 * 这个接口定义域处理器对象的基本操作。
 *
 */
public  interface  IFieldHandler extends ClipboardListener {
    /**
     * 释放资源。
     */
    @Override
    public void dispose();

    /**
     * Redeclared from ClipboardListener. It takes a start and end offset and returns a long.
     */
    @Override
    public long filter(long start, long end);

    /**
     * 获取域处理器类型。
     */
    public int getHandlerType();

    /**
     * 获取跟在当前域后的域。
     */
    public  Field gotoNextField(long start);

    /**
     * 当前位置所在的文档域对象，仅限当前域中包含当前位置。
     */
    public  Field getInsideField(long pos, boolean isSelection);

    /**
     * 获取当前位置所在的域对象，允许位于当前域端点。
     */
    public Field getOutsideField(long pos);
    /**
     * 获取跟在当前域前面的域。
     */
    public Field gotoPreField(long start);
    
    /**
     * 获取域处理器的标志。
     */
    public int getFlag();
    
    /**
     * 判断在给定范围内是否包含指定类型的域
     */
    public boolean hasSeriesField(int type, long start, long end);
    
    /**
     * 在给定位置插入指定类型的域。
     */
    public Field insertField(long start, int type, String param);
    
    /**
     * 在给定文档位置，切换域。
     * 
     * @param start  当前域的起始文档位置
     */
    public long switchTo(long start, long type);
    
    /**
     * 更新当前域的内容。
     */
    public void update(Field field);
    
    /**
     * 更新当前文档中指定域类型所有域的内容。
     */
    public void update(int type);

    /**
     * 切换当前文档所有域的代码或内容。
     */
    public void switchTo(boolean isCode);

	/**
	 * 获取当前的文档
	 */
	@Override
	public Document2 getDocument();
	
	/**
	 * copy and cut return an int[][] and paste returns nothing. All three take the document, a
	 * start and end offset, and the clipboard metadata.
	 */
	@Override
	public int[][] copy(Document2 document, long start, long end, DocumentMetadata metadata);
	
	@Override
	public int[][] cut(Document2 document, long start, long end, DocumentMetadata metadata);
	
	@Override
	public void paste(Document2 document, long start, long end, DocumentMetadata metadata);
	
	@Override
	public void remove(long start, long end);
	
	/**
	 * 获取指定类型的所有域对象
	 */
	public Vector getSeriesFields(int type);
	
    /**
     * 安全性检测，是否允许删除此域
     */
    public boolean securityCheckForRemove(long startPos, long endPos);

    /**
     * 获取一个合适的位置，使当前位置保证在有意义的域区域内
     * @param isinside true代表域内 , false代表域外
     */
    public long getSuitedOffset(long pos, boolean isinside);
    
    /**
     * 获取两个端点之间的合适范围：对最小值：位于域区域外使用getSuitedOffset()，位于域内使用域端点；最大值同理
     */
    public long[] getSuitedSelection(SimpleTextView view, long[] selection);  

    /**
     * Takes a start/end range like remove and securityCheckForRemove, and returns that range as a
     * String.
     */
    public String getText(long start, long end);
    
    /**
	 * 将域转换为普通文本
	 */
	public void changeFieldToNormalText(Field field);
	
	/**
     * 更新域
     */
    public long update(long pos, long flag);
}
