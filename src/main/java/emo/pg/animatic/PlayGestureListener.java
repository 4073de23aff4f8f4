/*
 * Handles Android gestures during slide show playback and turns them into Projector calls. Each
 * constructor registers the listener with its source, either an ink view or a slide show view. A
 * fling becomes a projector swipe only when the ink kit mode is -1. A single tap is split by x
 * into left, center and right zones and becomes a hit-tested object action, a pause or reset
 * callback, an advance, a step back, or an end-of-show status. The class also holds per-slide ink
 * stroke lists, which are emptied on slide change and released by onClick.
 */
package emo.pg.animatic;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.Shape;
import com.syrotro.office.base.R;

import emo.commonkit.isf.SlideInkView;
import emo.main.MainApp;
import emo.pg.model.slide.Slide;

import java.util.ArrayList;

public class PlayGestureListener extends FoldClickListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    protected SlideShowView host;
    protected SlideInkView inkKit;
    protected Slide slide;
    /**
     * Stroke colors, paths and times are kept as parallel lists; every method here that clears one
     * clears all three, and each checks for null first.
     */
    protected ArrayList<Color> colors;
    protected ArrayList<GeneralPath> paths;
    protected ArrayList<Float> times;
    protected GeneralPath tempPath = new GeneralPath();

    protected Projector projector;

    /**
     * Set by findTouchedObject to the bounds of the top-most interactive object under the tap.
     */
    private Shape hitRect;
    /**
     * Starts at construction time, so a tap within 100 ms of creation does not navigate.
     */
    private long lastTapTime = System.currentTimeMillis();

    public PlayGestureListener(Projector projector, SlideInkView inkKit) {

        this.inkKit = inkKit;
        this.projector = projector;

        inkKit.setGestureListener(this);
    }

    public PlayGestureListener(Projector projector, SlideShowView host) {

        this.host = host;
        this.projector = projector;

        host.setGestureListener(this);
    }

    /**
     * Walks the object bounds from last to first, keeping the interactive hit whose index in its
     * parent is highest. For example, if bounds 5 (parent index 2) and 3 (parent index 7) both
     * contain the point, 5 is kept first, then 3 replaces it because 7 is not below 2.
     */
    private void findTouchedObject(SlideShowView host, int x, int y) {
        Shape[] bounds = projector.getObjectBounds();
        if ((bounds != null) && projector.isEnabled()) {
            int zuidx = -1;
            for (int n = bounds.length - 1; n >= 0; --n) {
                ShapeObject shape = this.projector.getObjects4()[n];
                if (!this.projector.hasInteraction(shape)) continue;
                int w = this.projector.getOffsetX();
                int zui = this.projector.getOffsetY();
                // With a non-zero render offset, a tap outside the renderer bounds cannot hit any
                // object.
                if (((w != 0) || (zui != 0)) && !this.projector.getRendererBounds().contains(x, y)) continue;
                // Bounds are in unshifted coordinates, so the offset is subtracted from the tap
                // point before testing.
                if ((bounds[n] == null) || !bounds[n].contains(x - w, y - zui)) continue;
                this.hitRect = bounds[n];
                shape.getObjectID();
                if (zuidx != -1) {
                    int zIdx = shape.getParent().getObjectIndex(shape);
                    ShapeObject to = this.projector.getObjects4()[zuidx];
                    int otherIdx = to.getParent().getObjectIndex(to);
                    // 已命中的对象层级更高时保留它
                    if (otherIdx > zIdx) {
                        this.hitRect = bounds[zuidx];
                        to.getObjectID();
                        continue;
                    }
                }
                zuidx = n;
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only mode -1 is treated as plain playback; in any other ink mode the fling is not
        // consumed.
        if (projector != null && MainApp.getInstance().getIsfKit().getMode() == -1) {
            projector.onSwipe(e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY());
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        return false;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (projector == null) return false;
        // The play index is used as the width for the tap zones: with 1000, left is x < 150,
        // center is 150 < x < 850 and right is x > 850, so x of exactly 150 or 850 lands in no
        // zone.
        int w = projector.getPlayIndex();

        int rawX = (int) e.getX();
        int rawY = (int) e.getY();

        // In ink mode 0 the tap is shifted by the projector offset, so it is in the same space as
        // the offset checks in findTouchedObject.
        if (MainApp.getInstance().getIsfKit().getMode() == 0) {
            rawX += projector.getOffsetX();
            rawY += projector.getOffsetY();
        }

        boolean left = rawX < w * 3 / 20;
        boolean center = rawX > w * 3 / 20 && rawX < w * 17 / 20;
        boolean right = rawX > w * 17 / 20;

        // In any ink mode other than -1, a tap only resets the listener and never navigates.
        if (MainApp.getInstance().getIsfKit().getMode() != -1) {
            if (projector.getListener() != null) {
                projector.getListener().onReset();
            }

            return true;
        }


        // During auto-advance with play type 2, a center tap asks to pause, and a side tap resets
        // only while paused.
        if (projector.autoAdvance && projector.getPresentation().getPresentationView().getPlayType() == 2) {
            if (center) {
                if (projector.getListener() != null) {
                    projector.getListener().onPause2();
                }
            } else {
                if (projector.isPaused()) {
                    if (projector.getListener() != null) {
                        projector.getListener().onReset();
                    }
                }
            }
            return true;
        }

        // 判断该点是否处于选中的对象
        findTouchedObject(null, rawX, rawY);

        // A hit code of 1 or 3 consumes the tap only when executeAction returns 0; otherwise a
        // center tap, or any tap while playing, falls through to a reset.
        int hitCode = projector.hitTest(0, rawX, rawY);
        if ((hitCode == 1 || hitCode == 3) && projector.executeAction(0, left) == 0) {
            return true;
        } else if (center || projector.isPlaying()) {
            if (projector.getListener() != null) {
                projector.getListener().onReset();
            }
            return true;
        }

        // A right tap shows the last-page status instead of advancing when the next frame reaches
        // the end of the sequence and either repetition is off or the final step has finished, or
        // when hasVisibleSlideFrom reports true for the next frame.
        if (right && ((projector.getFrameCount() + 1 >= projector.getSlideSequence().length && (projector.getRepeatCount() <= 0 ||
                (projector.isFinished() && projector.isFinalStep()))) ||
                        projector.hasVisibleSlideFrom(projector.getFrameCount() + 1))) {
            try {
                projector.removeFinishedItems(true, false, false, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            projector.setStatus(R.string.yozo_play_last_tip);
            return true;
        } else if (System.currentTimeMillis() - lastTapTime > 100) {
            if (right) {
                if (projector.getTimeline() != null) {
                    // In state 2 the auto flag is backed up before the renderer is asked to
                    // advance.
                    if (projector.getState() == 2) {
                        projector.backupAutoFlag();
                    }
                    projector.getTimeline().renderer.requestAdvance(true);
                }
            } else if (left) {
                projector.previous();
            }
        }
        lastTapTime = System.currentTimeMillis();

        return true;
    }

    /**
     * Passing true also disposes the current slide's pen, so setSlide must have supplied a slide
     * first.
     */
    public void clearCache(boolean t) {
        if (paths != null) {
            paths.clear();
        }

        if (colors != null) {
            colors.clear();
        }

        if (times != null) {
            times.clear();
        }

        if (t) {
            slide.disposePen();
        }
    }

    public GeneralPath getTempPath() {
        return tempPath;
    }

    /**
     * Releases the stroke lists and drops the projector, so later flings and taps return false;
     * host is kept.
     */
    @Override
    public void onClick() {
        if (paths != null) {
            paths.clear();
            paths = null;
        }

        if (colors != null) {
            colors.clear();
            colors = null;
        }

        if (times != null) {
            times.clear();
            times = null;
        }

        tempPath = null;
        projector = null;
        inkKit = null;
    }

    public void onViewAttached(View view) {
    }

    /**
     * Keeps the list objects but empties them and resets the temporary path for the new slide.
     */
    protected void setSlide(Slide slide) {

        this.slide = slide;

        if (colors != null) {
            colors.clear();
        }

        if (paths != null) {
            paths.clear();
        }

        if (times != null) {
            times.clear();
        }

        tempPath.reset();
    }
}
