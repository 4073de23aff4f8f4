/*
 * Supplies a Gallery with one view per presentation page. Each position gets a lazily created
 * MyImageView inside its own AbsoluteLayout, which shows a tiled placeholder until a background
 * AsyncTask renders the slide. That task renders the slide and its immediate neighbours into
 * bitmaps drawn from a shared pool, then posts them to a main-thread Handler. The Handler swaps
 * the bitmaps into the views and sets isPPTImage so the same pages are not rendered again. getView
 * releases views two positions away to bound memory, and dispose sets isDisposed, which both the
 * background and posting paths check before touching views.
 */
package com.sysafen.browser.pg;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.android.java.awt.Dimension;
import com.android.java.awt.image.BufferedImage;
import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.MyImageView;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.Image;

import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.view.PresentationView;

import java.util.ArrayList;
import java.util.List;

public class PgGalleryAdapter
  extends BaseAdapter
{
  private BrowserPgView context;
  private BrowserKit browserKit;
  private MyImageView[] views;
  private AbsoluteLayout[] layout;
  private int position;
  private Presentation presentation;
  private Image backImage;
  private Bitmap backBitmap;
  private AddImageHandle2 handle;
  /**
   * Pool of render targets; each entry's key is the slide position it currently holds, which
   * findFreePgPageBitmap uses to decide whether the entry can be reused.
   */
  private List<PgPageBitmap> pgPageBitmaps = new ArrayList();
  /**
   * A colour int of -1 is opaque white, used to clear pooled bitmaps before a slide is drawn into
   * them.
   */
  private final Paint fillPaint = fillPaint(-1);
  
  public PgGalleryAdapter(BrowserPgView pgView, BrowserKit browserKit)
  {
    this.context = pgView;
    this.browserKit = browserKit;
    this.presentation = ((PresentationView)MainApp.getInstance().getApplicationPane()).getPresentation();
    // Sized to the larger of the two counts so that any index from either count fits in both
    // parallel arrays.
    int i = Math.max(this.presentation.getPageCount(), this.presentation.getSlideCount());
    this.views = new MyImageView[i];
    this.layout = new AbsoluteLayout[i];
    this.backImage = new Image(MainApp.getInstance().getContext(), R.drawable.grid_buffer);
  }
  
  private void addInkEdit(int index) {
   
    if (this.context == null || this.context.gallery == null) {
      return;
    }
  }
  
  public static Paint fillPaint(int color)
  {
    Paint paint = new Paint();
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    return paint;
  }
  
  /**
   * Clears a bitmap so a reused pool entry shows none of the slide it held before; detaching the
   * canvas afterwards drops its reference to the bitmap.
   */
  private void fillWhiteBg(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) {
      Canvas canvas = new Canvas(bitmap);
      canvas.drawPaint(this.fillPaint);
      canvas.setBitmap(null);
    }
  }
  
  /**
   * Built once and then shared by every view that has no rendered image: the grid_buffer drawable
   * is tiled with REPEAT across a page-sized rectangle.
   */
  private Bitmap getBackBitmap() {
    if (this.backBitmap == null)
    {
      BufferedImage rasterImage = new BufferedImage(this.browserKit.getPageWidth(), this.browserKit.getPageHeight(), 1);
      Canvas canvas = rasterImage.getCanvas();
      Paint paint = rasterImage.getPaint();
      android.graphics.Shader.TileMode tileMode = Shader.TileMode.REPEAT;
      paint.setShader(new BitmapShader(this.backImage.getBitmap(), tileMode, tileMode));
      paint.setStyle(Paint.Style.FILL);
      
      canvas.drawRect(new Rect(0, 0, this.browserKit.getPageWidth(), this.browserKit.getPageHeight()), paint);
      
      this.backBitmap = rasterImage.getBitmap();
    }
    return this.backBitmap;
  }
  
  /**
   * pre travels only as arg1 of the posted message; the Handler reads just arg2. Example: with
   * current slide 3 and pos 3, slides 3, 4 (once reading has ended) and 2 are rendered.
   */
  private void loadSlideImage(final int pre, final int pos) {
    AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>()
    {
      protected Object doInBackground(Void... params)
      {
        try {
          // Only the current slide or one next to it is rendered; with current index 5, a request
          // for pos 7 returns null and posts nothing.
          int i = PgGalleryAdapter.this.presentation.getCurrentSlideIndex();
          if (pos > i + 1) return null;
          if (pos < i - 1) return null;
          if (PgGalleryAdapter.this.isDisposed) return null;
          // Nothing to render when this slide and both neighbours already show their images
          if (PgGalleryAdapter.this.views[pos].isPPTImage) {
            // On the last slide only the previous neighbour is checked, on the first only the
            // next; with a single slide an already-rendered view ends the task.
            if (pos + 1 < PgGalleryAdapter.this.views.length) {
              if (PgGalleryAdapter.this.views[(pos + 1)].isPPTImage) {
                if (pos - 1 >= 0) {
                  if (PgGalleryAdapter.this.views[(pos - 1)].isPPTImage) {
                    return null;
                  }
                }
                else {
                  return null;
                }
              }
            }
            else if (pos - 1 >= 0) {
              if (PgGalleryAdapter.this.views[(pos - 1)].isPPTImage) {
                return null;
              }
            }
            else
              return null;
          }
          
          Bitmap currentBitmap = null;
          if (!PgGalleryAdapter.this.views[pos].isPPTImage) {
            PgGalleryAdapter.PgPageBitmap pageBitmap = PgGalleryAdapter.this.findFreePgPageBitmap(pos);
            PgGalleryAdapter.this.browserKit.getPgPageView(pos, pageBitmap.bitmap);
            
            currentBitmap = pageBitmap.bitmap;
          }
          
          Bitmap nextBitmap = null;
          Bitmap prevBitmap = null;
          // The next slide is rendered only once isReadfileEnd reports true; the previous slide
          // below does not wait for it.
          if (MainApp.getInstance().isReadfileEnd())
          {
            if ((!PgGalleryAdapter.this.isDisposed) && (pos + 1 < PgGalleryAdapter.this.views.length) && (!PgGalleryAdapter.this.views[(pos + 1)].isPPTImage)) {
              PgGalleryAdapter.PgPageBitmap pageBitmap = PgGalleryAdapter.this.findFreePgPageBitmap(pos + 1);
              PgGalleryAdapter.this.browserKit.getPgPageView(pos + 1, pageBitmap.bitmap);
              
              nextBitmap = pageBitmap.bitmap;
            }
            
          }
          
          if ((pos - 1 >= 0) && (!PgGalleryAdapter.this.views[(pos - 1)].isPPTImage) && (!PgGalleryAdapter.this.isDisposed)) {
            PgGalleryAdapter.PgPageBitmap pageBitmap = PgGalleryAdapter.this.findFreePgPageBitmap(pos - 1);
            PgGalleryAdapter.this.browserKit.getPgPageView(pos - 1, pageBitmap.bitmap);
            
            prevBitmap = pageBitmap.bitmap;
          }
          // The Handler reads these by index: 0 is pos, 1 is pos+1 and 2 is pos-1, and a null slot
          // means that view is left as it is.
          return new Bitmap[] { currentBitmap, nextBitmap, prevBitmap };
        }
        catch (Exception e)
          {
            // Any failure is logged and yields null, so onPostExecute sends no message.
            Log.e("PgGalleryAdapter", "Slide rendering failed at position " + pos, e);
          }
        
        return null;
      }
      
      protected void onPostExecute(Object result)
      {
        // Runs on the UI thread; the Handler is created on first use and bound to the main looper.
        if ((result != null) && 
          (!PgGalleryAdapter.this.isDisposed)) {
          if (PgGalleryAdapter.this.handle == null) {
            PgGalleryAdapter.this.handle = new AddImageHandle2(Looper.getMainLooper());
          }
          Message message = PgGalleryAdapter.this.handle.obtainMessage();
          message.arg1 = pre;
          message.arg2 = pos;
          message.obj = result;
          PgGalleryAdapter.this.handle.sendMessage(message);
        }
      }
      
      protected void onPreExecute()
      {
      }
    };
    task.execute(new Void[0]);
  }
  
  private class AddImageHandle2 extends Handler {
    public AddImageHandle2(Looper looper) { super(looper); }
    
    /**
     * For each non-null bitmap, the view's old bitmap is released before the new one is set, and
     * isPPTImage is raised so later loads skip that view.
     */
    public void handleMessage(Message message) {
      int i = message.arg2;
      Bitmap[] bitmaps = (Bitmap[])message.obj;
      if ((PgGalleryAdapter.this.views != null) && (PgGalleryAdapter.this.views[i] != null) && 
        (bitmaps[0] != null)) {
        PgGalleryAdapter.this.views[i].disposeBitmap();
        PgGalleryAdapter.this.views[i].setImageBitmap(bitmaps[0]);
        PgGalleryAdapter.this.views[i].isPPTImage = true;
      }
      if ((bitmaps[1] != null) && (PgGalleryAdapter.this.views != null) && 
        (PgGalleryAdapter.this.views[(i + 1)] != null) && 
        (PgGalleryAdapter.this.views[(i + 1)] != null)) {
        PgGalleryAdapter.this.views[(i + 1)].disposeBitmap();
        PgGalleryAdapter.this.views[(i + 1)].setImageBitmap(bitmaps[1]);
        PgGalleryAdapter.this.views[(i + 1)].isPPTImage = true;
      }
      
      if ((bitmaps[2] != null) && (PgGalleryAdapter.this.views != null) && 
        (PgGalleryAdapter.this.views[(i - 1)] != null) && 
        (PgGalleryAdapter.this.views[(i - 1)] != null)) {
        PgGalleryAdapter.this.views[(i - 1)].disposeBitmap();
        PgGalleryAdapter.this.views[(i - 1)].setImageBitmap(bitmaps[2]);
        PgGalleryAdapter.this.views[(i - 1)].isPPTImage = true;
      }
      
      super.handleMessage(message);
    }
  }

  /**
   * Public and read from the background thread in loadSlideImage, so a disposed adapter stops
   * rendering and ignores finished results.
   */
  public boolean isDisposed = false;


  
  /**
   * Empties and drops every layout and view slot, recycles the placeholder, then recycles all
   * pooled bitmaps; the pool list itself keeps its entries.
   */
  public void dispose() {
    this.isDisposed = true;
    int i = this.layout.length;
    for (int j = 0; j < i; j++) {
      if (this.layout[j] != null) {
        this.layout[j].removeAllViews();
        this.layout[j] = null;
      }
      if (this.views[j] != null) {
        this.views[j].dispose();
        this.views[j] = null;
      }
    }
    if ((this.backBitmap != null) && 
      (!this.backBitmap.isRecycled())) {
      this.backBitmap.recycle();
    }

    for (int k = 0; k < this.pgPageBitmaps.size(); k++) {
      ((PgPageBitmap)this.pgPageBitmaps.get(k)).dispose();
    }
  }
  
  /**
   * Until the pool holds five entries, a new screen-sized bitmap is always created. Example with
   * current slide 4 and keys 2,3,4,5,6: key 2 is below 3, so that entry is relabelled with pos,
   * cleared and returned without being added again.
   */
  public PgPageBitmap findFreePgPageBitmap(int pos) {
    Object pageBitmap;
    if (this.pgPageBitmaps.size() >= 5) {
      // Reuse a cached bitmap whose slide is no longer next to the current one
      for (int i = 0; i < this.pgPageBitmaps.size(); i++) {
        pageBitmap = (PgPageBitmap)this.pgPageBitmaps.get(i);
          int j = this.presentation.getCurrentSlideIndex();
          if ((((PgPageBitmap)pageBitmap).key > j + 1)||(((PgPageBitmap)pageBitmap).key < j - 1)){
        	  ((PgPageBitmap)pageBitmap).key = pos;
              fillWhiteBg(((PgPageBitmap)pageBitmap).bitmap);
              return (PgPageBitmap) pageBitmap;
          }
          
      }
      // No entry lay outside the current slide plus or minus one, so a new bitmap is created and
      // the pool grows past five.
      Dimension screenSize = this.presentation.getScreenSize();
      // Uses the presentation's screen size and RGB_565, which stores two bytes per pixel.
      Bitmap bitmap = Bitmap.createBitmap(screenSize.width, screenSize.height, Bitmap.Config.RGB_565);
      pageBitmap = new PgPageBitmap(bitmap, pos);
    }
    else {
      Dimension screenSize = this.presentation.getScreenSize();
      Bitmap bitmap = Bitmap.createBitmap(screenSize.width, screenSize.height, Bitmap.Config.RGB_565);
      pageBitmap = new PgPageBitmap(bitmap, pos);
    }
    this.pgPageBitmaps.add((PgPageBitmap)pageBitmap);
    fillWhiteBg(((PgPageBitmap)pageBitmap).bitmap);
    return (PgPageBitmap)pageBitmap;
  }
 
  class PgPageBitmap {
    int key;
    Bitmap bitmap;
    
    public PgPageBitmap(Bitmap bitmap, int key) {
      this.key = key;
      this.bitmap = bitmap;
    }
    
    public void dispose() {
      if (this.bitmap != null && !this.bitmap.isRecycled()) {
        this.bitmap.recycle();
        this.bitmap = null;
      }
    }
  }
  
  /**
   * The count comes from browserKit rather than from the length of the views array.
   */
  public int getCount()
  {
    return this.browserKit.getPageSum();
  }
  
  public MyImageView[] getImageViews() {
    return this.views;
  }
  
  public Object getItem(int index) {
    return null;
  }
  
  public long getItemId(int index) {
    return index;
  }
  
  /**
   * Creates the view and layout for pos and for pos+1 on demand, so the next page is ready before
   * the Gallery scrolls to it.
   */
  public View getView(int pos, View back, ViewGroup parent) {
	    if ((this.views == null)|| (this.views.length<=0))
	      return null;
	    // The early return applies when the layout holds more than the image view. It only ensures
	    // pos+1 exists and skips both the release of distant views and the placeholder step below.
	    if ((this.views != null) && (this.views.length > 0) &&(this.views[pos]!=null)&&(layout[pos].getChildCount()>1)) {
	      if ((pos + 1 < this.views.length) && (this.views[(pos + 1)] == null)) {
	        this.views[(pos + 1)] = new MyImageView(this.context, this.browserKit.getPageWidth(),
	        		this.browserKit.getPageHeight(),
	            this.context.getMyGallery().getUtil());
	        this.views[(pos + 1)].setLayoutParams(new Gallery.LayoutParams(-1, -1));
	        this.layout[(pos + 1)] = 
	          new AbsoluteLayout(this.context.getContext());
	        this.layout[(pos + 1)].setLayoutParams(
	          new Gallery.LayoutParams(-1, -1));
	        this.layout[(pos + 1)].addView(this.views[(pos + 1)], 0);
	      }
	      return this.layout[pos];
	    }
	    
	    if (this.views[pos] == null) {
	      this.views[pos] = new MyImageView(this.context, this.browserKit
	    		  .getPageWidth(), this.browserKit.getPageHeight(), 
	    		  this.context.getMyGallery().getUtil());
	      this.views[pos].setLayoutParams(new Gallery.LayoutParams(-1, -1));
	      this.layout[pos] = new AbsoluteLayout(this.context.getContext());
	      this.layout[pos].setLayoutParams(new Gallery.LayoutParams(-1, -1));
	      this.layout[pos].addView(this.views[pos], 0);
	    }
	    
	    if ((pos + 1 < this.views.length) && (this.views[(pos + 1)] == null)) {
	      this.views[(pos + 1)] = new MyImageView(this.context, this.browserKit.getPageWidth(),
	    		  this.browserKit.getPageHeight(), 
	    		  this.context.getMyGallery().getUtil());
	      this.views[(pos + 1)].setLayoutParams(new Gallery.LayoutParams(-1, -1));
	      this.layout[(pos + 1)] = new AbsoluteLayout(this.context.getContext());
	      this.layout[(pos + 1)].setLayoutParams(new Gallery.LayoutParams(-1, -1));
	      this.layout[(pos + 1)].addView(this.views[(pos + 1)], 0);
	    }
	    
	    // Views two positions away release their images and are marked unrendered, so
	    // paintViewImage renders them again when they come back into range.
	    if (pos - 2 >= 0) {
	      if (this.views[(pos - 2)] != null) {
	        this.views[(pos - 2)].dispose();
	        this.views[(pos - 2)].isPPTImage = false;
	      }
	    }
	    if ((pos + 2 < this.views.length) && 
	      (this.views[(pos + 2)] != null)) {
	      this.views[(pos + 2)].dispose();
	      this.views[(pos + 2)].isPPTImage = false;
	    }
	    
	    // A view with no image shows the shared tiled placeholder until the rendered slide
	    // arrives.
	    if (this.views[pos].image == null) {
	      this.views[pos].setImageBitmap(getBackBitmap());
	    }
	    return this.layout[pos];
	  }
  
  /**
   * Converts the scale of the view at position to a percentage, so a scale of 1.25 gives 125. It
   * returns 100 when there are no views or that slot is empty.
   */
  public int getZoomValue()
  {
    if (this.views.length == 0) {
      return 100;
    }
    if (this.views[this.position] != null) {
      return Math.round(this.views[this.position].getScale() * 100.0F);
    }
    return 100;
  }
  
  /**
   * Eagerly fills the first count slots, replacing any existing views; count may not exceed the
   * array length.
   */
  public void initViews(int count) {
    for (int i = 0; i < count; i++) {
      this.views[i] = new MyImageView(this.context, this.browserKit
    		  .getPageWidth(), this.browserKit.getPageHeight(), 
    		  this.context.getMyGallery().getUtil());
      this.views[i].setLayoutParams(new Gallery.LayoutParams(-1, -1));
      this.layout[i] = new AbsoluteLayout(this.context.getContext());
      this.layout[i].setLayoutParams(
        new Gallery.LayoutParams(-1, -1));
      this.layout[i].addView(this.views[i], 0);
    }
  }
  
  /**
   * Starts a load when the current view lacks its image or the next one does. The previous view is
   * checked only when the next is already rendered, and the loader itself renders both neighbours.
   * These checks read views[pos+1] and views[pos-1] directly, so both must already exist.
   */
  public void paintViewImage(int pre, int pos) {

    int i = 0;
    int j = 0;
    if ((this.views == null)||(this.views.length<=0))
      return;
    if ((this.views != null) && (this.views.length > 0)) {
      if ((pos + 1 < this.views.length) && (!this.views[(pos + 1)].isPPTImage)) {
        i = 1;
      } else if ((pos - 1 >= 0) && (!this.views[(pos - 1)].isPPTImage)) {
        j = 1;
      }
      if (((pos < this.views.length) && (this.views[pos] != null)
          && (!this.views[pos].isPPTImage)) || (i != 0)
          || (j != 0)) {
        loadSlideImage(pre, pos);
      }
    }
  }
  
  /**
   * Index used by getZoomValue and setZoomValue to pick the view being zoomed.
   */
  public void setPosition(int position) {
    this.position = position;
  }
  
  public void setZoomValue(float zoom) {
    int i = this.views.length;
    if (this.views[this.position] != null) {
      this.views[this.position].zoomTo(zoom);
    }
  }
  
  /**
   * Repaints around the current slide after reading ends, so the next slide, which loadSlideImage
   * skips until then, gets rendered.
   */
  public void updateViewWhenReadEnd() {
	int i = this.presentation.getCurrentSlideIndex();
	paintViewImage(i - 1, i);
  }
}
