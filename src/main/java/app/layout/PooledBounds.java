/*
 * Float rectangle that can be chained to another through next.
 */
package app.layout;

import layout.view.FloatRectangle;

/**
 * 带有next指针的矩形, 可以将多个bounds链接起来.
 */
public class PooledBounds extends FloatRectangle
{
	public PooledBounds next;
	
	/**
	 * 一个无参构造函数.
	 */
	public PooledBounds()
	{
	}
	
	/**
	 * 构造函数, 设置bounds的参数.
	 */
	public PooledBounds(float x, float y, float width, float height)
	{
		super(x, y, width, height);
	}
	
	/**
	 * 释放这个对象. 将这个对象的next指针置空.
	 */
	@Override
	public void dispose()
	{
		// Only the link is cleared, so bounds already chained elsewhere are not touched.
		next = null;
    }
}
