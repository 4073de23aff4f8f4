/*
 * Keeps a bitmap snapshot of the current presentation slide so that zooming can be drawn from the
 * bitmap instead of re-rendering the slide. init reads the slide index, view scale and scroll
 * location from the SlideEditView, passes a pixel size and viewport to the inherited init, then
 * fills the slide size and object bounds from the browser kit. prepareCache renders the slide,
 * plus ink in sign view, into the cache canvas at a reduced scale and records that scale and
 * viewport. drawCacheToCanvas later maps the bitmap onto any requested scale and viewport. init
 * must run before prepareCache, because it sets slideView, slideIndex and the bounds that drawing
 * uses.
 */
package emo.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;

import com.android.java.awt.geom.Point2D;

import emo.commonkit.font.GraphicsContext;
import emo.commonkit.isf.IsfDrawingController;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.view.SlideEditView;

/**
 * 用于PG视图的Cache，使用位图替代文档
 */
public class ScaleCachePG extends ScaleCacheAbstract 
{
	private static final String TAG = ScaleCachePG.class.getSimpleName();
	
	private static final int VIEWPORT_GRAVITY = Gravity.CENTER;
	
	/**
	 * 用于保存文档所有对象的范围
	 */
	private RectF slideObjectsBounds = new RectF();
	/**
	 * 用于记录slide当前在View中的位置 
	 */
	private PointF cacheSlidePosition = new PointF();
	
	private PointF slideSize = new PointF();
	
	private SlideEditView slideView;
	private int slideIndex;
	
	/**
	 * The viewport is the view rectangle in scaled slide pixels, taken from the negated view
	 * location. For example, a location of (-100,-50) with an 800x600 view gives
	 * (100,50)-(900,650). The cache size is the slide screen size times the view scale, rounded,
	 * so 960 at scale 1.5 gives 1440.
	 */
	public void init(SlideEditView view) 
	{
	    Presentation model = view.getPresent();
	    int slideIndex = model.getCurrentSlideIndex();
	    BasicSlide slide = model.getSlide(slideIndex);
	    Point2D location = view.getViewLocation();
		float scale = (float) view.getViewScale();
		int width = Math.round(slide.getScreenWidth() * scale);
		int height = Math.round(slide.getScreenHeight() * scale);
		// 需要记录slide在view上的位置
		RectF viewPort = new RectF();
		viewPort.left = -(float)location.getX();
		viewPort.top = -(float)location.getY();
		viewPort.right = viewPort.left + view.getWidth();
		viewPort.bottom = viewPort.top + view.getHeight();
		init(width, height, scale, viewPort);
		
		slideView = view;
		this.slideIndex = slideIndex;
		MainApp app = MainApp.getInstance();
		// Fills slideSize and slideObjectsBounds in place; prepareCache uses both as the drawing
		// origin and extent.
		app.getBrowserKit().getSlideObjectBounds(slideIndex, slideSize, slideObjectsBounds);
		
		if (log) 
		{
			Log.d(TAG, String.format("slideSize:(%f,%f), objectsBounds:%s",
					slideSize.x, slideSize.y, slideObjectsBounds.toString()));
		}
	}
	
	protected int getViewPortGravity() 
	{
		// view port一定在ScaleCache中间
		return VIEWPORT_GRAVITY;
	}
	
	protected void getViewPortPadding(RectF padding) 
	{
		padding.set(0, 0, 0, 0);
	}
	
	protected void getDefaultScalePivot(PointF outPivot) 
	{
		// use window center to be the scale pivot
		outPivot.set(0.5f, 0.5f);
	}
	
	/**
	 * zoom is the requested scale over the scale the bitmap was drawn at. The offset is the
	 * requested viewport's shift from the cached viewport, as a fraction of the cached viewport,
	 * converted to bitmap pixels. For example, a cached viewport 1000 wide over an 800-pixel
	 * bitmap, moved 100 to the right, gives dx 80 before zoom is applied.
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

	protected synchronized void prepareCache(Cache cache, float scale) 
	{ 
		
	    // The cache is drawn below the requested scale, so a request at 2.4 renders at 2.0. The
	    // ratio to appScale selects the matching viewport.
	    float cacheScale = scale / 1.2f;
		float ratio = cacheScale / appScale;
		RectF cacheViewPort = getScaledViewPort(ratio, null, null);
		if (log) 
		{
			Log.d(TAG, "got cacheViewPort is:" + cacheViewPort + ", cacheScale is:" + cacheScale);
		}
		
		// Dividing the viewport edge by appScale gives slide units; subtracting the object-bounds
		// origin and multiplying by cacheScale gives cache pixels. For example, left 300 at
		// appScale 1.5 with bounds left -20 and cacheScale 2 gives dx 440.
		float dx = (cacheViewPort.left / appScale - slideObjectsBounds.left) * cacheScale;
		float dy = (cacheViewPort.top / appScale - slideObjectsBounds.top) * cacheScale;
		
		Canvas canvas = cache.canvas;
		Utils.setNightModeCanvas(MainTool.getContext(), canvas, Color.TRANSPARENT);
		// Saved before the translate and scale so that restoreToCount leaves the cache canvas
		// untransformed for the next prepare.
		int state = canvas.save();

		// 使用系统背景色铺满整个画布
		int backgroundColor = getAppViewBackgroundColor(slideView.getContext());
		canvas.drawColor(backgroundColor);

		canvas.translate(-dx, -dy);
		canvas.scale(cacheScale, cacheScale);
		
		Paint paint = new Paint();
		GraphicsContext gtx = GraphicsContext.createGraphics(slideView.getContext(), canvas, paint);
		
		MainApp app = MainApp.getInstance();
		app.getBrowserKit().drawSlide(gtx, slideIndex, slideSize, slideObjectsBounds);
		gtx.dispose();
		
		if (MainApp.getInstance().isSignView())
		{
			IsfDrawingController drawingCtrl = app.getIsfKit().getIsfManager();
			// Ink is drawn inside the same scaled canvas, shifted by the negated object-bounds
			// origin so that it lines up with the slide drawing.
			drawingCtrl.drawAll(canvas, -slideObjectsBounds.left, -slideObjectsBounds.top, 1.0f, 1.0f);
		}
		
		canvas.restoreToCount(state);
		
		// cache prepared
		cache.scale = cacheScale;
		cache.viewPort.set(cacheViewPort);
		
		if (log) 
		{
			Log.d(TAG, "cache prepared:" + cache.scale + "|" + cache.viewPort);
		}
	}
	
	public void dispose() 
	{
		super.dispose();
		slideView = null;
	}
	
	/**
	 * 记录当前所在页面在缓存中位置
	 */
	public void saveSlidePosition(float scale) 
	{
		float ratio = scale / appScale;
		RectF viewPort = getScaledViewPort(ratio, null, null);
		if (log) 
		{
			Log.d(TAG, String.format("cache scale:%f, view port:%s",
					scale, viewPort.toString()));
		}
		
		cacheSlidePosition.set(viewPort.left * ratio, viewPort.top * ratio);
	}
	
	/**
	 * Returns the field itself, so the caller sees any later saveSlidePosition update.
	 */
	public PointF getCacheSlidePosition() 
	{
		return cacheSlidePosition;
	}

	
}
