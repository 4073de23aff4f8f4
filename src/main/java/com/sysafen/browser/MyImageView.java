/*
 * Shows one page bitmap in an ImageView driven by a matrix, fits it to the host browser view, and
 * lets the user zoom and pan it. The drawn transform is the base matrix followed by the
 * supplementary matrix. Only the supplementary matrix is changed by zoomTo and postTranslate, and
 * getScale and the translation getters read it back. setImageBitmap and resizeView recompute the
 * fit scale from the host view size and the unscaled image size, then zoom to it about the view
 * centre, which also re-centres the page. The timed helpers post Runnables on a Handler that
 * spread a pan or zoom over a duration.
 */
package com.sysafen.browser;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.sysafen.browser.pg.BrowserPgView;
import com.syrotro.office.base.R;

import emo.commonkit.isf.EncodeInput;
import emo.commonkit.isf.IsfDrawingController;
import emo.doors.info.SheetOptions;
import emo.main.MainApp;
import emo.main.SystemConfig;

import java.util.ArrayList;
import java.util.List;

public class MyImageView extends ImageView{
	private IsfDrawingController util;
	private static final String TAG = "ImageViewTouchBase";
	public Bitmap image = null;
	/**
	 * Only starting limits: arithScaleRate overwrites both mMinZoom and mMaxZoom from the fit
	 * scale.
	 */
	float mMinZoom;
	float mMaxZoom = 2.5f;
	/**
	 * Bound to the looper of the thread that constructs the view, so every animation step below
	 * runs on that thread.
	 */
	protected Handler mHandler = new Handler();
	public boolean isPPTImage = false;
	/** Unscaled size of the page image. */
	private int imageWidth, imageHeight;

    /**
     * Only stores the new size; the fit scale and zoom limits stay stale until resizeView or
     * setImageBitmap runs arithScaleRate.
     */
    public void resizeImageSize(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/**
	 * Nothing in this class changes mBaseMatrix after creating it, so the displayed matrix equals
	 * mSuppMatrix and getScale reads the full scale.
	 */
	protected Matrix mBaseMatrix;
    protected Matrix mSuppMatrix;
    private Matrix mDisplayMatrix;
    /**
     * Reused scratch buffer for getValue, so reading a matrix entry allocates nothing.
     */
    private float[] mMatrixValues;
    BrowserViewInterFace browserView;
    private List<EncodeInput> list;
    
    /**
     * Created lazily on first access, so callers never get null.
     */
    public List<EncodeInput> getList() {
    	if (list==null) {
    		list = new ArrayList<EncodeInput>();
		}
		return list;
	}

	public void setList(List<EncodeInput> list) {
	}

    public MyImageView(BrowserViewInterFace view,int imageWidth,int imageHeight,IsfDrawingController util) {
        super(view.getContext());
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        browserView = view;
        this.util = util;
        init();
    }

    public MyImageView(BrowserViewInterFace view, AttributeSet attr,int imageWidth,int imageHeight,IsfDrawingController util) {
        super(view.getContext(), attr);
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        browserView = view;
        this.util = util;
        init();
    }
    
    /**
     * Resetting both matrices makes getScale return 1, so the following zoomTo scales by exactly
     * the fit scale. Without an image the matrices stay at identity and no zoom is applied.
     */
    public void resizeView() {
    	mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		if (image!=null) {
	    	arithScaleRate();
	    	zoomTo(scaleRate, browserView.getViewWidth() / 2F,browserView.getViewHeight() / 2F);
		}
    }
    
    public void init() {
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDisplayMatrix = new Matrix();
        mMatrixValues = new float[9];
        // MATRIX scale type is required for the matrices passed to setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageHeight(int imageHeight) {
    	this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
    	this.imageWidth = imageWidth;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
    
    /**
     * Index 0 is the x scale; zoomTo always scales x and y equally, so it stands for the whole
     * zoom.
     */
    public float getScale() {
        return getValue(mSuppMatrix, 0);
    }
    
    public float getTransX() {
        return getValue(mSuppMatrix, Matrix.MTRANS_X);
    }
    
    public float getTransY() {
        return getValue(mSuppMatrix, Matrix.MTRANS_Y);
    }
    
    /**
     * Returns the same reused Matrix instance on every call, recomposed from base then
     * supplementary.
     */
    protected Matrix getImageViewMatrix() {
    	mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }
    
    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /**
     * Applied after the existing scale, so the deltas are in view pixels. For a presentation host,
     * scroll-offset listeners are told after each move.
     */
    public void postTranslate(float deltaX, float deltaY) {
    	if(mSuppMatrix == null)
    		mSuppMatrix = new Matrix();
        mSuppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());

        if (browserView instanceof BrowserPgView) {
        	   ((BrowserPgView) browserView).notifyScrollOffsetChanged();
		}
    }

    public void dispose() {
    	disposeBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A fresh supplementary matrix makes the current scale 1, so the zoom below lands exactly
        // on scaleRate.
        mSuppMatrix = new Matrix();
        mDisplayMatrix = new Matrix();
        image = bitmap;
        arithScaleRate();
        zoomTo(scaleRate, browserView.getViewWidth() / 2F,browserView.getViewHeight() / 2F);
    }
    
    private float scaleRate;

    /**
     * Fit scale is the smaller of the two view/image ratios. For example, view 1080x1920 and image
     * 960x540 give x 1.125 and y about 3.56, so scaleRate is 1.125. On a phone that yields max
     * 2.8125 and min 1.025. Otherwise it yields max 5.1 and min 0.2. A zero image side makes that
     * ratio infinite, so the other axis decides.
     */
    private void arithScaleRate() {
    	float x = (float) browserView.getViewWidth() / imageWidth;
    	float y = (float) browserView.getViewHeight() / imageHeight;
    	scaleRate = Math.min(x, y);
    	if(SystemConfig.PHONE) {
    		mMaxZoom = scaleRate * 2.5F;
    		mMinZoom = scaleRate;
    	}
    	else {
    		mMaxZoom = Math.max(scaleRate * 2.5F, 5.0F)+0.1f;
    		mMinZoom = Math.min(scaleRate, 0.3F);
    	}
    	// Lowering the minimum by 0.1 puts the fit scale strictly above it in both branches.
    	mMinZoom = mMinZoom - 0.1f;
    }

    public float getScaleRate() {
        return scaleRate;
    }

    /**
     * In landscape with app type 1, the value is taken against SheetOptions.getZoomFactor()
     * instead of the fit scale.
     */
    public float getZoomValue() {
    	if(MainApp.getInstance().isHorizontal() && MainApp.getInstance().getAppType() == 1) {
        	return getScale() * SheetOptions.getZoomFactor();
    	}
        // Relative to the fit scale: a scale of 2.25 with scaleRate 1.125 gives 2.0.
        return getScale() / scaleRate;
    }

    public void zoomTo(float scale) {
        // Centres on this view's own size, not on the host view's size as setImageBitmap does.
        zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
    	// scaleRate keeps the fit scale from arithScaleRate, so getZoomValue and getZoom stay
    	// relative to it.
    	if (scale > mMaxZoom) {
            scale = mMaxZoom;
        } else  if (scale < mMinZoom) {
            scale = mMinZoom;
        }
    	
        float oldScale = getScale();
        // The target is reached by scaling by its ratio to the current scale. For example, 2.25
        // over 1.125 gives 2, and postScale keeps the given centre point fixed.
        float deltaScale = scale / oldScale;

        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        // Scaling about an off-centre point can leave gaps at the edges; center removes them.
        center(true, true);

        if (browserView instanceof BrowserPgView) {
        	((BrowserPgView) browserView).notifyScrollParamChanged();
		}
        
        MainApp.getInstance().callBack(13,scale,centerX);
    }
    
    /**
     * Labels are returned only when the scale exactly equals a limit or the fit scale. Otherwise a
     * truncated percentage is returned, for example 1.5 / 1.125 gives "133%".
     */
    public String getZoom(){
		if (getScale() == scaleRate) {
			return getResources().getString(R.string.a0000_fit_screen);
		} else if(getScale() == mMaxZoom){
			return getResources().getString(R.string.a0000_max_value);
		} else if(getScale() == mMinZoom){
			return getResources().getString(R.string.a0000_min_value);
		} else {
			if(MainApp.getInstance().isHorizontal() && MainApp.getInstance().getAppType() == 1){
				return (int)(getScale()*SheetOptions.getZoomFactor()*100)+"%";
			}
			return ((int)(getScale()/scaleRate*100))+"%";
		}
	}

    /**
     * Per axis, an image no larger than the view is centred, and a larger one is shifted to close
     * any gap at an edge. For example, mapped height 607.5 at top 0 in a 1920 view gives deltaY
     * 656.25.
     */
    protected void center(boolean horizontal, boolean vertical) {
        if (image == null) {
            return;
        }

        Matrix m = getImageViewMatrix();

        float deltaX = 0, deltaY = 0;
        RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        if (vertical) {
            int viewHeight = browserView.getViewHeight();
            if (height <= viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }

        if (horizontal) {
            int viewWidth = browserView.getViewWidth();
            if (width <= viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }
    
    public void disposeBitmap() {
		if (image != null) {
			// Calls the ImageView implementation directly, which skips the override's matrix reset
			// and re-zoom.
			MyImageView.super.setImageBitmap(null);
			image = null;
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Tracking the back press lets onKeyUp see isTracking and treat it as a completed
			// press.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
        boolean handled = true;

        // When zoomed past a raw scale of 1, back returns to scale 1 and consumes the key;
        // otherwise the default handling decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && getScale() > 1) {
        	zoomTo(1.0F);
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        
        return handled;
    }
    
    private float _dy = 0;
    /**
     * Each frame computes the total offset due by elapsed time and applies only the difference
     * from _dy, the offset already applied. For example, 300 px over 150 ms is 2 px/ms: 80 px by
     * 40 ms, then 120 more by 100 ms. Elapsed time is capped at the duration, so the last frame
     * lands on deltaY exactly.
     */
    protected void postTranslateDur(final float deltaY, final float durationms) {
        _dy = 0;
        final float incrementPerMsY = deltaY / durationms;
        final long startTime = System.currentTimeMillis();
        mHandler.post(new Runnable() {

            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationms, now - startTime);
                postTranslate(0, (incrementPerMsY * currentMs) - _dy);
                _dy = (incrementPerMsY * currentMs);
                browserView.myScroll();
                if (currentMs < durationms) {
                    mHandler.post(this);
                }
            }
        });
    }
    
    private float _ddx = 0;
    private float _ddy = 0;
    /**
     * Same scheme as postTranslateDur on both axes, with _ddx and _ddy holding the offsets already
     * applied.
     */
    protected void postTranslateDur2(final float deltaX, final float deltaY, final float durationms) {
        _ddx = 0;
        _ddy = 0;
        final float incrementPerMsX = deltaX / durationms;
        final float incrementPerMsY = deltaY / durationms;
        final long startTime = System.currentTimeMillis();
        
        mHandler.post(new Runnable() {
            
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationms, now - startTime);
                postTranslate((incrementPerMsX * currentMs) - _ddx, (incrementPerMsY * currentMs) - _ddy);
                _ddx = (incrementPerMsX * currentMs);
                _ddy = (incrementPerMsY * currentMs);
                browserView.myScroll();
                if (currentMs < durationms) {
                    mHandler.post(this);
                }
                
            }
        });
    }
    
    /**
     * Interpolates the absolute scale linearly from the starting scale and zooms to it each frame.
     * The published zoom value is the rounded percentage of the raw scale, for example 1.25
     * becomes 125.
     */
    protected void reZoomTo(final float scale, final float centerX, final float centerY, final float durationms) {
        final float incrementPerMs = (scale - getScale())/durationms;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();
        mHandler.post(new Runnable() {
            
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationms, now - startTime);
                
                float toScale = oldScale + incrementPerMs * currentMs;
                zoomTo(toScale, centerX, centerY);
                
                MainApp.getInstance().setZoomValue(Math.round(getScale()*100));
                browserView.myScroll();
                browserView.showToast(getZoom());
                if (currentMs < durationms) {
                    mHandler.post(this);
                }
            }
        });
    }
	
}
