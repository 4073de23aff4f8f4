/*
 * A magnifier-style bar that draws an image inside a rounded outline on a drawable background,
 * positioned above a touch point in window coordinates. showAt records the image, point and
 * anchor. dispatchDraw paints only when the anchor is an EWord and an image is set, and it locks
 * that view's UI object while drawing.
 */
package emo.pg.animatic.touch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.android.java.awt.image.BufferedImage;

import emo.wp.control.EWord;

/**
 * 触摸高亮指示条
 */
@SuppressLint("ViewConstructor")
public class TouchPointView extends View {

	protected View anchorView;// 显示在指定view上
	private BufferedImage bitmap;// 渲染图片

	/**
	 * 触摸点位置
	 */
	private float touchX = -1;
	private float touchY = -1;

	/**
	 * 指示条尺寸比例
	 */
	protected float scale = 2.0f;

	/**
	 * 指示条背景
	 */
	protected Drawable background;
	/**
	 * 指示条宽
	 */
	protected int width;
	/**
	 * 指示条高
	 */
	protected int height;
	protected Paint paint;
	/**
	 * 渲染区域路径
	 */
	protected Path outline;
	/**
	 * 指示条偏移
	 */
	protected int offsetY;

	/**
	 * The outline is a rounded rectangle with a radius of 34, inset by the drawable's padding, and
	 * it clips the image. With setWillNotDraw(true), onDraw is skipped and painting happens in
	 * dispatchDraw. setScale clamps the scale to at least 1.
	 */
	public TouchPointView(Context context, Drawable background, int w, int h, int offy) {
		super(context);
		this.background = background;
		this.width = w;
		this.height = h;
		this.paint = new Paint();
		this.outline = new Path();
		this.offsetY = offy;

		Rect rect = new Rect();
		this.background.getPadding(rect);
		outline.addRoundRect(rect.left, rect.top, width - rect.right, height - rect.bottom, 34, 34, Path.Direction.CCW);

		setWillNotDraw(true);
		setScale(scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	/**
	 * 显示指示条
	 * 
	 * @param touchPoint 触摸所在view
	 * @param mv         触摸事件
	 * @param image      渲染的图片
	 *
	 */
	public void showAt(View touchPoint, MotionEvent mv, BufferedImage image) {
		this.bitmap = image;
		touchX = mv.getX();
		touchY = mv.getY();

		// 获取页面大小
		Rect visible = new Rect();
		touchPoint.getRootView().getWindowVisibleDisplayFrame(visible);

		Rect bounds = new Rect();
		touchPoint.getGlobalVisibleRect(bounds);

		/**
		 * 将坐标转换到全局
		 */
		touchX += bounds.left;
		touchY += bounds.top;

		mv.getX();
		touchPoint.getScrollX();
		mv.getY();
		touchPoint.getScrollY();
		this.anchorView = touchPoint;

		// Only an EWord anchor triggers a redraw, which matches the check in dispatchDraw.
		if (touchPoint instanceof EWord) {
			invalidate();
		}
	}

	/**
	 * 回收位图资源
	 */
	public void recycleBitmap() {
		// bitmap is cleared only when it is recycled here, so a bitmap recycled elsewhere stays
		// referenced and is never drawn from again by this method.
		if (bitmap != null && !bitmap.j().isRecycled()) {
			bitmap.j().recycle();
			bitmap = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (anchorView instanceof EWord && bitmap != null) {
			synchronized (((EWord)anchorView).getUI()) {
					canvas.save();
					// Centres the bar on the touch point, with its bottom offsetY above it. Width
					// 200, height 100 and offsetY 20 at (150, 230) give an origin of (50, 110).
					canvas.translate(touchX - width / 2.0f, touchY - height - offsetY);
					background.setBounds(0, 0, width, height);
					background.draw(canvas);
					canvas.clipPath(outline);
					canvas.drawBitmap(bitmap.j(), 0, 0, paint);
					canvas.restore();
			}
		}
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Values below 1 become 1, so 0.5 gives 1.
	 */
	public void setScale(float ts) {
		this.scale = Math.max(1, ts);
	}
}
