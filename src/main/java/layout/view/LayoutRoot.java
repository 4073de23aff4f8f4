package layout.view;

import com.android.java.awt.Image;
import com.android.java.awt.Paint;

import emo.simpletext.view.DocAttrs;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;

/**
 * 布局的根接口。
 * <p>
 * 负责管理整个布局操作。
 */
public interface LayoutRoot {

	/**
     * 获取错误检查画笔。
     */
    public ErrorPainter getErrorPainter();
    
    /**
     * 返回布局根当前更新的事件。
     */
    public DocumentEvent getUpdateEvent();
    
    /**
     * 关闭布局根。
     */
    public void close();
    
    public void attachDocument(Document2 doc);
    
    /**
     * 获取可用的布局源对象。
     */
    public LayoutSource getLayoutSource();
    
    /**
     * 触发更新布局视图的操作。
     * @param e
     */
    public void changedUpdate(DocumentEvent e);
    
    /**
     * 获取阴影的信息。
     */
    public Paint getShading2();
    
    /**
     * 获取页边距的信息。
     */
    public DocAttrs getDocumentBounds();

	/**
	 * Separate from getRevision; both return int.
	 */
	public int getLayoutVersion();
    
    /**
     * 判断布局视图是否与数据模型布局一致。
     * @return {@code true} 表示已经更新，否则为 {@code false} 
     */
    public boolean isLayoutValid();
    
    /**
     * 返回布局根的类型。
     */
    public int getType();
    
    /**
     * 返回布局根的标记对象。
     */
	public Object getTag();

    /**
     * 判断指定的范围是否在布局根的区域范围内。
     * 
     * @param start
     *            范围的起始偏移量。
     * @param end
     *            范围的结束偏移量。
     */
    public boolean hasRange(long start, long end, long doc);

    /**
     * 重新进行布局。
     */
    public void relayout();

    /**
     * 获取布局可以显示的最大宽度与高度。
     */
	public FloatRectangle getVisibleBounds();
    
    /**
     * 返回指定偏移量下的布局视图。
     * 
     * @param p
     *            位置的偏移量
     */
    public LayoutView getViewAt(long p, boolean before);

    /**
     * 返回布局根拥有的布局视图。
     */
	public LayoutView getRootView();
	
    /**
     * 返回布局根具有的用户数据。
     */
    public Object getUserData();

    /**
     * 返回布局根的修订版本。
     * @return 返回整型的版本值
     */
    public int getRevision();
    
    /**
     * Takes three longs, like hasRange, whose third parameter is named doc. In both, start comes
     * before end.
     */
    public void invalidateRange(long start, long end, long res);

    /**
     * 根据文档事件更新布局信息。
     * @param e
     *            文档事件
     */
	public void updateStructure(DocumentEvent e);

	/**
	 * 检测指定的坐标是否在文档模型中包容。
	 * @param x 横轴坐标
	 * @param y 纵轴坐标
	 */
	public boolean containsPosition(float x, float y);
    
	/**
	 * 返回用于进行布局的缺省的布局源。
	 */
    public LayoutSource getDefaultSource();

    /**
     * 返回布局根包含的子元素。
     * @param i 子元素的索引
     * @return 返回指定索引的子元素
     */
    public LayoutView getChildAt(int i, long offset);

	public void setPageSize(float pageSizeWidth, float pageSizeHeight);
	
	public Image getPageSetup();

	/**
	 * Takes a FloatRectangle; one obtained from FloatRectangle.getInstance goes back to the pool
	 * only through recycle or dispose.
	 */
	public void repaintRect(FloatRectangle floatBounds);

	/**
	 * Unlike getViewAt(long, boolean), this takes no before flag.
	 */
	public LayoutView getViewByOffset(long start);

}
