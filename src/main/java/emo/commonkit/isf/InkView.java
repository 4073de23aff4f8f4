/*
 * A view that shows ink strokes and hands input to an IsfDrawingController. onDraw clips to the
 * controller's offset when set, paints the background picture, then the controller's strokes and
 * preview; touches go to the stylus handler, the normal touch handler or are left unconsumed, by
 * pen type, brush type, input mode and split control. attach sets up the recognizer and stylus,
 * and release frees the controller and destroys the stylus.
 */
package emo.commonkit.isf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.penengine.impl.VivoStylusGestureManagerImpl;
import com.vivo.penengine.impl.VivoStylusManagerImpl;

import emo.main.MainApp;

import java.util.ArrayList;

public class InkView extends View implements VivoStylusGestureManagerImpl.OnGestureCallback {
    private IsfDrawingController inkHost;
    private Rect clipBounds;
    private Context context;
    /**
     * When split control is 1, this makes only stylus and eraser touches draw.
     */
    private boolean splitEnabled;
    /**
     * Makes the next onDraw draw nothing; onDraw clears it.
     */
    public boolean skipNextDraw;
    /**
     * Largest height seen during height-only resizes, so refreshOverlay runs only when the view
     * grows past it; 0 means none.
     */
    private float lastMaxSize;
    /** A picture of the page under the strokes (the slide in sign view), drawn before them; or null. */
    private Bitmap backgroundImage;

    protected InkView(Context context, IsfDrawingController inkHost, boolean splitEnabled) {
        super(context);
        this.context = context;
        setFocusable(true);
        this.inkHost = inkHost;
        this.splitEnabled = splitEnabled;
        // Ensures the drawing list exists before anything draws it.
        if (inkHost.drawings == null) {
            inkHost.drawings = new ArrayList();
        }
    }

    /** The picture of the page the strokes are drawn over (SlideEditView hands a snapshot of the slide in sign view). */
    public void setBackgroundImage(Bitmap bitmap) {
        this.backgroundImage = bitmap;
        invalidate();
    }

    public void release() {
        if (inkHost != null) {
            inkHost.release();
        }
        clipBounds = null;
        destroyStylus();
    }

    public void destroyStylus() {
        VivoStylusManagerImpl.getInstance(getContext()).destroy();
    }

    protected void redraw() {
        invalidate();
    }

    /**
     * The transform is set only when one of the four values changed, but the rects are reset every
     * time.
     */
    public void updateRect(float tX, float tY, float sX, float sY) {
        if (inkHost.translateX != tX ||
                inkHost.translateY != tY ||
                inkHost.scaleX != sX ||
                inkHost.scaleY != sY) {
            inkHost.setTransform(tX, tY, sX, sY);
        }
        inkHost.resetRects();
    }

    public void attach() {
        if (inkHost != null) {
            inkHost.initRecognizer(context);
        }
        initStylus();
    }

    public void initStylus() {
        VivoStylusManagerImpl.getInstance(context).init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // While scaling, or once after skipNextDraw, the frame stays transparent.
        if (MainApp.getInstance().isScaleFlag() || skipNextDraw) {
            skipNextDraw = false;
            return;
        }
        if (canvas != null) {
            canvas.save();
            // clipBounds comes from onSizeChanged and gives the right and bottom edges.
            if (inkHost.offsetX != 0 || inkHost.offsetY != 0) {
                canvas.clipRect(inkHost.offsetX, inkHost.offsetY, clipBounds.right, clipBounds.bottom);
            }
            // A recycled bitmap cannot be drawn, so it is skipped like a missing one.
            if (backgroundImage != null && !backgroundImage.isRecycled()) {
                canvas.drawBitmap(backgroundImage, 0, 0, null);
            }
            inkHost.draw(canvas);
            inkHost.drawPreview(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onGesture(int gesture) {
        // Gesture 2 is consumed for brush types 4 and 5 or input mode 1; all other cases return
        // false.
        if (gesture == 2) {
            int interactionMode = inkHost.getInputMode();
            if (inkHost.brushType == 4 || inkHost.brushType == 5 ||
                    interactionMode == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        IsfOverlayManager host = inkHost.host;
        // For app type 1: a height-only change refreshes when the larger height beats lastMaxSize;
        // first sizing from 0x0 records h and refreshes; any other change clears it. Example:
        // first 800, then 800 to 600 gives max 800, no refresh; then 600 to 900 refreshes and
        // stores 900.
        if (host.appType == 1) {
            if (w != 0 && oldw != 0 && w == oldw && h != oldh) {
                float maxLen = Math.max(h, oldh);
                if (lastMaxSize == 0 || lastMaxSize < maxLen) {
                    lastMaxSize = maxLen;
                    inkHost.host.refreshOverlay();
                }
            } else if (oldw == 0 && oldh == 0) {
                lastMaxSize = h;
                host.refreshOverlay();
            } else {
                lastMaxSize = 0;
            }
        }
        // The rect is reused across resizes and always covers the whole view.
        if (clipBounds == null) {
            clipBounds = new Rect();
        } else {
            clipBounds.setEmpty();
        }
        clipBounds.set(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pen type 10 consumes every event without drawing.
        if (inkHost.host.isfState.getPenType() == 10) {
            return true;
        } else if (inkHost.host.appType == 1 &&
                (inkHost.brushType == 7 || inkHost.brushType == 8 ||
                        inkHost.brushType == 9) &&
                inkHost.getInputMode() == 0) {
            inkHost.onStylusEvent(event);
            return true;
        }
        // With split control 1 and splitting enabled, only the first pointer's tool type decides:
        // stylus or eraser draws, other touches return false and stay unconsumed.
        if (MainApp.getInstance().is_split_control == 1 && splitEnabled) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ||
                    event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                inkHost.onTouchEvent(event);
                return true;
            }
            return false;
        } else {
            inkHost.onTouchEvent(event);
            return true;
        }
    }
}
