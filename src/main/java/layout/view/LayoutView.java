package layout.view;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Paint;

import emo.commonkit.Border;
import emo.commonkit.font.GraphicsContext;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;

/**
 * A view is also a FloatBounds, so FloatRectangle's static tests accept it and read only getX,
 * getY, getWidth and getHeight. Next and previous links each have their own setter, so the code
 * that sets them must keep them paired.
 */
public interface LayoutView extends FloatBounds{

    /**
     * 设置此视图的宽度。
     * @param width
     *            宽度
     * @see #getWidth()
     */
    public abstract void setWidth(float width);

    /**
     * 返回此视图的宽度。
     */
    @Override
	public abstract float getWidth();
	
    /**
     * 设置此视图的高度。
     * @param height
     *            高度
     * @see #getHeight()
     */
	public abstract void setHeight(float height);

    /**
     * 返回此视图的高度。
     */
    @Override
	public abstract float getHeight();

    /**
     * 返回下一个视图。
     * @return 返回下一个视图
     */
	public abstract LayoutView getNextView();

    /**
     * 设置下一个视图。
     * @param next
     *            下一个视图
     * @see #getNextView()
     */
	public abstract void setNextView(LayoutView next);

    /**
     * 返回上一个视图。
     * @return 返回上一个视图
     */
	public abstract LayoutView getPreView();
	
	/**
     * 设置上一个视图。
     * @param pre
     *            上一个视图
     * @see #getPreView()
     */
	public abstract void setPreView(LayoutView pre);

    /**
     * 返回下一个片段视图。
     * @return 返回下一个片段视图
     */
	public abstract LayoutView getNextFrag();

    /**
     * 判断此视图是否为片段。
     * @return 返回是否片段
     */
	public abstract boolean isFrag();

    /**
     * 获取边界对象的实例。
     * @return 一个边界对象的实例
     */
	public abstract Border getBorder();

    /**
     * 返回边界的大小，可用于计算占用的空间。
     * @param b 边界的类型
     * @return 返回指定边界的大小
     */
    public abstract float getBorderSize(byte b);

    /**
     * 返回此视图的布局方向。
     */
	public abstract short getDirection();
	
	
    /**
     * 返回此视图所在的布局根。
     * @return 布局根
     */
	public abstract LayoutRoot getRoot();
	
    /**
     * 获取对应的数据模型。
     */
	public abstract Document2 getDocument();

    /**
     * 设置该视图的上方距离。
     * @param width
     *            距离
     */
	public abstract void setTopInset(float width);
	
    /**
     * 设置该视图的左方距离。
     * @param width
     *            距离
     */
	public abstract void setLeftInset(float width);
	
    /**
     * 设置该视图的底部距离。
     * @param f 距离
     * @see #getBottomInset()
     */
	public abstract void setBottomInset(float f);
	
    /**
     * 设置该视图的右侧距离。
     * @param f 距离
     */

	public abstract void setRightInset(float f);
	
    /**
     * 取得该视图的顶部距离。
     * @return 返回顶边的距离
     */
	public abstract float getTopInset();
	
    /**
     * 取得该视图的左侧距离。
     * @return 返回左边的距离
     */
	public abstract float getLeftInset();

    /**
     * 取得该视图的底部距离。
     * @return 返回此视图下面应该保留的距离
     */
	public abstract float getBottomInset();

    /**
     * 取得该视图的右部距离。
     * @return 返回右边的距离
     */
	public abstract float getRightInset();

	/**
	 * bias is an array, so an implementation can store values in it that the caller reads after
	 * the call.
	 */
	public abstract long getNextVisualPosition(long posOffset, boolean chkNext, boolean[] bias, byte size, float eX, float rowX, boolean fill, boolean fix);
	
    /**
     * 判断此视图是否无效。
     */
    public abstract boolean isInvalidate();

    /**
     * 设置此视图的宽度与高度。
     * @param width
     *            宽度值
     * @param height
     *            高度值
     * @see #getWidth()
     * @see #getHeight()
     */
	public abstract void setSize(float width, float height);

    /**
     * 返回此视图的子视图。
     */
	public abstract LayoutView getChildView();

    /**
     * 返回此视图中指定偏移量的子视图。
     * @param position
     *            偏移量位置
     * @param paraMark
     *            段落标记
     */
    public abstract LayoutView getChildView(long position, boolean paraMark);

    /**
     * 返回该视图对应的起始偏移量。
     */
    public abstract long getStartOffset(Document2 doc);

    /**
     * 返回该视图对应的结束偏移量。
     */
    public abstract long getEndOffset(Document2 doc);
	
    /**
     * 获取父视图。
     * @return 一个布局视图
     * @see #setParent(LayoutView)
     */
	public abstract LayoutView getParent();

    /**
     * 设置父视图对象。
     * @param p
     *            父布局视图
     * @see #getParent()
     */
	public abstract void setParent(LayoutView p);

    /**
     * 获取此视图的阴影。
     */
	public abstract Paint getShading();

    /**
     * 获取包含此对象的容器。
     *
     * @return 返回容器对象
     */
	public abstract View getContainer();

    /**
     * 判断一个坐标值是否属于此视图的布局范围内。
     *
     * @param x
     *            横坐标
     * @param y
     *            纵坐标
     * @return {@code true} 属于该范围内，否则为 {@code false}
     */
    public abstract boolean layoutContains(float x, float y);
	
    /**
     * 检测布局中的矩形范围视图是否在绘制区域中包容。
     *
     * @param x 左边距的位置
     * @param y 顶部的位置
     * @param width
     *            宽度
     * @param height
     *            高度
     * @return {@code true} 在绘制区域中，否则为 {@code false}
     */
    public abstract boolean isInPaintArea(float x, float y, float width, float height);

    /**
     * 更新指定的文档事件。
     *
     * @param e
     *            文档事件
     */
	public abstract void changedUpdate(DocumentEvent e);

	/**
	 * Same parameter list as getPosStepCoord. check is an array for the same reason as bias in
	 * getNextVisualPosition.
	 */
	public abstract long getPosStepOffset(long p, boolean ifEdit, boolean isVer, boolean[] check, boolean bool);

    /**
     * 释放视图占用的资源和释放内存。
     */
	public abstract void dispose();

    /**
     * 返回此对象具有尺寸及位置对象。
     * @return 返回此对象的边界
     */
	public abstract FloatBounds getBounds();

    /**
     * 获取图形坐标点在布局视图中对应的位置。
     *
     * @param x
     *            横坐标位置
     * @param y
     *            纵坐标位置
     * @return 对应的文档偏移量
     */
	public abstract long viewToModel(float x, float y, boolean[] bias, boolean firstLine);

    /**
     * 获取对应的元素。
     */
	public abstract Element2 getElement();

    /**
     * 返回指定偏移量下的子视图。
     *
     * @param p
     *            位置的偏移量
     */
	public abstract LayoutView getChildView(long p);

    /**
     * 返回指定偏移量下可能插入光标的坐标位置。
     *
     * @param p
     *            位置的偏移量
     * @param ifEdit
     *            是否为编辑时调用
     * @return 返回指定偏移量对应的坐标
     */
    public abstract FloatRectangle modelToView(long p, boolean ifEdit, FloatRectangle r);
    
    /**
     * Differs from the three-argument modelToView by the extra bounds, which comes second. bounds
     * and r are both FloatRectangle, so swapping them still compiles.
     */
    public abstract FloatRectangle modelToView(long p, FloatRectangle bounds, boolean ifEdit, FloatRectangle r);

	/**
	 * Takes the document and returns a long, like getStartOffset and getEndOffset.
	 */
	public abstract long getElemStart(Document2 doc);

	public abstract long getElemEnd(Document2 doc);

    /**
     * 设置该视图是否不可见。
     * @param isHidden
     *            {@code true} 不可见，否则为 {@code false} 可见
     * @see #isHidden()
     */
	public abstract void setHidden(boolean isHidden);

    /**
     * 返回子视图的个数。
     */
	public abstract int getChildCount();

    /**
     * 返回在指定轴向上占用的空间。
     */
	public abstract float getLayoutSpan(byte axis);

    /**
     * 返回在指定轴向上的位置。
     */
	public abstract float getLayoutLocation(byte axis);

    /**
     * 追加一个子视图。
     * @param view
     *            待添加的子视图
     */
	public abstract void appendChild(LayoutView view);

    /**
     * 插入子视图。
     * @param v
     *            插入的视图
     * @param r
     *            指定的子视图
     */
	public abstract void insertChild(LayoutView v, LayoutView r);

    /**
     * 删除子视图。
     * @param view
     *            删除的子视图
     */
	public abstract void deleteChild(LayoutView view, boolean f);

    /**
     * 设置子视图。
     * @param childView
     *            子视图
     */
	public abstract void setChildView(LayoutView childView);

    /**
     * 返回最后一个子视图。
     */
	public abstract LayoutView getLastChild();
	
    public float getAdjustPosition();

    /**
     * 实现在特定宽度和高度下的布局。
     * @param availableWidth
     *            可用宽度
     * @param availableHeight
     *            可用高度
     * @param source
     *            布局源
     * @return 返回布局后的视图
     */
	public abstract LayoutView dolayout(float availableWidth, float availableHeight, float maxSpan, float maxReach, LayoutSource source);

    /**
     * Takes an int, while getLayoutSpan and getLayoutLocation take the axis as a byte.
     */
    public abstract float getAlignment(int i);

    /**
     * 关闭此视图。
     */
	public abstract void close();

    /**
     * 设置此视图的位置。
     * @param x1
     *            横坐标
     * @param y1
     *            纵坐标
     */
	public abstract void setLocation(float x1, float y1);

	/**
	 * Same argument order as FloatRectangle.setBounds: x, y, width, height.
	 */
	public abstract void setBounds(float x, float y, float width, float height);

	public abstract void setX(float layoutSpan);

	public abstract void setY(float layoutHeight);

	@Override
	public abstract float getX();

	@Override
	public abstract float getY();
	
	public abstract void setDirection(short direction);
	
	public abstract void setElement(Element2 element2);

	public abstract long getPosStepCoord(long p, boolean ifEdit, boolean isVer, boolean[] check, boolean bool);

	/**
	 * Takes a before flag, as LayoutRoot.getViewAt does.
	 */
	public abstract boolean containPosition(long p, boolean before);

	public abstract int getType();

	/**
	 * r is a FloatRectangle; one taken from FloatRectangle.getInstance goes back to the pool only
	 * through recycle or dispose.
	 */
	public abstract FloatRectangle getViewBounds(FloatRectangle r);

	public abstract boolean isHidden();

	public abstract boolean isInline();

	/**
	 * espX also appears in FloatingObject.paint, which a floating object has alongside this
	 * method.
	 */
	public abstract void paint(Canvas canvas, GraphicsContext gc, ScaleProvider scaleProvider, float x, float y, float espX);

	/**
	 * Pairs with isInvalidate.
	 */
	public abstract void setInvalidate(boolean invalidate);

}
