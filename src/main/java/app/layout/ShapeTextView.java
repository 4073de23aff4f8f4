/*
 * Presents a floating ShapeObject as a layout view whose size comes from the shape's real
 * rectangle and whose page position comes from the shape's rotated bounds. The cached objBounds is
 * recomputed whenever its width or height is zero, and setInvalidate and dolayout zero it to force
 * that. A TextObject given through setTextObject supplies the child root view. paint reattaches
 * that root, or the text roots of group members, to a suitable ancestor before WPShapeUtil draws
 * the shape. dolayout lays out auto-sized text roots again and asks the container's view to
 * recalculate the text box when aligned content changes size.
 */
package app.layout;

import android.graphics.Canvas;
import android.view.View;

import emo.commonkit.ShapeHelper;
import emo.commonkit.font.GraphicsContext;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CanvasObject;
import emo.graphics.wordart.WordArt;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.view.BaseView;
import emo.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.RectangularShape;
import doc.model.api.Document2;
import layout.view.FloatingObject;
import layout.view.LayoutInfo;
import layout.view.LayoutRoot;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

public final class ShapeTextView extends BaseView implements FloatingObject
{
	/**
	 * row and col name the aux sheet cell that isAlive checks. The col value is also searched for
	 * in a column list there.
	 */
	private int row;
	private int col;
	private LayoutView parent;
	private ShapeObject graphicObject;
	private byte relativeDiff;
	/**
	 * Cached size. A width or height of 0 marks it stale for getObjBounds.
	 */
	private com.android.java.awt.geom.Rectangle2D.Float objBounds;
	private boolean invalidate;
	private boolean hidden;
	/**
	 * The x and y fields are view-only coordinates. setX and setY never write them to the shape.
	 */
	private float x;
	private float y;

	private TextObject textObject;

	/**
	 * 判断自己是否和另一个视图表示同一个对象
	 * 
	 * @param o
	 *            要判断的视图
	 * 
	 * @return true 是同一个对象，否则，false
	 */
	@Override
	public boolean equals(Object o)
	{
		// Two views are equal when they wrap the same ShapeObject reference. This matches
		// hashCode, which uses that object's identity hash.
		return this == o
				|| (o instanceof ShapeTextView && ((FloatingObject) o).getObject() == graphicObject);
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(graphicObject);
	}

	/**
	 * 取得这个视图对应的模型中的对象
	 * 
	 * @return 这个对象
	 */
	public ShapeObject getGraphicObject()
	{
		return graphicObject;
	}

	/**
	 * 取得这个视图的父视图
	 * 
	 * @return 父视图，如果没有父视图，返回null
	 */
	@Override
	public LayoutView getParent()
	{
		return parent;
	}

	/**
	 * 设置父视图
	 * 
	 * @param parent
	 *            父视图
	 */
	@Override
	public void setParent(LayoutView parent)
	{
		this.parent = parent;
	}

	/**
	 * 取得这个视图的类型
	 * 
	 * @return 类型
	 */
	@Override
	public int getType()
	{
		return 26;
	}

	/**
	 * 取得这个视图对应的模型中的位置信息
	 * 
	 * @return 位置信息
	 */
	@Override
	public LayoutInfo getInfo()
	{
		// Start and end offsets both read this info's position ID, so getStartOffset and
		// getEndOffset always return the same position.
		return getGraphicObject().getLayoutByPointer();
	}

	/**
	 * 取得这个视图对应的模型中的对象
	 * 
	 * @return 这个对象
	 */
	@Override
	public Object getObject()
	{
		return getGraphicObject();
	}

	/**
	 * 判断这个对象是否为嵌入式
	 * 
	 * @return false
	 * 
	 */
	@Override
	public boolean isInline()
	{
		return false;
	}

	/**
	 * 取得这个视图中data部分区域宽度
	 * 
	 * @return data区域的宽度
	 */
	@Override
	public float getWidth()
	{
		return getObjBounds().width;
	}

	/**
	 * 取得这个视图中data部分区域高度
	 * 
	 * @return data区域的高度
	 */
	@Override
	public float getHeight()
	{
		return getObjBounds().height;
	}

	/**
	 * 取得这个视图中data部分左边界位置
	 * 
	 * @return data区域的左侧x坐标
	 */
	@Override
	public float getX()
	{
		return x;
	}

	/**
	 * 取得这个视图中data部分顶端位置
	 * 
	 * @return data区域的顶端y坐标
	 */
	@Override
	public float getY()
	{
		return y;
	}

	// 宽或高为0时重新取得对象的实际区域
	@Override
	public com.android.java.awt.geom.Rectangle2D.Float getObjBounds()
	{
		if (objBounds == null)
		{
			objBounds = new com.android.java.awt.geom.Rectangle2D.Float();
		}
		// A zero result is raised to 1, so a real rectangle of 0 by 40 is cached as 1 by 40. This
		// stops the next call from recomputing it and keeps both sizes nonzero.
		if (objBounds.width == 0 || objBounds.height == 0)
		{
			objBounds = WPShapeUtil.getRealRect(getGraphicObject(), objBounds);
			objBounds.width = objBounds.width == 0 ? 1 : objBounds.width;
			objBounds.height = objBounds.height == 0 ? 1 : objBounds.height;
		}
		return objBounds;
	}

	/**
	 * 获得x坐标
	 * 
	 * @param isX
	 *            true-获得page内的x坐标，false-获得显示区域的x坐标
	 * 
	 * @return 返回x坐标
	 */
	@Override
	public float getX(boolean isX)
	{
		if (isX)
		{
			// The result is the object's page x, plus the real rectangle's x, minus the left edge
			// of the bounds rotated by the view angle. For example, object x 100, real x 10 and
			// rotated left 4 give 106. The cached objBounds is passed when present.
			com.android.java.awt.geom.Rectangle2D.Float obj = WPShapeUtil.getRealRect(
					getGraphicObject(), objBounds == null ? new com.android.java.awt.geom.Rectangle2D.Float()
							: objBounds);
			ShapeObject gobj = getGraphicObject();
			RectangularShape rect = gobj.getRectBounds(false);
			// WordArt (object type 2) marked as erect skips rotation. Every other shape has its
			// bounds rotated about their centre by the view angle, converted from degrees to
			// radians.
			if (!(gobj.getObjectType() == 2 && ((WordArt) gobj
					.getShapeByPointer()).getWordArtIsErect()))
			{
				float angle = gobj.getViewRotateAngle();
				if (angle != 0)
				{
					rect = ShapeHelper.rotateShape(
							rect.getCenterX(), rect.getCenterY(),
							(float) (angle * Math.PI / 180d), rect).getBounds2D();
				}
			}
			float x = (float) rect.getX();
			x = getGraphicObject().getX(isX) + obj.x - x;

			return x;
		} else
		{
			return (float) getGraphicObject().getShowBounds().getX();
		}
		
	}


	/**
	 * 获得y坐标
	 * 
	 * @param isY
	 *            true-获得page内的y坐标，false-获得显示区域的y坐标
	 * 
	 * @return 返回y坐标
	 */
	@Override
	public float getY(boolean isY)
	{
		if (isY)
		{
			// Works like getX(true), using the y of the real rectangle and the top of the rotated
			// bounds.
			com.android.java.awt.geom.Rectangle2D.Float obj = WPShapeUtil.getRealRect(
					getGraphicObject(), objBounds == null ? new com.android.java.awt.geom.Rectangle2D.Float()
							: objBounds);
			ShapeObject gobj = getGraphicObject();
			RectangularShape rect = gobj.getRectBounds(false);
			if (!(gobj.getObjectType() == 2 && ((WordArt) gobj
					.getShapeByPointer()).getWordArtIsErect()))
			{
				float angle = gobj.getViewRotateAngle();
				if (angle != 0)
				{
					rect = ShapeHelper.rotateShape(
							rect.getCenterX(), rect.getCenterY(),
							(float) (angle * Math.PI / 180d), rect).getBounds2D();
				}
			}
			float y = (float) rect.getY();
			y = getGraphicObject().getY(isY) + obj.y - y;
			return y;
		} else
		{
			return (float) getGraphicObject().getShowBounds().getY();
		}
		
	}

	/**
	 * 和数据模型无关的设置x坐标
	 * 
	 * @param x
	 *            x坐标
	 */
	@Override
	public void setX(float x)
	{
		this.x = x;
	}

	// 仅在invalidate为true时设置数据对象的坐标
	@Override
	public void setXY(float x, float y, boolean invalidate)
	{
		if (invalidate)
		{
			getGraphicObject().setXY(x, y, invalidate);
		}
	}

	@Override
	public void setXY(Point2D transform,float x, float y)
	{
		// Always passes true, so the shape's position is updated. The location point then takes
		// the single-argument setLocationPoint path because the flag is false.
		setXY(x, y, true);
		setLocationPoint2(transform, 0, false);
	}
	

	/**
	 * 和数据模型无关的设置y坐标
	 * 
	 * @param y
	 *            y坐标
	 */
	@Override
	public void setY(float y)
	{
		this.y = y;
	}

	/**
	 * 设置位置
	 * 
	 * @param x
	 *            这个位置的x坐标
	 * @param y
	 *            这个位置的y坐标
	 */
	@Override
	public void setLocation(float x, float y)
	{
		setX(x);
		setY(y);
	}

	/**
	 * 判断这个视图中对应的数据是否还存在
	 * 
	 * @param adoc
	 *            这个视图所在的文档
	 * @return 数据存在时返回true，否则返回false
	 */
	@Override
	public boolean isAlive(Document2 adoc)
	{
		boolean b = false;
		// The view is alive only when the aux sheet cell at row and col is not null and col
		// appears among the first N entries of the int array at cell (77,1), where N is the
		// Integer at cell (78,1). The search runs backward, so count 3 with columns {4, 9, 2} and
		// col 9 stops at index 1 and returns true.
		Object rowBuffer = ElementUtil.getObject(adoc.getAuxSheet(), getRow(), getCol());
		if (rowBuffer != null)
		{
			int[] colIndex = (int[]) ElementUtil.getObject(adoc.getAuxSheet(), 77, 1);
			int index = (Integer) ElementUtil.getObject(adoc.getAuxSheet(), 78, 1);
			while (--index >= 0 && colIndex[index] != col);
			b = index >= 0;
		}
		return b;
	}

	/**
	 * 视图在调整或重绘时，子视图根据自己的失效状态来调整或重绘
	 * 
	 * @return 视图的失效状态 : true-已失效 false-没失效
	 */
	@Override
	public boolean isInvalidate()
	{
		return invalidate;
	}

	/**
	 * 设置自己的失效状态
	 * 
	 * @param invalid
	 *            失效状态
	 */
	@Override
	public void setInvalidate(boolean invalid)
	{
		// Passing true always zeroes the cached size. Any change of state zeroes it as well, and a
		// change to false first copies the display position from getX(false) and getY(false) into
		// the view-only x and y.
		if (invalid)
		{
			if (objBounds != null)
			{
				objBounds.width = 0;
				objBounds.height = 0;
			}
		}
		if((invalidate^invalid) == true)
		{
			if(objBounds != null)
			{
				objBounds.width = 0;
				objBounds.height = 0;
			}
			if(invalid == false)
			{
				setX(getX(false));
				setY(getY(false));
			}
			invalidate = invalid;
		}
	}

	/**
	 * 取得视图列号
	 * 
	 * @return 视图列号
	 */
	@Override
	public int getCol()
	{
		return col;
	}

	/**
	 * 设置视图的列号
	 * 
	 * @param col
	 *            视图的列号
	 */
	@Override
	public void setCol(int col)
	{
		this.col = col;
	}

	/**
	 * 取得视图行号
	 * 
	 * @return 视图的行号
	 */
	@Override
	public int getRow()
	{
		return row;
	}

	/**
	 * 设置视图的行号
	 * 
	 * @param row
	 *            视图行号
	 */
	@Override
	public void setRow(int row)
	{
		this.row = row;
	}

	// 获取视图的矩阵信息
	@Override
	public Point2D getTransform()
	{
		return getGraphicObject().getLocationPoint();
	}

	// 设置视图的矩阵信息
	@Override
	public void setTransform(Point2D transform)
	{
		getGraphicObject().setLocationPoint(transform);
	}

	// 以指定的缩放系数绘制这个图形
	@Override
	public void paint(Canvas g, GraphicsContext gc, ScaleProvider scale, float zoom,
			float offset, float scaleX)
	{
		SimpleTextView container = (SimpleTextView) getContainer();
		// Without a container nothing is drawn.
		if (container != null)
			paint(container, g, gc, scale, scaleX);
	}

	/**
	 * 以指定的缩放系数绘制这个单元盒子
	 * 
	 * @param v
	 *            所在的容器
	 * @param g
	 *            绘制的目标
	 * @param gc
	 *            绘制的字体环境
	 * @param scale
	 *            以缩放系数
	 * @param scaleX
	 *            绘制图形时的缩放系数
	 */
	@Override
	public void paint(SimpleTextView v, Canvas g, GraphicsContext gc, ScaleProvider scale, float scaleX)
	{
		LayoutView childView = getChildView();
		ShapeEditor edit = graphicObject.getDataByPointer();
		getRoot();
		// A text child root drawn from a different container is reattached. This happens when the
		// text is being edited, when a type 18 root is not yet laid out, or when its own container
		// reports isBeginDispose.
		if (edit != null && childView != null && childView.getParent() != null
				&& edit instanceof TextObject)
		{
			boolean draw = false;
			View simpleRoot = childView.getContainer();
			if (v != simpleRoot)
			{
				draw = edit.isEditing();
				int type = childView.getType();
				if (type == 18 && !((SimpleRootView) childView).isLaidOut())
				{
					draw = true;
				} else if (!draw && simpleRoot != null)
				{
					draw = ((SimpleTextView) simpleRoot).isBeginDispose();
				}
			}
			if (draw)
			{
				// Walks up from this view to the first ancestor whose type equals the type of the
				// child's current parent, and makes that ancestor the new parent. If none matches,
				// the parent is left as it was.
				int type = childView.getParent().getType();
				LayoutView tempViewBox = this;
				do
				{
					if (tempViewBox.getType() == type)
					{
						childView.setParent(tempViewBox);
						break;
					}
					tempViewBox = tempViewBox.getParent();
				} while (tempViewBox != null);
			}
		}
		if (graphicObject.isComposite())
		{
			ShapeObject[] group = graphicObject.getObjects();
			if (group != null)
			{
				// Climbs to the topmost ancestor, which is this view when there is no parent, so
				// tempViewBox is never null afterwards. Each group member's text root is
				// reattached to that ancestor.
				LayoutView tempViewBox = this;
				do
				{
					if (tempViewBox.getParent() == null)
						break;
					tempViewBox = tempViewBox.getParent();
				} while (true);
				if (tempViewBox != null)
				{
					int n = group.length;
					for (int i = 0; i < n; i++)
					{
						edit = group[i].getDataByPointer();
						if (edit instanceof TextObject)
						{
							childView = ((TextObject) edit).getSimpleRoot();
							if (childView != null)
							{
								childView.setParent(tempViewBox);
							}
						}
					}
				}
			}
		}
		// The shape is painted in every case, after any reattaching. Whether real fonts are used
		// depends on gc.
		WPShapeUtil.paintAutoShape(v.getMediator().getView(), gc, graphicObject, scaleX, 
				ShapeHandleUtil.isRealFont(gc), 0);
	}

	// 设置 数据对象
	@Override
	public void setObject(Object o)
	{
		graphicObject = (ShapeObject) o;
	}

	@Override
	public byte getRelativeDiff()
	{
		return relativeDiff;
	}

	/**
	 * 设置相对差值
	 * 
	 * @param differ
	 *            相对差值
	 * 
	 */
	@Override
	public void setRelativeDiff(byte differ)
	{
		relativeDiff = differ;
	}

	/**
	 * 获得原对应的position
	 * 
	 * @param adoc
	 *            文档对象
	 * @return 对应的position
	 */
	@Override
	public long getEndOffset(Document2 adoc)
	{
		return adoc.getPosition(getInfo().getPositionID());
	}

	/**
	 * 获得对应的position
	 * 
	 * @param adoc
	 *            文档对象
	 * @return 对应的position
	 */
	@Override
	public long getStartOffset(Document2 adoc)
	{
		return adoc.getPosition(getInfo().getPositionID());
	}

	@Override
	public LayoutRoot getRoot()
	{
		LayoutView parent = getParent();
		return parent != null ? parent.getRoot() : null;
	}

	@Override
	public View getContainer()
	{
		LayoutView parent = this.parent;
		if (parent != null)
		{
			return parent.getContainer();
		}
		return null;
	}

	@Override
	public boolean isHidden()
	{
		return hidden;
	}

	@Override
	public void setHidden(boolean b)
	{
		hidden = b;
	}

	@Override
	public void dispose()
	{
		// After this, getGraphicObject returns null, and the methods that dereference it would
		// throw NullPointerException.
		graphicObject = null;
		objBounds = null;
		parent = null;
	}

	public void setTextObject(TextObject textObject)
	{
		this.textObject = textObject;
	}

	@Override
	public LayoutView getChildView()
	{
		// All three getChildView overloads ignore their arguments and return null until
		// setTextObject supplies a text object.
		return textObject == null ? null : textObject.getSimpleRoot();
	}

	@Override
	public LayoutView getChildView(long pos)
	{
		return textObject == null ? null : textObject.getSimpleRoot();
	}

	@Override
	public LayoutView getChildView(long pos, boolean isLayout)
	{
		return textObject == null ? null : textObject.getSimpleRoot();
	}

	//重写该方法 慎重
	@Override
	public LayoutView dolayout(float zoom, float offset, float xInset, float yInset,
			LayoutSource src)
	{
		// For a type 21 canvas, each current member of type 7 or 1 whose text root sizes its width
		// or height automatically is laid out again, and its content size is compared before and
		// after.
		if (graphicObject != null && graphicObject.getObjectType() == 21)
		{
			ShapeObject[] sobjs = ((CanvasObject) graphicObject).getCurrentObjects();
			int count = sobjs != null ? sobjs.length : 0;
			for (int i = 0; i < count; i++)
			{
				if (sobjs[i] == null)
					continue;
				int type = sobjs[i].getObjectType();
				if (type == 7 || type == 1)
				{
					ShapeEditor edit = sobjs[i].getDataByPointer();
					if (edit instanceof TextObject)
					{
						SimpleRootView rootView = ((TextObject) edit).getView();
						if (rootView != null && (rootView.isAutoWidth() || rootView.isAutoHeight()))
						{
							com.android.java.awt.geom.Rectangle2D.Float rect = getObjBounds();
							float dw = rootView.getContentWidth();
							float dh = rootView.getContentHeight();
							rootView.relayout();

							float align = rootView.getAlignment((byte) 0);
							// A change counts only for alignment 1 or 2. With alignment 2, content
							// width going from 80 to 100 gives dw 20, while alignment 0 gives 0
							// whatever the change.
							dw = align == 2 || align == 1 ? rootView
									.getContentWidth() - dw
									: 0;
							align = rootView.getAlignment((byte) 1);
							dh = align == 2 || align == 1 ? rootView
									.getContentHeight() - dh
									: 0;
							if (dw != 0 || dh != 0)
							{
								SimpleTextView container = (SimpleTextView) getContainer();
								if (container != null)
								{
									// After the text box is recalculated, width 0 makes the next
									// getObjBounds call fetch this view's real rectangle again.
									// Without a container, no recalculation happens.
									container.getMediator().getView()
											.recalcTextBox(graphicObject, 0);
									rect.width = 0;
								}
							}
						}
					}
				}
			}
		} else
		{
			// The same steps run on this view's own child root, which the cast requires to be a
			// SimpleRootView.
			SimpleRootView root = (SimpleRootView) getChildView();

			if (root != null && (root.isAutoWidth() || root.isAutoHeight()))
			{
				com.android.java.awt.geom.Rectangle2D.Float rect = getObjBounds();
				float dw = root.getContentWidth();
				float dh = root.getContentHeight();
				root.relayout();
				float align = root.getAlignment((byte) 0);
				dw = align == 2 || align == 1 ? root.getContentWidth()
						- dw : 0;
				align = root.getAlignment((byte) 1);
				dh = align == 2 || align == 1 ? root
						.getContentHeight() - dh : 0;
				if (dw != 0 || dh != 0)
				{
					SimpleTextView container = (SimpleTextView) getContainer();
					if (container != null)
					{
						container.getMediator().getView().recalcTextBox(graphicObject, 0);
						rect.width = 0;
					}
				}
			}
		}
		// Always returns null, whichever branch ran.
		return null;
	}

	public void setLocationPoint2(Point2D l, int reson, boolean invalidate)
	{
		if(invalidate)
		{
			// With invalidate true, the reason and flag are passed on. Otherwise the
			// single-argument setLocationPoint is used.
			getGraphicObject().setLocationPoint(l, reson, invalidate);
		}
		else{
			getGraphicObject().setLocationPoint(l);
		}
	}

	@Override
	public float getObjViewMargin(byte margin)
	{
		// No margin is reported on any side.
		return 0f;
	}
	
}
