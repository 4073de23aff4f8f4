/*
 * Shows slide ink during playback. It draws the ink held by an attached IsfDrawingController, and
 * while the brush type is 6 it draws a laser pen image at the last touch point; with other brushes
 * it forwards touches to the controller. It also keeps an offscreen cast bitmap whose canvas
 * receives a background bitmap plus the ink, for callers that take the composed image. setIsfUtil
 * must attach the controller before renderCastBitmap, setZoomParams or setStateType, which read it
 * without a null check. recycleBitmaps releases the controller, bitmaps, drawable and paint.
 */
package emo.commonkit.isf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.report.ReportHelper;
import com.syrotro.office.base.R;

import emo.pg.animatic.PlayGestureListener;
import emo.pg.animatic.Projector;

public class SlideInkView extends View {
    protected Bitmap oriBitmap;
    private int viewId = -1;
    private IsfDrawingController isfRenderer;
    private Canvas castCanvas;
    private Bitmap castBitmap;
    private Paint paint;
    private GestureDetector gestureDetector;
    private Projector.PlaybackListener slideCallback;
    private int bubbleWidth;        // the width of bubble image, if width not equals to origin bitmap width,
    private int bubbleHeight;       // it need create a scaled bitmap to fill to oriBitmap.
    private Drawable laserPenDrawable; // laser pen image.
    /**
     * A laser position of -1 on either axis means no laser image is drawn.
     */
    private float laserX = -1;
    private float laserY = -1;
    /**
     * True when the pointer went down with the finger tool type; the laser image's bottom-right
     * corner then sits at the touch point instead of being centred on it.
     */
    private boolean useStylus;
    /**
     * Stored layout rectangle; onLayout and setStateType pass right - left and bottom - top as
     * layout's right and bottom.
     */
    int left;
    int top;
    int right;
    int bottom;

    public SlideInkView(Context context, int l, int t, int r, int b) {
        super(context);
        left = l;
        top = t;
        right = r;
        bottom = b;

        paint = new Paint();
        // Filtering smooths the scaled background draw in renderCastBitmap.
        paint.setFilterBitmap(true);
    }

    /**
     * Draws the controller's ink, then the laser image when the brush type is 6 and a touch
     * position is set; in every other case it draws the controller's preview. Without a controller
     * nothing is drawn.
     */
    private void drawContent(Canvas canvas) {
        if (isfRenderer == null) {
            return;
        }
        isfRenderer.draw(canvas);

        // laser pen
        if (isfRenderer.brushType == 6 && laserX != -1 && laserY != -1) {
            if (laserPenDrawable == null) {
                // Loaded lazily and cached until recycleBitmaps clears it.
                laserPenDrawable = getResources().getDrawable(R.drawable.yozo_ui_pg_play_laser_pen);
            }

            // e.g. a 40×40 image at touch (100, 100) gets bounds 60,60 to 100,100 for a finger and
            // 80,80 to 120,120 for other tools.
            int laserPenLeft = useStylus
                    ? (int) laserX - laserPenDrawable.getIntrinsicWidth()
                    : (int) laserX - laserPenDrawable.getIntrinsicWidth() / 2;

            int laserPenTop = useStylus
                    ? (int) laserY - laserPenDrawable.getIntrinsicHeight()
                    : (int) laserY - laserPenDrawable.getIntrinsicHeight() / 2;

            int laserPenRight = useStylus
                    ? (int) laserX
                    : (int) laserX + laserPenDrawable.getIntrinsicWidth() / 2;

            int laserPenBottom = useStylus
                    ? (int) laserY
                    : (int) laserY + laserPenDrawable.getIntrinsicHeight() / 2;

            laserPenDrawable.setBounds(laserPenLeft, laserPenTop, laserPenRight, laserPenBottom);
            laserPenDrawable.draw(canvas);
        } else {
            isfRenderer.drawPreview(canvas);
        }
    }

    /**
     * release bitmap res.
     */
    protected void recycleBitmaps() {
        if(isfRenderer != null) {
            isfRenderer.release();
        }
        laserPenDrawable = null;
        paint = null;

        if (oriBitmap != null) {
            oriBitmap.recycle();
            oriBitmap = null;
        }

        if (castBitmap != null) {
            castBitmap.recycle();
            castBitmap = null;
        }

        castCanvas = null;
    }

    /**
     * Composes into the cast bitmap and returns it, or returns null when no background bitmap is
     * set. With isDrawChecker false, the canvas is cleared and the background is redrawn, scaled
     * when a bubble size is set and differs. With true, the earlier content stays and ink is drawn
     * over it.
     */
    public Bitmap renderCastBitmap(boolean isDrawChecker) {
        if (oriBitmap == null) {
            return null;
        }

        if (!isDrawChecker) {
            castCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // if bubbleW & bubbleH is different from oriBitmap, just scale it for saving.
            if (bubbleWidth != 0 && bubbleHeight != 0 && (oriBitmap.getWidth() != bubbleWidth ||
                    oriBitmap.getHeight() != bubbleHeight)) {
                Rect src = new Rect(0, 0, oriBitmap.getWidth(), oriBitmap.getHeight());
                Rect des = new Rect(0, 0, bubbleWidth, bubbleHeight);
                castCanvas.drawBitmap(oriBitmap, src, des, paint);
            } else {
                castCanvas.drawBitmap(oriBitmap, 0, 0, null);
            }
        }
        // see onDraw; paths are drawn unless the input mode is 3.
        if (isfRenderer.getInputMode() != 3) {
            drawContent(castCanvas);
        }
        return castBitmap;
    }

    /**
     * Pushes the transform to the controller only when at least one of the four values changed.
     */
    public void setZoomParams(float translateX, float translateY, float scaleX, float scaleY) {
        if (isfRenderer.translateX != translateX || isfRenderer.translateY != translateY
                || isfRenderer.scaleX != scaleX || isfRenderer.scaleY != scaleY) {
            isfRenderer.setTransform(translateX, translateY, scaleX, scaleY);
        }
    }

    public void setGestureListener(PlayGestureListener onGestureListener) {
        this.gestureDetector = new GestureDetector(onGestureListener);
    }

    protected void notifySlide(int direction) {
        notifySlideChanged(direction, false);
    }

    protected void notifySlideChanged(int direction, boolean isZoom) {
        if (slideCallback != null) {
            slideCallback.onStepChanged(direction, isZoom);
        }
    }

    public Bitmap getCastBitmap() {
        return castBitmap;
    }

    /**
     * Any previous cast bitmap is recycled first, and castCanvas is rebuilt to draw into the new
     * bitmap of the given size and config.
     */
    public void createCastBitmap(int width, int height, Bitmap.Config config) {
        if (castBitmap != null) {
            castBitmap.recycle();
            castBitmap = null;
            castCanvas = null;
        }
        castBitmap = Bitmap.createBitmap(width, height, config);
        castCanvas = new Canvas(castBitmap);
    }

    public void setLayoutRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Set Current bubble layout's width & height.
     */
    public void setBubbleSize(int bubbleWidth, int bubbleHeight, float mImgZoom) {
        // Without a background bitmap the call is ignored and the bubble size stays unset.
        if (oriBitmap == null) return;
        this.bubbleWidth = bubbleWidth;
        this.bubbleHeight = bubbleHeight;
        // The cast bitmap takes the bubble size, matching the scaled draw in renderCastBitmap.
        createCastBitmap(bubbleWidth, bubbleHeight, oriBitmap.getConfig());

        Log.d("TrackView: ", "setBubbleWH(): bubbleW=" + bubbleWidth +
                ", bubbleH=" + bubbleHeight + ", imgZoom=" + mImgZoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Outside input mode 3, a layout that differs from the stored rectangle is redone with the
        // stored left and top, and with right - left and bottom - top as right and bottom. A call
        // already matching those values falls through to the default.
        if (isfRenderer != null && isfRenderer.getInputMode() != 3) {
            if (l != left) {
                layout(left, top, right - left, bottom - top);
            } else if (t != top ||
                    r != right - left ||
                    b != bottom - top) {
                layout(left, top, right - left, bottom - top);
            } else {
                super.onLayout(changed, l, t, r, b);
            }
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without both a gesture detector and a controller, every event is consumed and nothing
        // else happens.
        if (gestureDetector != null && isfRenderer != null) {
            // laser pen
            if ((isfRenderer.brushType == 6)
                    && isfRenderer.getInputMode() != 3) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                        || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    laserX = event.getX();
                    laserY = event.getY();
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        useStylus = event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER;
                    }
                    invalidate();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // The laser brush is reported on an ACTION_UP only while
                    // ReportHelper.reportCount is not 1, and the count is then set to 1, so later
                    // releases skip it.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && ReportHelper.reportCount != 1) {
                        ReportHelper.reportBrushType(ReportHelper.PPTPlayPenColor.LASER.getName());
                        ReportHelper.reportCount = 1;
                    }
                    laserX = -1;
                    laserY = -1;
                    invalidate();
                }
                // Sent for every laser-mode event, including moves.
                notifySlide(-1);
            } else {
                // Other brushes hand the event to the controller; in both branches the gesture
                // detector then receives it.
                isfRenderer.onTouchEvent(event);
                invalidate();
            }

            return gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Registers this view with the controller, then resets zoom to translate (0, 0) and scale (1,
     * 1); it is forwarded only if the controller holds other values.
     */
    public void setIsfUtil(IsfDrawingController isfUtil) {
        this.isfRenderer = isfUtil;
        isfUtil.attachViewAndListener(null, this);
        setZoomParams(0, 0, 1, 1);
    }

    /**
     * set origin bitmap as this bubble's background image.
     */
    public void setOriBitmap(Bitmap oriBitmap) {
        // A cast bitmap is created only when the first non-null background arrives; later
        // backgrounds keep the existing cast bitmap and its size.
        if (this.oriBitmap == null && oriBitmap != null) {
            createCastBitmap(oriBitmap.getWidth(), oriBitmap.getHeight(), oriBitmap.getConfig());
        }
        this.oriBitmap = oriBitmap;
    }

    public void setSlideChangedCallBack(Projector.PlaybackListener slideCallback) {
        this.slideCallback = slideCallback;
    }

    /** The slide whose ink is shown; a change repaints. */
    public void setViewId(int viewId) {
        if (this.viewId != viewId) {
            this.viewId = viewId;
            invalidate();
        }
    }

    /**
     * State 3 lays the view out from the origin to the stored right and bottom and gives the
     * controller a yellow paint of width 16 built with type 4. Any other state restores the stored
     * layout and clears the laser position.
     */
    protected void setStateType(int inkState) {
        if (inkState == 3) {
            layout(0, 0, right, bottom);
            invalidate();

            isfRenderer.paint = InkPathBuilder.getColoredStrokePaint(4, Color.YELLOW, 16.0F);
        } else {
            int l = left;
            int t = top;
            layout(l, t, right - l, bottom - t);

            laserX = -1;
            laserY = -1;
            invalidate();
        }
    }
}
