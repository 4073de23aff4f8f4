/*
 * Keeps a bitmap snapshot of a word-processing document view for zooming. init takes the content
 * size, zoom and scroll position from the EWord, and centres the viewport when the content is
 * narrower than the view. prepareCache paints the document view, and ink in sign view, into the
 * cache canvas at a reduced scale inside a single try. On failure it marks the cache with scale
 * -1. drawCacheToCanvas maps the stored bitmap onto the requested scale and viewport. init must
 * run before prepareCache, because drawing reads the word reference, and dispose clears that
 * reference.
 */
package emo.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;

import emo.commonkit.isf.IsfDrawingController;
import emo.wp.control.EWord;
import emo.wp.control.WPDocumentViewMouse;

/**
 * 用于WP视图的Cache
 */
public class ScaleCacheWP extends ScaleCacheAbstract 
{ 
	
	private static final String TAG = ScaleCacheWP.class.getSimpleName();
	
	private static final int VIEWPORT_GRAVITY = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	
	private EWord word;

	/**
	 * 获取边距
	 */
	protected void getViewPortPadding(RectF padding) 
	{
		padding.setEmpty();
	}
	
	protected int getViewPortGravity() 
	{
		return VIEWPORT_GRAVITY;
	}
	
	protected void getDefaultScalePivot(PointF outPivot) 
	{
		// use window center to be the scale pivot
		outPivot.set(0.5f, 0.5f);
	}

	/**
	 * zoom converts from the cached scale to the requested one, and the offsets turn the viewport
	 * shift into bitmap pixels before zooming.
	 */
	protected void drawCacheToCanvas(Canvas canvas, Cache cache, float scale, RectF viewPort) 
	{
		float zoom = scale / cache.scale;
		float dx = ((viewPort.left - cache.viewPort.left) / cache.viewPort.width()) * cache.width;
		float dy = ((viewPort.top - cache.viewPort.top) / cache.viewPort.height()) * cache.height;
		
		canvas.save();
		canvas.scale(zoom, zoom);
		canvas.drawBitmap(cache.bitmap, -dx, -dy, getCacheBitmapPaint());
		canvas.restore();
	}

	/**
	 * Everything is inside the try. On an exception, the canvas save is restored, the error is logged
	 * and the cache is left not ready.
	 */
	protected void prepareCache(Cache cache, float scale) 
	{
		// -1 marks that nothing was saved yet, so the catch block restores only after a real save.
		int state = -1;
        try
        {
			// Renders at the requested scale divided by 1.2; for example, 1.2 becomes 1.0.
			float cacheScale = scale / 1.2f;
			float ratio = cacheScale / appScale;
			RectF cacheViewPort = getScaledViewPort(ratio, null, null);
			if (log) 
			{
				log("got cacheViewPort is:" + cacheViewPort + ", cacheScale is:" + cacheScale);
			}

			Canvas canvas = cache.canvas;
			Utils.setNightModeCanvas(MainTool.getContext(), canvas, Color.TRANSPARENT);
			state = canvas.save();

			// 使用系统背景色铺满整个画布
			int backgroundColor = getAppViewBackgroundColor(word.getContext());
			canvas.drawColor(backgroundColor);

			canvas.scale(ratio, ratio);

			RectF appViewPort = new RectF();
			getAppViewPort(appViewPort);
			// A negative app viewport left edge shifts drawing horizontally by that amount before
			// the viewport translation; a non-negative edge adds no shift.
			if (appViewPort.left < 0) 
			{
				canvas.translate(appViewPort.left, 0);
			}
			canvas.translate(-cacheViewPort.left, -cacheViewPort.top);

			// The UI must be a WPDocumentViewMouse. Any other type throws here, and the catch
			// block marks the cache as failed.
			WPDocumentViewMouse view = (WPDocumentViewMouse) word.getUI();
			view.paint(canvas);

			if (MainApp.getInstance().isSignView())
			{
				MainApp app = MainApp.getInstance();
				IsfDrawingController isfCtrl = app.getIsfKit().getIsfManager();
				// Ink is drawn at appScale on both axes inside the already scaled canvas.
				isfCtrl.drawAll(canvas, 0, 0, appScale, appScale);
			}

			canvas.restoreToCount(state);

			// cache prepared
			cache.scale = cacheScale;
			cache.viewPort.set(cacheViewPort);
		} 
        catch (Exception e) 
        {
			if (state >= 0)
			{
				cache.canvas.restoreToCount(state);
			}
			Log.w(TAG, "prepareCache failed", e);
			cache.scale = -1;
			return;
		}	
		
		if (log) 
		{
			log("cache prepared:" + cache.scale + "|" + cache.viewPort);
		}
		
	}
	
	private void log(String message) 
	{
		Log.d(TAG, message);
	}

	public void dispose() 
	{
		super.dispose();
		word = null;
	}

	/**
	 * When the content is narrower than the view, the viewport is moved to a negative left that
	 * centres it. For example, content 600 wide in a 1000-wide view gives left -200 and right 800.
	 */
	public void init(EWord word) 
	{
		int width = word.getContentWidth();
		int height = word.getContentHeight();
		float scale = word.getZoom();
		// 需要记录WindowView (document content) 在ContentView上的位置
		RectF viewPort = new RectF();
		viewPort.left = (float)word.getScrollX();
		viewPort.top = (float)word.getScrollY();
		viewPort.right = viewPort.left + word.getWidth();
		viewPort.bottom = viewPort.top + word.getHeight();
		
		// 内容宽度小于视图时，把windowView居中处理一下
		if (width < viewPort.width()) 
		{
			float left = (width - viewPort.width()) / 2;
			viewPort.offsetTo(left, viewPort.top); 
		}
		init(width, height, scale, viewPort);
		
		this.word = word;
	}

	
	
}
