/*
 * BrowserKit answers page-browser queries for one ApplicationPane by checking the pane's runtime
 * type (presentation, word processor or sheet) and sending the call to the matching model,
 * renderer or view. The rendering methods are synchronized on this instance, except drawSlide,
 * which locks SlideEditView.drawLock instead. pWidth and pHeight cache the size of the first page
 * bitmap produced by getPageView or getPgPageView. getPageWidth and getPageHeight read that cache
 * in horizontal mode and render page 0 first if it is still empty. The constructor builds a
 * PageRenderer only for word-processor panes, so drawWpPage depends on that case.
 */
package com.sysafen.browser;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import app.editor.ShapeObject;
import app.layout.BorderUtil;

import com.android.java.awt.Dimension;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.Image;

import emo.commonkit.isf.EncodeInput;
import emo.commonkit.UndoHelper;
import emo.graphics.GraphicsEditView;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.SheetPane;
import emo.wp.control.EWord;
import emo.wp.control.WordProcessor;
import emo.wp.control.PageRenderer;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.HashMap;
import java.util.List;

public class BrowserKit {
    private ApplicationPane iControl;
    /**
     * Assigned only in the constructor and only for a WordProcessor pane; for any other pane it
     * stays null.
     */
    private PageRenderer pageToPicKit;
    /**
     * Set together with pHeight from the first non-null bitmap while pWidth is still zero, and
     * never changed after that; zero means no page has been measured yet.
     */
    private int pWidth;
    private int pHeight;

    public BrowserKit(ApplicationPane iControl) {
        this.iControl = iControl;
        if( iControl instanceof WordProcessor ){
            if( pageToPicKit == null ){
                // The view is cast to EWord without a check, so a WordProcessor pane must supply
                // an EWord view.
                EWord control = (EWord) iControl.getView();
                pageToPicKit = new PageRenderer( control );
            }
        }
    }

    public RelativeLayout getPGOutlineView(){
        if( iControl instanceof PresentationView){
            return ((PresentationView)iControl).getPGOutlineView();
        }
        return null;
    }

    /**
     * Width divided by height of the slide screen size, e.g. 1024x768 gives about 1.333;
     * non-presentation panes get -1.
     */
    public float getPgSlideRation() {
        if (iControl instanceof PresentationView) {
            int width = ((PresentationView) iControl).getPresentation().getScreenSize().width;
            int height = ((PresentationView) iControl).getPresentation().getScreenSize().height;
            return (float) width / (float) height;
        }
        return -1;
    }

    /**
     * Returns false both for a non-presentation pane and for an index that has no slide.
     */
    public boolean getPgSlideIsHide(int index) {
        if (iControl instanceof PresentationView) {
            BasicSlide slide = ((PresentationView) iControl)
                    .getPresentation().getSlide(index);
            if (null != slide) {
                return slide.isHide();
            }
        }
        return false;
    }

    /**
     * Returns -1 for a non-presentation pane or when any exception escapes the lookup, 0 when
     * there is no note page, the note page has no holder for key 12, or the slide is flagged as a
     * default note, and 1 otherwise.
     */
    public int getPgCurrentSlideNote(int index) {
        if (iControl instanceof PresentationView) {
            boolean isDefaultNote = false;
            try {
                Slide slide = ((PresentationView) iControl)
                        .getPresentation().getSlide(index);
                BasicSlide notePage = slide.getNotePage();
                Object holder = null;
                if (null != notePage) {
                    holder = notePage.getHolder(12);
                }
                if (null == holder || slide.isDefaultNote()) {
                    isDefaultNote = true;
                }

            } catch (Exception e) {
            	return -1;
            }
            if(isDefaultNote){
            	return 0;
            }
            return 1;
        }
        return -1;
    }

    /**
     * The pane is cast without a check; getThumbnail treats a return of -1 as a failed paint.
     */
    public synchronized int drawPgPage(Bitmap bitmap, int slideIndex) {
        return PgModelUtil.paintSlide(bitmap,
                ((PresentationView) iControl).getPresentation(), slideIndex);
    }

    /**
     * The map is keyed by the index as a string, and each value must hold the sheet name at [0]
     * and the cell Rect at [1]. A null map returns the given bitmap unchanged; otherwise the
     * result is a new ARGB_4444 bitmap the size of the Rect. The sheet view comes from MainApp's
     * active pane, not from iControl. The view is zoomed to 0.5, scrolled to cell 0,0 and switched
     * to the sheet, then the thread waits one second before the range is drawn.
     */
    public synchronized Bitmap drawSSpage(Bitmap bitmap, int index, HashMap<String, Object[]> hashMap) {
        if (hashMap == null)
            return bitmap;
        UndoHelper.chartMode = true;
        SheetView control = (SheetView) MainApp.getInstance().getActivePane();
        Object[] values = hashMap.get(index + "");
        Rect cellRect = (Rect) values[1];
        String sheetName = (String) values[0];
        control.getActiveSheet();
        control.setZoom(0.5f);
        control.scrollToCell(control.getActiveRegionViewID(), 0, 0);
        control.showSheet(control.getModel().getSheetIndex(sheetName));
        try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

        Bitmap temp = Bitmap.createBitmap(cellRect.width(), cellRect.height(), Bitmap.Config.ARGB_4444);
         control.drawRangeWithBackground(temp, cellRect, false);
        
        UndoHelper.chartMode = false;
        return temp;

    }

    public void drawSlide(emo.commonkit.font.GraphicsContext g, int slideIndex, PointF size, RectF bounds) {
        // Sharing SlideEditView.drawLock keeps this drawing from running while code holding that
        // lock draws.
        synchronized (SlideEditView.drawLock) {
            PgModelUtil.drawSlide(g,((PresentationView) iControl).getPresentation(), slideIndex, size, bounds);
        }
    }
    
    public void getSlideObjectBounds(int slideIndex, PointF size, RectF bounds) {
    	 // The pane is cast to PresentationView without a check.
    	 PgModelUtil.getSlideObjectBounds(((PresentationView) iControl).getPresentation(), slideIndex, size, bounds);
    }
    

	public synchronized void drawWpPage( Bitmap bitmap, int pageNo){
		// Requires the PageRenderer from the constructor, which only exists for a WordProcessor
		// pane.
		pageToPicKit.renderPageToBitmap( bitmap, pageNo );
	}
    /**
     * Word panes return the ink strokes of the page, presentation panes the manager's slide list
     * for that index, and any other pane null.
     */
    public List<EncodeInput> loadInkData(int pageNo) {
        if (iControl instanceof WordProcessor) {
            return ((WordProcessor) iControl).getInkStrokes(pageNo);
        }
        if (iControl instanceof PresentationView) {
            return ((PresentationView) iControl).getManager().getSlideList(pageNo);
        }
        return null;
    }


    public int getPageSum() {
        if (iControl instanceof WordProcessor) {
            return BorderUtil.getPageCount((EWord)iControl.getView());
        }
        if (iControl instanceof PresentationView) {
            Presentation pg = ((PresentationView) iControl).getPresentation();
            // The larger of the two counts is used, e.g. 3 pages and 5 slides gives 5; non-word,
            // non-presentation panes report 0.
            return Math.max(pg.getPageCount(), pg.getSlideCount());
        }
        return 0;
    }

    /**
	 * 获取页视图。
	 *
	 * @return android.graphics.Bitmap
	 */
    public Bitmap getPageView(int pageNo) {
		if (iControl == null) {
			return null;
		}
		// Presentations get a slide bitmap from the model. Word views get a freshly built
		// PageRenderer, not pageToPicKit. Either way the first non-null bitmap fills the size
		// cache.
		if (iControl instanceof PresentationView) {
			Presentation pg= ((PresentationView) iControl)
					.getPresentation();
			Bitmap bitmap = PgModelUtil.getSlideBitmap(pg, pageNo);
			if (pWidth == 0) {
				if(bitmap!=null){
					pWidth = bitmap.getWidth();
					pHeight = bitmap.getHeight();
				}
			}
			return bitmap;
		} else if (iControl.getView() instanceof EWord) {
			EWord control = (EWord) iControl.getView();
			PageRenderer docToPicKit = new PageRenderer(control);
			Image imageSource = docToPicKit.renderPage(pageNo);
			if (imageSource != null) {
				BufferedImage img = (BufferedImage) imageSource;
				Bitmap bitmap = img.getBitmap();// android.graphics.Bitmap
				if (pWidth == 0) {
					if(bitmap!=null){
						pWidth = bitmap.getWidth();
						pHeight = bitmap.getHeight();
					}
				}
				return bitmap;
			}
		}
		return null;
	}

    public void getPgPageView(int i, Bitmap backBitmap) {
        // Draws slide i into the caller's bitmap and fills the size cache from that bitmap if it
        // is still empty.
        if (iControl instanceof PresentationView) {
            PgModelUtil.drawSlideBitmap(((PresentationView) iControl)
                    .getPresentation(), i, backBitmap);
            if (pWidth == 0) {
            	if(backBitmap!=null){
            		pWidth = backBitmap.getWidth();
            		pHeight = backBitmap.getHeight();
            	}
            }
        }
    }

    /**
	 * 获取缩略图。
	 *
	 * @return android.graphics.Bitmap
	 */
    public Bitmap getThumbnail(boolean isAlign) {
        if (iControl == null) {
            return null;
        }
        // Sheets draw a region the size of the main app window into a new bitmap while
        // UndoHelper.formatPainting is true. Presentations paint slide 0 into a bitmap of the
        // screen size.
        if (iControl instanceof SheetPane) {
            SheetView control = (SheetView) MainApp.getInstance().getActivePane();
            int width = MainApp.getInstance().getWidth();
            int height = MainApp.getInstance().getHeight();
            Rect cellRect = new Rect(0, 0, width, height);
            Bitmap temp = Bitmap.createBitmap(cellRect.width(),
                    cellRect.height(),
                    Bitmap.Config.ARGB_4444);
            UndoHelper.formatPainting = true;
            control.drawRangeWithBackground(temp, cellRect, isAlign);
            UndoHelper.formatPainting = false;
            return temp;

        } else if (iControl instanceof PresentationView) {
            Dimension dim = ((PresentationView) iControl)
                    .getPresentation().getScreenSize();
            // Falls through to getPageView(0) when the screen size is not positive or the paint
            // returns -1, as it does for any other pane type.
            if (dim.width > 0 && dim.height > 0) {
                Bitmap backBitmap = Bitmap.createBitmap(dim.width, dim.height,
                        Bitmap.Config.ARGB_4444);
                if (drawPgPage(backBitmap, 0) != -1) {
                    return backBitmap;
                }
            }
        }
        return getPageView(0);
	}

    public void setZoomValue(float value){
        // Forwards the value to the pane as action event 13.
        iControl.actionEvent(13, value);
    }

    /**
     * Word panes in horizontal mode return the cached bitmap width, rendering page 0 once if
     * nothing is cached; it stays 0 if that render yields no bitmap. Otherwise the page-size width
     * from DialogAction is multiplied by 26.457245 and truncated, e.g. 21 gives 555. Presentations
     * return the screen width, and other panes return 500.
     */
    public int getPageWidth(){
        if( iControl instanceof WordProcessor){
            if( MainApp.getInstance().isHorizontal()){
                // 水平左右 ， 则此处需要获取位图的大小
                if( pWidth == 0 ){
                    getPageView(0);
                }
                return pWidth;
            }else {
                // 水平上下 ， 则此处需要取页大小
                float[] pageSize = DialogAction.getPageSizeAndMargins((EWord) iControl.getView());
                return (int)(pageSize[0]*26.457245f);
            }
        }else if(iControl instanceof PresentationView){
            return ((PresentationView)iControl).getPresentation().getScreenSize().width;
        }else{
            return 500;
        }
    }

    /**
     * Mirrors getPageWidth using index 1 of the page size, the cached height or the screen height,
     * with 400 for other panes.
     */
    public int getPageHeight(){
        if( iControl instanceof WordProcessor){
            if( MainApp.getInstance().isHorizontal()){
                // 水平左右 ， 则此处需要获取位图的高度
                if( pHeight == 0 ){
                    getPageView(0);
                }
                return pHeight;
            }else {
                // 水平上下 ， 则此处需要取页大小
                float[] pageSize = DialogAction.getPageSizeAndMargins((EWord) iControl.getView());
                return (int)(pageSize[1]*26.457245f);
            }
        }else if(iControl instanceof PresentationView){
            return ((PresentationView)iControl).getPresentation().getScreenSize().height;
        }else{
            return 400;
        }
    }

    public int getViewWidth(){
        return MainApp.getInstance().getViewWidth();
    }

    public int getViewHeight(){
        return MainApp.getInstance().getViewHeight();
    }

    /**
     * Word panes return the EWord width. Sheets sum the column widths from 0 up to the larger of
     * the last data column and the last end column of the current shape objects, but never less
     * than 1.3 times the view width, e.g. at least 1300 for a 1000-pixel view. Other panes return
     * 0.
     */
    public int getTotalWidth(){
        if( iControl instanceof WordProcessor){
            EWord eWord = ( EWord )iControl.getView();
            return eWord.getWordWidth();
        }else if(iControl instanceof SheetPane){ // ss
            SheetView sheetView = (SheetView)iControl.getView();
            int col = sheetView.getActiveSheet().getSheetData().getMaxDataColumn();

            GraphicsEditView gev = (GraphicsEditView) MainApp.getInstance()
                    .getActiveMediator().getView();
            ShapeObject[] obs = gev.getCurrentObjects();
            if( obs != null ){
                for( int i = 0 ; i < obs.length;i++){
                    col = Math.max(obs[i].getEndColumn(),col);
                }
            }
            int columnWidth = sheetView.getColumnsWidthSum(0,col);
            return Math.max(columnWidth, (int)((float)MainApp.getInstance().getViewWidth()*1.3));
        }else{
            return 0;
        }
    }
}
