package emo.pg.animatic;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.syrotro.office.base.R;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.isf.InkDocument;
import emo.commonobj.pg.ActionInfo;
import emo.main.MainTool;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.TextAnimUtilities;
import java.util.Hashtable;
import java.util.Vector;

public class Projector implements PlaybackHost, AnimaticTransformer {

    private int[] stepFlags;
    private Hashtable<Integer, int[][]> pageMasks;
    private boolean transitionRunning;
    private Hashtable<Integer, int[]> entryPoints;
    private boolean ended;
    private Hashtable<Integer, int[]> animationPoints;
    private boolean finished;
    public float zoom;
    private Hashtable<Integer, float[]> floatAnimParams;
    private int currentPosition;
    private float contentHeight;
    private float contentWidth;
    private int defaultEnd;
    private boolean locked;
    private Vector<Integer> animatedIndices;
    public int frameIndex;
    private int remainingSteps;
    private boolean suppressEndNotice;
    private Shape[] layers;
    private int[][] shapeAttributes;
    public PlaybackListener listener2;
    private int[][] shapeData;
    private boolean started;
    private Presentation presentation;
    public boolean needRepaint;
    private SlideShowView animController;
    private boolean hasPendingSteps;
    private PlayView renderer2;
    private int clipIndex;
    private boolean gestureEnabled;
    private int pageCount;
    private InkDocument inkDocument;
    public double elapsedTime;
    private Hashtable<Integer, Integer> delayCache;
    private int remarksWidth;
    public boolean inTransition;
    private int stepIndex;
    private int playMode;
    private boolean landscape;
    private ActionInfo actionInfo;
    public Bitmap bitmap;
    private ActionInfo moveAction;
    private Hashtable<Integer, Integer> durationMap;
    public Shape clipShape;
    private HyperLink hyperLink;
    private boolean hasLink;
    private Hashtable<Integer, Integer> startTimes;
    private int actionIndex;
    private Hashtable<Integer, Integer> repeatCounts;
    public Shape highlightShape;
    private Vector<Integer> visibleIndices;
    private Hashtable<Integer, Integer> groupMap;
    public Shape focusShape;
    private Hashtable<Integer, Integer> shapeOrder;
    private float[][] pathParams;
    private Vector<AnimationInfo> animations;
    private boolean hyperLinkHit;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private int[] slideIndices;
    private boolean paused;
    private Rectangle bounds;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private boolean autoPlay = true;
    private boolean refreshNeeded = true;
    private int selectedShape = -1;
    public int pendingSlide = -1;
    private float baseZoom = 1.0F;
    private AppCompatActivity activity;

    /**
     * Playback callbacks. onEnd(true) reports that the show cannot advance. onEnd(false) follows a
     * successful step.
     */
    public interface PlaybackListener {
        void onPlayingChanged(boolean playing);

        void onReady();

        void onRedraw();

        void onSlideChanged(int index);

        void onStepChanged(int index, boolean forward);

        void onThumbnail(Bitmap image, boolean fullScreen);

        void onCancel();

        void onEnd(boolean end);

        void onStart(boolean start);
    }

    @Override
    public void next() {
        // the show ends when the last slide has no further steps, or the next position is an end position
        if (currentPosition + 1 >= slideIndices.length && (remainingSteps <= 0 || areStepsDone())
                || isEndPosition(currentPosition + 1)) {
            if (listener2 != null) {
                listener2.onEnd(true);
            }
            return;
        }
        advance(false, -1);
        // suppressEndNotice silences the notice for one call only, since it is reset right after.
        if (listener2 != null && !suppressEndNotice) {
            listener2.onEnd(false);
        }
        suppressEndNotice = false;
    }

    public InkDocument getInkDocument() {
        return inkDocument;
    }

    public boolean isShapeReady() {
        if (renderer2 == null) {
            return false;
        }
        AnimationManager animator = renderer2.renderer;
        if (animator == null) {
            return false;
        }
        return animator.isJumping();
    }

    protected int getStartIndex() {
        return defaultEnd;
    }

    public boolean isEnded() {
        return ended;
    }

    public void resize(int width, int height) {
        // Slide sizes are stored scaled by 1000 and converted to screen units here.
        double slideWidth = presentation.getSlideWidth() / 1000.0 * Units.screenScale;
        double slideHeight = presentation.getSlideHeight() / 1000.0 * Units.screenScale;
        fitToView(width, height, slideWidth, slideHeight, true);
        baseZoom = 1.0F;
        // scales are rounded to two decimals
        scaleX = Math.round(getContentWidth() / slideWidth * 100.0) / 100.0;
        scaleY = Math.round(getContentHeight() / slideHeight * 100.0) / 100.0;
        // The existing rectangle is reused, so the object returned by getBounds stays current
        // after a resize.
        if (bounds == null) {
            bounds = new Rectangle(0, 0, (int) getContentWidth(), (int) getContentHeight());
        } else {
            bounds.setBounds(0, 0, (int) getContentWidth(), (int) getContentHeight());
        }
    }

    @Override
    public void previous() {
        goBack(false);
    }

    public boolean isFinished() {
        return finished;
    }

    public void setSlideIndices(int[] slideIndices) {
        this.slideIndices = slideIndices;
    }

    @Override
    public void quit() {
        // The view is closed only if one exists. Release always runs.
        if (animController != null) {
            closeSlideShowView();
        }
        release(true);
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public boolean isStarted() {
        return started;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void show() {
        // Nothing starts until the renderer is ready.
        if (!renderer2.isReady()) {
            return;
        }
        int current = presentation.getCurrentSlideIndex();
        int[] slides = this.slideIndices;
        // slide indices are 1-based; start from the current slide when it is part of the show
        if (current >= slides[0] - 1 && current <= slides[slides.length - 1] - 1
                && presentation.getPresentationView().getPlayType() != 1) {
            // With slides 3 to 7 and current index 4, the show starts at position 2. Play type 1
            // always starts at position 0.
            animController.setStartSlide(current - this.slideIndices[0] + 1);
        } else {
            animController.setStartSlide(0);
        }
        startPlay(false, null);
        TextAnimUtilities.setObjPaintProxy(this);
        presentation.getPresentationView().setPj(this);
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public boolean isLocked() {
        return locked;
    }

    public void requestRefresh() {
        refreshNeeded = true;
    }

    /**
     * Applies the pending offsets to the shapes of the current step and keeps a copy
     * of the shape data for the current frame when animation points were applied.
     */
    protected void applyStepOffsets() {
        // Does nothing until step flags are set. Shape data is read in blocks of ten ints. Blocks
        // 0 and 1 are fixed, and the extra blocks start at 20. A 40-int array has extra blocks j =
        // 0 and 1, at 20–29 and 30–39. In each block, when offset 3 is below 2, offset 4 takes
        // offset 5's value.
        if (stepFlags != null) {
            for (int i = 0, n = stepFlags.length; i < n; i++) {
                int index = stepFlags[i];
                int[] shape = shapeData[index];
                if (shape != null) {
                    if (shape[3] < 2) {
                        shape[4] = shape[5];
                    }
                    if (shape[13] < 2) {
                        shape[14] = shape[15];
                    }
                    for (int j = 0, m = (shape.length > 20 ? (shape.length / 10 - 2) : 0); j < m; j++) {
                        if (shape[j * 10 + 23] < 2) {
                            shape[j * 10 + 24] = shape[j * 10 + 25];
                        }
                    }

                }
                if (entryPoints != null && entryPoints.size() > 0) {
                    int[] ps = entryPoints.get(index);
                    if (ps != null) {
                        // Entry points hold two or four ints. They are added to the running totals
                        // in attributes 6–9.
                        shapeAttributes[index][6] += ps[0];
                        shapeAttributes[index][7] += ps[1];
                        if (ps.length > 2) {
                            shapeAttributes[index][8] += ps[2];
                            shapeAttributes[index][9] += ps[3];
                        }

                    }
                    if (delayCache != null) {
                        Integer astep = delayCache.get(index);
                        if (astep != null && layers != null) {
                            // The layer is moved by the accumulated totals in attributes 6 and 7,
                            // not just by this step's offset.
                            layers[astep] = AffineTransform.getTranslateInstance(shapeAttributes[index][6], shapeAttributes[index][7]).createTransformedShape(layers[astep]);
                        }
                    }
                }
                if (animationPoints != null && animationPoints.size() > 0) {
                    int n2 = shape.length > 20 ? (shape.length / 10 - 2) : 0;
                    for (int j = 0; j < n2; j++) {
                        // Keys are index * 1000 + block number, so shape 3, block 2 is 3002. Block
                        // numbers must stay below 1000, or the keys of neighbouring shapes
                        // collide.
                        int[] ps = animationPoints.get(index * 1000 + j);
                        if (ps != null) {
                            // The shape data gets the offset divided by scaleX. The bounds
                            // rectangle below gets the raw offset.
                            shape[j * 10 + 28] = (int) (shape[j * 10 + 28] + ps[0] / scaleX);
                            shape[j * 10 + 29] = (int) (shape[j * 10 + 29] + ps[1] / scaleX);
                            // Attributes 8 and 9 are taken from an animation point only while both
                            // are still zero, so values already set by entry points win.
                            if (ps.length > 2 && shapeAttributes[index][8] == 0 && shapeAttributes[index][9] == 0) {
                                shapeAttributes[index][8] = ps[2];
                                shapeAttributes[index][9] = ps[3];
                            }
                            if (this.shapeBounds != null && this.shapeBounds.size() > 0) {
                                try {
                                    // "+" binds tighter than "<<", so the key is ((index + 1) <<
                                    // 16) + block. For index 0, block 2 that is 65538.
                                    Rectangle r = this.shapeBounds.get((index + 1 << 16) + j);
                                    r.x += ps[0];
                                    r.y += ps[1];
                                    this.shapeBounds.put((index + 1 << 16) + j, r);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                }
                if (floatAnimParams != null && floatAnimParams.size() > 0) {
                    if (floatAnimParams.get(index) != null) {
                        float paramx = floatAnimParams.get(index)[0];
                        float paramy = floatAnimParams.get(index)[1];
                        float paramrot = floatAnimParams.get(index)[2];
                        // Float parameters apply only when x is non-zero. All three are truncated
                        // to int.
                        if (paramx != 0) {
                            shapeAttributes[index][21] = (int) (paramx);
                            shapeAttributes[index][22] = (int) (paramy);
                            shapeAttributes[index][23] = (int) (paramrot);
                        }
                    }
                }
            }


            // The snapshot must be taken before the maps are cleared below. It is a deep copy,
            // stored under frameIndex - 1, so later changes to shapeData leave it unchanged.
            if (animationPoints != null && animationPoints.size() > 0) {
                int[][] sd = new int[shapeData.length][];
                for (int i = 0, n = shapeData.length; i < n; i++) {
                    if (shapeData[i] != null) {
                        int[] itt = new int[shapeData[i].length];
                        sd[i] = itt;
                        System.arraycopy(shapeData[i], 0, sd[i], 0, sd[i].length);
                    }
                }
                pageMasks.put(frameIndex - 1, sd);
            }
            // Clearing means each offset is applied once. A second call without new points adds
            // nothing.
            if (entryPoints != null) {
                entryPoints.clear();
            }
            if (animationPoints != null) {
                animationPoints.clear();
            }
            if (floatAnimParams != null) {
                floatAnimParams.clear();
            }

        }
    }


    public Presentation getPresentation() {
        return presentation;
    }

    public boolean canSkip() {
        return true;
    }

    public void showSlide(BasicSlide slide, int index) {
        showSlide(slide, index, false);
    }

    public void addControlButtons(int[] info, RelativeLayout controlsView, RelativeLayout menuView) {

        int margin = (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_margin_normal);
        int size = Units.dipToPixels(MainTool.getContext(), 36.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_TOP, renderer2.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Centres the button vertically on the renderer. A height of 600 with a size of 108 gives
        // a top margin of 246.
        params.topMargin = (int) (renderer2.getBounds().height / 2) - size / 2;
        params.leftMargin = margin;
        // Views are added only once. Later calls only update their layout, so repeated calls never
        // add duplicates.
        if (animController.indexOfChild(controlsView) == -1) {
            animController.addView(controlsView, params);
        } else {
            controlsView.setLayoutParams(params);
        }

        params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_TOP, renderer2.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = (int) (renderer2.getBounds().height / 2) - size / 2;
        // leave room for the remarks panel in landscape unless the device is folded
        params.rightMargin = info[0] > info[1] && landscape && !isFoldedLandscape()?margin+remarksWidth:margin;
        if (animController.indexOfChild(menuView) == -1)
            animController.addView(menuView, params);
        else
            menuView.setLayoutParams(params);
    }

}
