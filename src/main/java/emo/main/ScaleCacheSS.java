/*
 * Keeps a bitmap snapshot of a spreadsheet view for zooming, and carries the scroll position
 * across the scale change. init captures the zoom, a viewport built from the column and row 0
 * offsets plus the scroll offsets, and the table's view origin. prepareCache draws cells,
 * overlays, the selection border, embedded objects and ink under the table's lock.
 * drawCacheToCanvas places the bitmap past the table view origin, and drawTemp paints header
 * strips over that area. saveTablePosition stores the top-left cell and the fractional offset
 * inside it; restoreTablePosition scrolls back to that cell and offset at the current cell sizes.
 * init must precede the other calls, and dispose clears the table reference.
 */
package emo.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.android.java.awt.geom.Point2D;

import emo.ss.ctrl.SheetView;

public class ScaleCacheSS extends ScaleCacheAbstract
{
	private static final int VIEWPORT_GRAVITY = 51;
	private static final String TAG = ScaleCacheSS.class.getSimpleName();
	protected float cacheOffsetXRate;
	protected float cacheOffsetYRage;
	protected float cacheScale;
	protected int cacheStartCol;
	protected int cacheStartRow;
	private Paint headerPaint = new Paint();
	protected SheetView table;
	protected int tableOffsetX;
	protected int tableOffsetY;
	protected int tableStartX;
	protected int tableStartY;
	protected int tableViewX;
	protected int tableViewY;

	protected void getViewPortPadding(RectF rectF)
	{
		rectF.setEmpty();
	}

	protected int getViewPortGravity()
	{
		return 51;
	}

	protected void getDefaultScalePivot(PointF pointF)
	{
		pointF.set(0.5f,0.5f);
	}

	/**
	 * Maps the bitmap the same way as the other caches, but first translates by the table view
	 * origin scaled by f/appScale. For example, tableViewX 40 at a ratio of 1.5 moves it 60 pixels
	 * right.
	 */
	protected void drawCacheToCanvas(Canvas canvas,Cache cache,float f,RectF rectF)
	{
		float zoom=f/cache.scale;
		float dx=((rectF.left-cache.viewPort.left)/cache.viewPort.width())*cache.width;
		float dy=((rectF.top-cache.viewPort.top)/cache.viewPort.height())*cache.height;
        float scaleXX=f/this.appScale;
        float fDX=(this.tableViewX * scaleXX);
        float fDY=(this.tableViewY * scaleXX);
		canvas.save();
		canvas.translate(fDX,fDY);
        canvas.scale(zoom,zoom);
        canvas.drawBitmap(cache.bitmap,-dx,-dy,getCacheBitmapPaint());
        canvas.restore();
	}
	/**
	 * The viewport starts at the column 0 and row 0 offsets plus the current scroll offsets and
	 * spans the view size. The bitmap size passed on is the viewport's right and bottom edges
	 * times 30, rounded.
	 */
	public void init(SheetView sheetView)
	{
		float f =SheetView.scaleDown(sheetView.getZoom());
		RectF rectF=new RectF();
		rectF.left=sheetView.getColumnOffset(0)+sheetView.getOffsetX();
		rectF.top=sheetView.getRowOffset(0)+sheetView.getOffsetY();
		rectF.right=rectF.left+sheetView.getWidth();
		rectF.bottom=rectF.top+sheetView.getHeight();
		init(Math.round(rectF.right *30),Math.round(30*rectF.bottom),f,rectF);
		this.table=sheetView;
		this.tableViewX=sheetView.getViewX();
		this.tableViewY=sheetView.getViewY();
		this.tableStartX=sheetView.getColumnOffset(0);
		this.tableStartY=sheetView.getRowOffset(0);
		this.tableOffsetX=sheetView.getOffsetX();
		this.tableOffsetY=sheetView.getOffsetY();
		if(log)
		{
			Log.d("ScaleCacheSS",String.format("tableView:(%d, %d), tableStart:(%d, %d), tableOffset:(%d, %d)",Integer.valueOf(this.tableViewX),Integer.valueOf(this.tableViewY),Integer.valueOf(this.tableStartX),Integer.valueOf(this.tableStartY),Integer.valueOf(this.tableOffsetX),Integer.valueOf(this.tableOffsetY)));
		}
	}
    protected void prepareCache(Cache cache, float f)
    {
    	// The scale is lowered the same way as in the other caches, but the canvas itself is
    	// scaled by the ratio to appScale rather than by this value.
    	float cacheScaleXxx= f/1.2f;
    	float ratio=cacheScaleXxx/this.appScale;
    	RectF cacheViewPort=getScaledViewPort(ratio,null,null);
    	Canvas canvas=cache.canvas;
    	Utils.setNightModeCanvas(MainTool.getContext(),canvas,0);
    	int state=canvas.save();
    	int bgColor=getAppViewBackgroundColor(this.table.getContext());
    	canvas.drawColor(bgColor);
    	canvas.scale(ratio,ratio);
    	if(log)
		{
			Log.d("ScaleCacheSS","got cacheViewPort is:"+cacheViewPort+", cacheScale is:"+cacheScaleXxx);
		}
    	// All sheet drawing goes through this graphics wrapper over the cache canvas; the finally
    	// block disposes it.
    	final ScaleCacheGraphics2D g2d=ScaleCacheGraphics2D.createGraphics(this,this.table.getContext(),canvas,new Paint());
    	try
		{
			// Drawing runs inside the table's lock so the sheet cannot change while it is painted.
			this.table.runLocked(new Runnable()
			{
				public void run()
				{
					// Moves the origin so that the sheet's start, less the view origin and the
					// viewport edge, lands at the cache's top-left.
					float scaleX=(ScaleCacheSS.this.tableStartX-ScaleCacheSS.this.tableViewX)-cacheViewPort.left;
					float scaleY=(ScaleCacheSS.this.tableStartY-ScaleCacheSS.this.tableViewY)-cacheViewPort.top;
					g2d.translate(scaleX,scaleY);
					// The border scale is set only for drawFullSheet; the finally block resets it
					// again in case drawing throws.
					SheetView.setBorderScale(ratio);
					// The area asked for is the viewport corner less the scroll offsets captured
					// in init, with the viewport size rounded to whole pixels.
					ScaleCacheSS.this.table.getUI().drawFullSheet(g2d,Math.round(cacheViewPort.left-(float)ScaleCacheSS.this.tableOffsetX),Math.round(cacheViewPort.top-(float)ScaleCacheSS.this.tableOffsetY),Math.round(cacheViewPort.width()),Math.round(cacheViewPort.height()));
					SheetView.setBorderScale(null);
					g2d.translate(-scaleX,-scaleY);
					// After the sheet translation is undone, overlays and the selection are drawn
					// in viewport coordinates.
					g2d.translate(-cacheViewPort.left,-cacheViewPort.top);
					ScaleCacheSS.this.table.getUI().drawOverlayAll(g2d,0);
					// The selection border is enabled only while it draws into the cache, with
					// bounds set to the cache viewport, then disabled again.
					ScaleCacheSS.this.table.getSelectBorder().setEnabled(true);
					ScaleCacheSS.this.table.getSelectBorder().storeBounds((int)cacheViewPort.left,(int)cacheViewPort.top,(int)cacheViewPort.width(),(int)cacheViewPort.height(),0);
					ScaleCacheSS.this.table.getSelectBorder().drawSelection(g2d);
					ScaleCacheSS.this.table.getSelectBorder().setEnabled(false);
					g2d.translate(cacheViewPort.left,cacheViewPort.top);
					g2d.translate(-cacheViewPort.left,-cacheViewPort.top);
					float targetScale=SheetView.toDeviceScale(appScale);
					// Objects are painted at appScale converted to device scale, from a zero
					// origin.
					ScaleCacheSS.this.table.getMediatorComponent().paintCurrentObjects(g2d,targetScale,new Point2D.Float(0.0f,0.0f));
					if(MainApp.getInstance().isSignView())
					{
						// Ink uses targetScale horizontally and targetScale divided by the
						// mediator's width-height scale vertically.
						MainApp.getInstance().getIsfKit().getIsfManager().drawAll(canvas,0.0f,0.0f,targetScale,(float)(targetScale/ScaleCacheSS.this.table.getMediatorComponent().getWHScale()));
					}
					g2d.translate(cacheViewPort.left,cacheViewPort.top);
				}
			});
		}
    	catch(Exception e)
		{
			e.printStackTrace();
			cache.scale=-1;
			return;
		}
    	finally
		{
			g2d.dispose();
			canvas.restoreToCount(state);
			SheetView.setBorderScale(null);
		}
    	cache.scale=cacheScaleXxx;
    	cache.viewPort.set(cacheViewPort);
    	if(log)
		{
			Log.d("ScaleCacheSS","cache prepared:"+cache.scale+"|"+cache.viewPort);
		}
    	return;
    }	
    /**
     * Finds the column and row under the viewport's top-left, subtracts the size of all earlier
     * columns or rows, and divides the remainder by that cell's size. For example, left 250 with
     * 100-wide columns gives column 2, a sum of 200, and a fraction of 0.5. Column or row 0 uses a
     * sum of 0.
     */
    public void saveTablePosition(float f)
    {
    	float cacheViewPortScale=f/this.appScale;
    	RectF cacheViewPort=getScaledViewPort(cacheViewPortScale,null,null);
    	int startCol=this.table.getColumnAtX(Math.round(cacheViewPort.left));
    	int startRow=this.table.getRowAtY(Math.round(cacheViewPort.top));
    	int textWidth=0;
    	if(startCol>0)
    	{
    		textWidth=this.table.getColumnsWidthSum(0,startCol-1);
    	}
    	int textHeight=0;
    	if(startRow>0)
    	{
    		textHeight=this.table.getScaledRowHeight(0,startRow-1);
    	}
    	float fCacheX=cacheViewPort.left-textWidth;
    	float fCacheY=cacheViewPort.top-textHeight;
    	float fRatioX=fCacheX/this.table.getColumnWidth(startCol);
    	float fRatioY=fCacheY/this.table.getRowHeight(startRow);
    	if(log)
		{
			Log.d("ScaleCacheSS",String.format("viewPort LT info, cell:(%d, %d), offset rate:(%f, %f)",Integer.valueOf(startRow),Integer.valueOf(startCol),Float.valueOf(fRatioX),Float.valueOf(fRatioY)));
		}
		// Stored so that restoreTablePosition can rebuild the position after cell sizes change
		// with zoom.
		this.cacheScale=f;
		this.cacheStartCol=startCol;
		this.cacheStartRow=startRow;
		this.cacheOffsetXRate=fRatioX;
		this.cacheOffsetYRage=fRatioY;
		return;
		
    }
    
    /**
     * Multiplies the saved fractions by the current cell sizes, truncating. For example, 0.5 of a
     * cell now 150 wide gives an offset of 75. It scrolls to the saved cell first, then applies
     * the offsets within it.
     */
    public void restoreTablePosition()
    {
    	int tableStartXX=this.cacheStartCol;
    	int tableStartYY=this.cacheStartRow;
    	float temp1=this.cacheOffsetXRate;
    	float temp2=this.cacheOffsetYRage;
    	int cellWidth=(int)(this.table.getColumnWidth(tableStartXX)*temp1);
    	int cellHeight=(int)(this.table.getRowHeight(tableStartYY)*temp2);
    	this.table.scrollToCell(0,tableStartYY,tableStartXX);
    	this.table.setOffsetX(cellWidth);
    	this.table.setOffsetY(cellHeight);
    	return;
    }
    /**
     * Returns the scale stored by saveTablePosition, or 0 if that was never called.
     */
    public float getCacheScale() {
        return this.cacheScale;
    }
	@Override
	public void dispose()
	{
		super.dispose();
		// The selection border is disabled while the table is still referenced, since it is
		// cleared on the next line.
		this.table.getSelectBorder().setEnabled(false);;
		this.table=null;
	}
	 /**
	  * Fills the left strip up to the scaled table view X and the top strip up to the scaled Y,
	  * then strokes both strips and their corner with a second colour.
	  */
	 public void drawTemp(Canvas canvas, float f)
	    {
	    	float targetScaleForRatio=f/appScale;
	    	float tableX=tableViewX*targetScaleForRatio;
	        float tableY=tableViewY*targetScaleForRatio;
	        headerPaint.setStyle(Style.FILL);
	        headerPaint.setColor(-789517);
	        canvas.drawRect(0.0f,0.0f,tableX,canvas.getHeight(),headerPaint);
	        canvas.drawRect(0.0f,0.0f,canvas.getWidth(),tableY,headerPaint);
	        headerPaint.setStyle(Style.STROKE);
	        headerPaint.setColor(-2960686);
	        canvas.drawRect(0.0f,0.0f,tableX,canvas.getHeight(),headerPaint);
	        canvas.drawRect(0.0f,0.0f,canvas.getWidth(),tableY,headerPaint);
	        canvas.drawRect(0.0f,0.0f,tableX,tableY,headerPaint);
	        return;
	    }
}
