package emo.pg.animatic;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import doc.model.api.Document2;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.k;
import com.android.java.awt.geom.m;
import com.android.java.awt.r;
import com.android.java.awt.u;
import com.syrotro.video.VideoPlayerManager;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonobj.pg.ActionInfo;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.view.SlideView;
import emo.wp.control.TextObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Projector implements PlaybackHost, AnimaticTransformer {

    /**
     * Holds one entry for either a CD track or a media item, depending on which constructor built
     * it; the other reference stays null. playCount starts at 0 and repeat is kept as passed.
     */
    private class MediaEntry {
        private PGCDTrack track;
        private int position;
        private int playCount;
        private int repeat;
        private PGMedia media;

        public MediaEntry(PGCDTrack track, int position, int repeat) {
            this.track = track;
            this.position = position;
            playCount = 0;
            this.repeat = repeat;
        }

        public MediaEntry(PGMedia media, int position, int repeat) {
            this.media = media;
            this.position = position;
            playCount = 0;
            this.repeat = repeat;
        }

        private PGMedia getMedia() {
            return media;
        }

        /**
         * Pre-increments, so the first call returns 1 and the count keeps rising on each call.
         */
        private int nextPlayCount() {
            return ++playCount;
        }

        private PGCDTrack getTrack() {
            return track;
        }
    }

    public interface PlaybackListener {
        void onPlayStateChanged(boolean isPlaying);

        void onReset();

        void onPause();

        void onProgress(int progress);

        void onStepChanged(int step, boolean isAnimating);

        void onFrameReady(Bitmap bmp, boolean discard);

        void onCancel();

        void onEnd(boolean completed);

        void onStart(boolean isAnimating);
    }
    private static Hashtable<Integer, u[]> shapeCache;
    private static Rectangle[] sharedRects;
    private static Projector currentProjector;
    private static int instanceCount;
    private static final ThreadLocal<Projector> LOCAL_PROJECTOR = new ThreadLocal<>();
    /**
     * SHADE_COLORS and SHADE_STOPS are parallel arrays of length 3; each stop, rising from 0.0 to
     * 1.0, places the color at the same index.
     */
    private static final int[] SHADE_COLORS = {-16777216, -16777216, 2007673514};
    private static final float[] SHADE_STOPS = {0.0F, 0.8F, 1.0F};
    public Color penColor;
    private int offsetLeft;
    private int[] stepOrder;
    private ValueAnimator frameAnimator;
    private Dialog waitDialog;
    public boolean penEnabled;
    private int offsetTop;
    private Hashtable<Integer, int[][]> startFrames;
    private boolean pendingRedraw;
    private com.android.java.awt.image.e overlayImage;
    public boolean eraserEnabled;
    private int areaWidth;
    private Hashtable<Integer, int[][]> endFrames;
    private boolean transitionDone;
    public Color eraserColor;
    private int areaHeight;
    private Hashtable<Integer, float[][]> motionFrames;
    public Color markerColor;
    private int inkOffsetX;
    private Hashtable<Integer, int[]> startStates;
    private boolean inkDirty;
    public String fontName;
    private int inkOffsetY;
    private Hashtable<Integer, int[]> endStates;
    private boolean paused;
    public float penWidth;
    private Rectangle viewBounds;
    private Hashtable<Integer, float[]> motionStates;
    private boolean videoPlaying;
    public int penStyle;
    private boolean boundsChanged;
    private boolean sizePending;
    public boolean markMode;
    private SlideView slideView;
    private boolean mediaLoaded;
    public int fontSize;
    private int slidePosition;
    private boolean mediaStarted;
    private float inkScaleX;
    public int fontStyle;
    private boolean layoutReady;
    private float inkScaleY;
    public Matrix viewMatrix;
    private int lastFrame;
    private emo.interfaces.pg.SlideShowControl control;
    private boolean lowMemory;
    private boolean mirrored;
    public boolean showEnded;
    private int[] triggerShapes;
    private int jumpTarget;
    private int stepCount;
    private boolean transitionRunning;
    private Hashtable<Integer, Integer> hiddenAfterPlay;
    private boolean panelBelow;
    private u slideShape;
    private r graphicsState;
    protected boolean stepping;
    private u clipShape;
    private transient boolean disposed;
    private Vector<MediaEntry> mediaEntries;
    private SlideTimer slideTimer;
    private Color backgroundColor;
    /**
     * 当前页
     */
    private BasicSlide currentSlide;
    private Vector<Integer> clickedShapes;
    private boolean rotated;
    private boolean slideChanged;
    private List<Integer> visitedSlides;
    private Color borderColor;
    private doc.model.element.SlideElement[] slideElements;
    private Rectangle dirtyBounds;
    private Color textColor;
    public int stepIndex;
    private Rectangle repaintBounds;
    private boolean switching;
    private String mediaPath;
    private int stepTotal;
    private u maskShape;
    private int orientation;
    private float zoom;
    private k anchor;
    private AffineTransform slideTransform;
    private boolean loopShow;
    private int slideNumberStart;
    private int[] shapeOrder;
    private boolean endReported;
    public float centerX;
    private doc.model.element.SlideElement[] masterElements;
    private Vector<ECompoundEdit> inkEdits;
    private int penType;
    public float centerY;
    private u[] slideShapes;
    private Vector<TextObject> textObjects;
    private float[] fadeValues;
    public float zoomX;
    private int[][] shapeInfo;
    private Vector<Document2> documents;
    private u[] fadeShapes;
    public PlaybackListener listener2;
    public float zoomY;
    private int[][] masterInfo;
    private boolean textEdited;
    private float[] fadeAlphas;
    private int showType;
    public float scrollX;
    private int[][] triggerInfo;
    private float[] fadeScalesX;
    private Presentation presentation;
    public double docScaleX;
    public boolean animationPlaying;
    private Vector<int[]> pendingSteps;
    private float[] fadeScalesY;
    private boolean loopPlayback;
    public double docScaleY;
    public boolean autoTransition;
    private boolean repaintPending;
    private float[] fadeOffsets;
    private SlideShowCanvas canvas;
    public float scrollY;
    private boolean touchDown;
    private boolean animationsStopped;
    private PlayView renderer2;
    public float touchX;
    private int firstStep;
    private boolean audioEnabled;
    private int fadeStep;
    private emo.commonkit.isf.InkCanvasView inkView;
    private int transitionType;
    private Hashtable<Integer, Integer> shapeLayers;
    private boolean fading;
    private SidePanel sidePanel;
    public double touchTime;
    public double releaseTime;
    private Hashtable<Integer, Integer> shapeToStep;
    public boolean inkVisible;
    private int fadeDuration;
    private int panelWidth;
    public boolean drawing;
    private int playState;
    private int fadeIndex;
    private int panelHeight;
    public boolean erasing;
    private int stepEnd;
    protected boolean autoStepping;
    private Rectangle fadeBounds;
    private boolean panelVisible;
    public boolean highlighting;
    private Hashtable<Integer, int[]> shapeStates;
    protected boolean stepRunning;
    private int fadeCount;
    private ShowHistory history;
    public boolean laserMode;
    private boolean videoPaused;
    public boolean pointerVisible;
    private Hashtable<Integer, ShapeTrack> shapeTracks;
    private int stepPosition;
    public float pointerSize;
    private int pendingStep;
    private com.android.java.awt.image.e slideImage;
    public boolean pointerHidden;
    private ActionInfo clickAction;
    private int lastClick;
    private boolean switchingSlide;
    private GraphicsContext graphicsContext;
    public Bitmap bitmap;
    private ActionInfo hoverAction;
    private Hashtable<Integer, Integer> mediaStates;
    private com.android.java.awt.image.e inkImage;
    public u pointerShape;
    private HyperLink hyperLink;
    private boolean advanceRequested;
    private GraphicsContext textContext;
    public float pointerX;
    private Hashtable<Integer, Integer> repeatCounts;
    private com.android.java.awt.image.e backImage;
    public float pointerY;
    private int linkIndex;
    private Hashtable<Integer, Integer> delayCounts;
    private SolidObject activeObject;
    private GraphicsContext labelContext;
    public u laserShape;
    private Vector<Integer> triggeredSteps;
    private Hashtable<Integer, Integer> stepTimes;
    private int[][] stepInfo;
    public u markerShape;
    private Hashtable<Integer, Integer> shapeGroups;
    private float[][] stepMotion;
    private int targetPosition;
    private Vector<AnimationInfo> animations;
    private Hashtable<Integer, Rectangle> startBounds;
    private boolean stepFinished;
    private int fadeMode;
    private boolean ready;
    private Hashtable<Integer, Rectangle> endBounds;
    private boolean waitingClick;
    private boolean skipRequested;
    private SlideRenderer slideRenderer;
    private String[] slideNames;
    private double[] timeStamps;
    private int playCount;
    private int[] slideIndices;
    protected emo.commonkit.media.playback.MediaController mediaController;
    private boolean muted;
    private boolean restarting;
    private Paint fadePaint;
    public int penAlpha;
    private Rectangle fullBounds;
    private Hashtable<Integer, int[][]> pathFrames;
    private PorterDuffXfermode clearMode;
    private emo.pg.animatic.render.FrameRenderer frameRenderer = null;
    /**
     * For selectedShape, hoverShape, pressedShape, linkTarget and the slide and touch indexes
     * below, -1 means none.
     */
    public int selectedShape = -1;
    public int hoverShape = -1;
    private int pressedShape = -1;
    private double viewScaleX = 1.0;
    private double viewScaleY = 1.0;
    private int linkTarget = -1;
    private boolean clickEnabled = true;
    private boolean soundEnabled = true;
    private String[] headerFooterValues = new String[4];
    private int lastSlide = -1;
    boolean inkChanged = false;
    public int targetSlide = -1;
    private boolean firstShow = true;
    private int skippedFrames = 0;
    private float inkZoom = 1.0F;
    private boolean resized = false;
    private List<Integer> hiddenSlideList = new ArrayList<>();
    private boolean firstLoop = true;
    /**
     * Default delay, restored by finishStep when it clears a fade in play state 3.
     */
    private int frameDelay = 18;
    private int touchIndex = -1;
    private int touchSlide = -1;
    public final k tempPoint = new k.b_2();
    public m tempBounds = new m.b_2(0.0F, 0.0F, 0.0F, 0.0F);
    public AffineTransform tempTransform = new AffineTransform();
    private Paint paint = new Paint();
    private Map<Integer, com.android.java.awt.image.e> imageCache = new Hashtable<>();
    /**
     * Follows the host activity: pauses and resumes video and playback, releases on destroy.
     */
    private final DefaultLifecycleObserver mLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            Log.d("projector========", "Lifecycle--onDestroy");
            // Release players when the host activity is destroyed.
            releasePlayers();
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            Log.d("projector========", "Lifecycle--onPause");
            VideoPlayerManager.instance().suspendVideoPlayer();
            // These callbacks use renderer2, so they rely on initPlayback having run before the
            // observer was added.
            renderer2.clock.pause();
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            Log.d("projector========", "Lifecycle--onResume");
            VideoPlayerManager.instance().resumeVideoPlayer();
            renderer2.clock.resume();
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
        }
    };
    private AppCompatActivity activity;

    public Projector() {
        new ArrayList<>();
    }

    /**
     * The observer is added after initPlayback. On an already started activity, AndroidX replays
     * the missed create, start and resume events during addObserver, and onResume then touches
     * renderer2 at once.
     */
    public Projector(AppCompatActivity activity, Presentation presentation, int slideIndex, int width, int height) {
        new ArrayList<>();
        this.activity = activity;
        initPlayback(presentation, slideIndex, width, height);
        this.activity.getLifecycle().addObserver(mLifecycleObserver);
    }

    /**
     * Sizes come from the app's view width and height. No activity is kept and no lifecycle
     * observer is added, so pause and resume are not followed.
     */
    public Projector(Presentation presentation, int slideIndex) {
        new ArrayList<>();
        initPlayback(presentation, slideIndex, MainApp.getInstance().getViewWidth(), MainApp.getInstance().getIHeight());
    }

    private void layoutViews(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inkView.getLayoutParams();
        layoutParams.width = getViewWidth();
        layoutParams.height = getViewHeight();
        inkView.setLayoutParams(layoutParams);
        Rectangle bounds = renderer2.getBounds();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) renderer2.getLayoutParams();
        layoutParams1.width = bounds.width;
        layoutParams1.height = bounds.height;
        // The right margin copies the left one, so renderer2 gets equal side margins around the
        // width from getBounds.
        int left = layoutParams1.leftMargin = bounds.x;
        layoutParams1.topMargin = bounds.y;
        layoutParams1.rightMargin = left;
        renderer2.setLayoutParams(layoutParams1);
        if (panelVisible) {
            // portrait: panel below the ink view, landscape: panel to its right
            if (width < height) {
                // -1 is MATCH_PARENT and rule 3 is RelativeLayout.BELOW: a full-width strip of
                // panelHeight under the ink view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, panelHeight);
                params.addRule(3, inkView.getId());
                sidePanel.setLayoutParams(params);
                if (!isCompactLayout()) {
                    sidePanel.arrangeBelow();
                } else {
                    sidePanel.arrangeBelowCompact();
                }
                panelBelow = true;
            } else {
                // Rule 1 is RelativeLayout.RIGHT_OF: a full-height column of panelWidth beside the
                // ink view. panelBelow records which layout was applied.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panelWidth, -1);
                params.addRule(1, inkView.getId());
                sidePanel.setLayoutParams(params);
                if (!isCompactLayout()) {
                    sidePanel.arrangeBeside(height, panelWidth);
                } else {
                    sidePanel.arrangeBesideCompact(height, panelWidth);
                }
                panelBelow = false;
            }
        }
        canvas.invalidate();
    }

    /**
     * Advances to the next animation step or, when the slide is done, to the next slide.
     */
    private void nextStep(boolean force, int reason) {
        // A resize deferred until canResize allows it is applied first, using the size saved in
        // viewBounds.
        if (sizePending && canResize()) {
            Rectangle rectangle = viewBounds;
            resize(rectangle.width, rectangle.height);
        }
        if (isExiting()) {
            return;
        }
        // Reason 3 on the last slide, with steps done and no media pending, jumps to the last
        // step, completes every effect and reports the end. It returns without moving to another
        // slide.
        if (reason == 3 && slidePosition + 1 >= this.slideIndices.length && hasFinishedSteps() && !isWaitingMedia()) {
            this.stepPosition = this.stepEnd - 1;
            repaintBounds = fullBounds;
            renderer2.completeAll();
            renderer2.clock.setRunning(false);
            finishStep();
            PlaybackListener listener = this.listener2;
            if (listener != null) {
                listener.onEnd(true);
            }
            endReported = true;
            return;
        }
        // Unless forced, a busy clock only records a pending advance; the advance is retried when
        // the clock gets to it.
        if (!force && !renderer2.clock.isIdle()) {
            renderer2.clock.setPendingAdvance(true);
            return;
        }
        int state = this.playState;
        // Play state 3 ignores advance requests.
        if (state == 3) {
            return;
        }
        stepFinished = false;
        stepRunning = false;
        // A skip while animating first moves a position before firstStep onto firstStep.
        // Otherwise, a position between 1 and stepEnd - 2 jumps to stepEnd - 1 with every effect
        // completed. Either jump ends this call.
        if (skipRequested && animationPlaying) {
            int position = this.stepPosition;
            int first = this.firstStep;
            if (position < first) {
                skipRequested = false;
                this.stepPosition = first;
                advanceRequested = false;
                return;
            }
            if (position != 0) {
                int end = this.stepEnd;
                if (position < end - 1) {
                    this.stepPosition = end - 1;
                    repaintBounds = fullBounds;
                    renderer2.completeAll();
                    renderer2.clock.setRunning(false);
                    advanceRequested = false;
                    skipRequested = false;
                    return;
                }
            }
        }
        skipRequested = false;
        int hasLimit;
        // Unforced, with nothing animating in state 1 or 2, the remaining steps are completed at
        // once. hasLimit becomes 1 only when stepEnd is below 1073741823 (2^30 - 1).
        if (!force && !animationPlaying && (state == 2 || state == 1)) {
            int position = this.stepPosition;
            int end = this.stepEnd;
            if (position < end - 1) {
                animationsStopped = false;
                this.stepPosition = end - 1;
                repaintBounds = fullBounds;
                renderer2.completeAll();
                finishStep();
                renderer2.clock.setRunning(false);
            }
            if (this.stepEnd < 1073741823) {
                hasLimit = 1;
            } else {
                hasLimit = 0;
            }
        } else {
            hasLimit = 0;
        }
        transitionRunning = false;
        // An empty stepInfo array, unlike a null one, defers the advance to the clock instead of
        // playing a step.
        if (!force && hasNextStep()) {
            refreshView();
            int[][] stepInfo = this.stepInfo;
            if (stepInfo != null && stepInfo.length == 0) {
                renderer2.clock.setPendingAdvance(true);
                return;
            }
            if (renderer2 != null) {
                updateSlideState(false, false, false);
                this.playState = 1;
                playStep();
            }
        } else {
            targetPosition = slidePosition + 1;
            // When advanceStep fails while a step limit applies and no steps are triggered, the
            // view stays on the current slide.
            if (!advanceStep(false, true, false, force) && hasLimit != 0 && triggeredSteps == null) {
                advanceRequested = false;
                refreshView();
                return;
            }
            // Past the last step of the last slide, playback stops here without leaving the slide.
            if (slidePosition + 1 >= this.slideIndices.length && stepIndex >= stepTotal) {
                finishStep();
                return;
            }
            if (this.playState == 1) {
                finishStep();
            }
            Vector<AnimationInfo> animations = this.animations;
            int size;
            if (animations != null) {
                size = animations.size();
            } else {
                size = 0;
            }
            // Looks for an animation whose step index is 0 or more and whose after-play effect is
            // 4. Only the first match matters; it clears hidden-after-play and path state and
            // restores the shapes.
            if (this.stepInfo != null && this.animations != null && size > 0 && !force) {
                int index = 0;
                while (true) {
                    int found;
                    if (index < size) {
                        if (this.stepInfo[index][0] <= -1 || this.animations.get(index).getEffectAfterPlay() != 4) {
                            index++;
                            continue;
                        }
                        found = 1;
                    } else {
                        found = 0;
                    }
                    if (found != 0) {
                        Hashtable<Integer, Integer> hidden = hiddenAfterPlay;
                        if (hidden != null) {
                            hidden.clear();
                        }
                        Hashtable<Integer, int[][]> pathFrames = this.pathFrames;
                        if (pathFrames != null) {
                            pathFrames.clear();
                        }
                        dirtyBounds = null;
                        restoreShapes(false);
                        this.animations.clear();
                        // With nothing animating and show type other than 1, the restored slide is
                        // redrawn and the advance stops. Otherwise the calling thread blocks 800
                        // ms before moving on.
                        if (!animationPlaying && showType != 1) {
                            refreshView();
                            return;
                        }
                        try {
                            Thread.sleep(800L);
                        } catch (InterruptedException ex) {}
                    }
                    break;
                }
            }
            // Show type 1 ends the show instead of moving to another slide.
            if (showType == 1) {
                quit();
                refreshView();
                return;
            }
            // slidePosition is advanced before the bounds check, so the else branch below sees a
            // position equal to slideIndices.length. Entries of slideIndices are 1-based; for
            // example, a value of 5 loads slide 4.
            slidePosition++;
            refreshView();
            int position = slidePosition;
            int[] slideIndices = this.slideIndices;
            if (position < slideIndices.length) {
                int slideIndex = slideIndices[position] - 1;
                BasicSlide slide = presentation.getSlide(slideIndex);
                if (slide == null) {
                    quit();
                    return;
                }
                // On a fixed slide these checks are skipped. Otherwise a hidden slide is skipped
                // unless the reason is 2, and reason 2 shows only hidden slides.
                if (!isFixedSlide()) {
                    if (slide.isHide() && reason != 2) {
                        skipSlide(true);
                        switching = false;
                        return;
                    }
                    if (slide.isHide() && reason != 2 && showType == 2 && !presentation.getPresentationView().getIsShowSlideWithButton()) {
                        skipSlide(true);
                        switching = false;
                        return;
                    }
                    if (!slide.isHide() && reason == 2) {
                        switching = false;
                        return;
                    }
                }
                switching = false;
                // The transition type is read from currentSlide after showSlide. The slide is then
                // drawn into slideImage with that type prepared.
                showSlide(slide, showType, false);
                transitionType = currentSlide.getTransitionType();
                prepareTransition();
                transitionRunning = false;
                renderSlide(null, slideImage, slideIndex);
            } else {
                // Looping restarts at position 0 unless in preview or on a fixed slide.
                // hiddenSlideList is dropped and firstLoop is cleared for the next pass.
                if (loopPlayback && !this.canvas.previewMode && !isFixedSlide()) {
                    slidePosition = 0;
                    resetPlayback();
                    gotoSlide(0);
                    hiddenSlideList = null;
                    firstLoop = false;
                    switching = false;
                    return;
                }
                // The current slide is slimmed and released unless the show stays at the end on
                // its first arrival. autoTransition is kept from it first.
                if (showEnded || !emo.doors.settings.ShowSettings.stayAtEnd()) {
                    if (animationPlaying) {
                        finishStep();
                    }
                    BasicSlide slide = currentSlide;
                    if (slide != null) {
                        autoTransition = slide.isTransitionAuto();
                        currentSlide.slim();
                    }
                    currentSlide = null;
                }
                updateSlideState(true, true, false);
                stepTotal = 0;
                animationPlaying = false;
                // Without stay-at-end the show quits, except in preview. With it, an empty frame
                // is rendered with slide index -1.
                if (!emo.doors.settings.ShowSettings.stayAtEnd()) {
                    SlideShowCanvas canvas = this.canvas;
                    if (canvas != null && !canvas.previewMode) {
                        quit();
                    }
                    showEnded = true;
                } else {
                    showEnded = true;
                    renderSlide(null, null, -1);
                }
                switching = false;
            }
        }
        // Callback 30 passes slidePosition for both arguments.
        MainApp.getInstance().callBack(30, slidePosition, slidePosition);
        int[] slideIndices = this.slideIndices;
        // Reports the end once the last slide is reached and it has no steps, or its steps are
        // done while media is still pending.
        if (slideIndices != null && slidePosition + 1 >= slideIndices.length && (stepTotal <= 0 || hasFinishedSteps() && isWaitingMedia())) {
            PlaybackListener listener = this.listener2;
            if (listener != null) {
                listener.onEnd(true);
            }
            endReported = true;
        }
    }

    private void showToast(int resId) {
        // Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER.
        Toast toast = Toast.makeText(activity, resId, 0);
        toast.setGravity(17, 0, 0);
        toast.show();
    }

    private boolean isShapeVisible(int index) {
        // A zero in column 11 of shapeInfo means the shape is always visible. Any other value
        // defers to the element's own visibility.
        if (shapeInfo[index][11] == 0) {
            return true;
        }
        return isElementVisible(slideElements[index]);
    }

    private void updateInkView() {
        // Content size is the ink image size in unscaled units. For example, a 1000 px wide image
        // with inkScaleX 2 gives a width of 500.
        inkView.setContentBounds(0.0F, 0.0F, inkImage.getWidth() / inkScaleX, inkImage.getHeight() / inkScaleY);
        inkView.setOffsetAndZoom(inkOffsetX, inkOffsetY, inkZoom);
        inkView.setViewport(getViewLeft(), getViewTop(), getViewWidth(), getViewHeight());
    }

    private void finishStep() {
        // Only this flag is set when renderer2 is null. The fade arrays and counters are cleared
        // only when the play state is 3, before it is reset to 0.
        animationsStopped = true;
        PlayView renderer2 = this.renderer2;
        if (renderer2 != null) {
            if (playState == 3) {
                fadeValues = null;
                fadeShapes = null;
                fadeAlphas = null;
                fadeScalesX = null;
                fadeScalesY = null;
                fadeOffsets = null;
                fadeCount = 0;
                frameDelay = 18;
                fading = false;
            }
            renderer2.clock.reset();
            stopAnimations();
            playState = 0;
            Hashtable<Integer, Integer> repeatCounts = this.repeatCounts;
            if (repeatCounts != null) {
                repeatCounts.clear();
            }
            Hashtable<Integer, Integer> delayCounts = this.delayCounts;
            if (delayCounts != null) {
                delayCounts.clear();
            }
        }
    }
}
