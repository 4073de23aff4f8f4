/*
 * Renders the pages held by an OFD context onto Android bitmaps and reports the page count and
 * each page's size.
 */
package app.render.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import emo.graphics.function.CanvasMediator;

import emo.commonkit.font.GraphicsContext;
import emo.main.MainTool;
import emo.ofd.control.OFDContext;

public class PageRenderer {

	private CanvasMediator[] pages;
	
	public PageRenderer(OFDContext context){
		this.pages = context.getKey().getPages();
	}
	
	/**
	 * Scales the page so its width fills the bitmap; a null page leaves the bitmap untouched, and
	 * an index outside the array throws.
	 */
	public void renderPage(Bitmap bitmap, int page){
		CanvasMediator p = pages[page];
		if(p != null){
			Canvas canvas = new Canvas(bitmap);
			p.render(GraphicsContext.createGraphics(MainTool.getContext(), canvas), bitmap.getWidth() / p.getWidth(), false);
		}
	}
	
	//获取总页数
	public int getPageCount(){
		return pages.length;
	}
	
	//获取页大小
	public PointF getPageSize(int page){
		// Out-of-range or missing pages report a size of 0 by 0 instead of failing.
		if(page < 0 || page >= pages.length)
			return new PointF(0, 0);
		CanvasMediator cm = pages[page];
		if(cm == null)
			return new PointF(0, 0);
		return new PointF(cm.getWidth(), cm.getHeight());
	}
}
