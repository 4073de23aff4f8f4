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
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Shape;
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
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import app.editor.ShapeObject;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.image.BufferedImage;
import com.syrotro.office.base.R;
import emo.commonkit.isf.SlideInkView;
import emo.commonkit.media.Media;
import emo.commonkit.media.sound.SoundPlayer;
import emo.doors.DoorsRegistry;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainTool;
import emo.main.Utils;
import emo.pg.model.slide.Slide;
import java.io.File;
import android.content.Context;
import android.view.View;
import layout.view.LayoutView;
import app.layout.SimpleRootView;
import com.android.java.awt.GraphicsUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonpg.PGRenderUtils;
import emo.doors.SharedAttrLib;
import emo.pg.ptext.TextAnimUtilities;
import emo.simpletext.control.TextUnitUtil;
import java.util.Arrays;
import emo.pg.view.PresentationView;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import com.android.java.awt.RenderingHints;
import emo.commonkit.image.ImageLib;
import app.editor.ShapeEditor;
import com.android.java.awt.Composite;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.WordInfo;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.TextUndoManager;
import android.os.Build;
import com.android.java.awt.Point;
import emo.commonkit.ShapeHelper;
import emo.doors.AttrUtil;
import emo.main.SystemConfig;
import emo.pg.model.PgModelUtil;
import emo.utils.UiUtil;
import com.android.java.awt.AlphaComposite;
import com.android.java.awt.geom.RectangularShape;
import emo.pg.animatic.transition.AnimationSwitcher;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.TextureView;
import app.layout.PageContainerView;
import java.util.Enumeration;
import emo.file.ole.OleObject;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.KeyEvent;
import com.android.java.awt.Graphics;
import com.syrotro.architecture.DeviceInfo;
import emo.graphics.ObjectHitTester;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.line.Line;
import emo.commonkit.Units;
import emo.commonobj.Picture;
import java.lang.reflect.Array;

public class Projector implements PlaybackHost, AnimaticTransformer {

    /**
     * Holds one entry for either a CD track or a media item, depending on which constructor built
     * it; the other reference stays null. playCount starts at 0 and repeat is kept as passed.
     */
    private class MediaEntry {
        private PGCDTrack track;
        private int index;
        private int counter;
        private int endFrame;
        private PGMedia media;

        public MediaEntry(PGCDTrack track, int index, int endFrame) {
            this.track = track;
            this.index = index;
            // The counter starts at 0 and incrementCounter returns the new value, so its first
            // call returns 1.
            this.counter = 0;
            this.endFrame = endFrame;
        }

        public MediaEntry(PGMedia media, int index, int endFrame) {
            this.media = media;
            this.index = index;
            this.counter = 0;
            this.endFrame = endFrame;
        }

        private PGMedia getMedia() {
            return media;
        }

        private int incrementCounter() {
            counter++;
            return counter;
        }

        private PGCDTrack getTrack() {
            return track;
        }

    }

    public interface PlaybackListener {
        public void onPlayStateChanged(boolean playing);

        public void onReset();

        public void onPause2();

        public void onProgress(int pageNumber);

        public void onStepChanged(int step, boolean forward);

        public void onFrameReady(Bitmap bitmap, boolean ready);

        public void onCancel();

        public void onEnd(boolean last);

        public void onStart(boolean first);
    }
    private static final float[] GRADIENT_STOPS = new float[]{0.f, 0.8f, 1.0f};
    private static final int[] SHADOW_COLORS = new int[]{0xFF000000, 0xFF000000, 0x77AAAAAA};
    public int actionIndex = -1;
    private ActionInfo actionInfo;
    private Hashtable<Integer, Integer> actionTable;
    public int actionType = -1;
    public boolean active;
    private int[] activeIndexes;
    private Vector<MediaEntry> activePlayers;
    private AppCompatActivity activity;
    private PorterDuffXfermode addMode;
    private boolean advanceRequested;
    private boolean alignedLeft;
    private float[] alphaFactors;
    private float[][] alphaMap;
    private float[] alphaOffsets;
    private float[] alphaSteps;
    private float[] alphaValues;
    private SlideShowView animController;
    private Hashtable<Integer, int[][]> animEntries;
    private RemarksLayout animView;
    public boolean animated;
    private boolean animated2;
    private Hashtable<Integer, Integer> animatedIndexMap;
    private Vector<Integer> animatedIndices;
    private AnimationPlan animationModel;
    public boolean animationPaused;
    private Hashtable<Integer, int[]> animationPoints;
    private boolean animationRunning;
    private Vector<AnimationInfo> animations;
    private boolean animationsEnabled;
    private boolean animationsStopped;
    private ValueAnimator animator;
    public AnimationSwitcher animator2 = null;
    public boolean applyingEffect;
    public boolean autoAdvance;
    private boolean autoPlay = true;
    private boolean autoPlay2 = true;
    private boolean autoPlay3;
    private boolean autoPlayEnabled;
    private boolean autoResume;
    public boolean autoTransition;
    private BufferedImage backBuffer;
    private Shape backBuffer2;
    private SolidObject background2;
    private ShapeObject[] backupShapes;
    private AffineTransform baseTransform;
    private float baseZoom = 1.0F;
    private BufferedImage bitmap2;
    public BufferedImage bitmapBuffer;
    private Map<Integer, BufferedImage> bitmapCache = new Hashtable<>();
    private int bitmapHeight;
    private Paint bitmapPaint = new Paint();
    private int bitmapWidth;
    public boolean blurEnabled;
    private Rectangle bounds;
    private boolean boundsReady;
    private float[] cachedScales;
    private boolean canReverse;
    private int canvasHeight;
    private GraphicsContext canvasHolder;
    private int canvasWidth;
    private int cellCount;
    private boolean clearClip;
    public boolean cleared;
    private int clickIndex;
    private Rectangle clipBounds;
    private int clipIndex;
    public Rectangle2D clipPath;
    private Shape[] clipShapes;
    private float contentHeight;
    private float contentWidth;
    private PresentationList controller;
    public int currentFrame;
    private BufferedImage currentImage;
    public int currentIndex = -1;
    private static Projector currentProjector;
    private BasicSlide currentSlide;
    public int currentSlideIndex;
    public int currentStep;
    private boolean defaultDirty;
    private int defaultEffectFlags;
    private Shape defaultEffectLinePaint;
    private Shape defaultEffectPaint;
    private int defaultEnd;
    private Color defaultFillColor;
    private Color defaultFontColor;
    private String defaultFontName;
    public float defaultFontSize;
    private int defaultFontStyle;
    private Color defaultLineColor;
    public Point2D defaultOffset = new Point2D.Double();
    private Hashtable<Integer, Integer> delayCache;
    private Hashtable<Integer, Integer> delayMap;
    private int delayMs = -1;
    private int depth = 0;
    public boolean dirty;
    private boolean dirty3;
    private boolean dirty5;
    private boolean dirtyFlag;
    private Rectangle dirtyRect;
    private Rectangle dirtyRect2;
    private boolean disableAutoAdvance;
    private int displayedSlide = -1;
    private Vector<Document2> documents;
    /** Unused: the manual-advance flag it was set from is pauseAutoAdvance. */
    private boolean dragging;
    private GraphicsContext drawCanvas;
    private int drawMode;
    private Hashtable<Integer, Integer> drawOrderMap;
    public boolean drawing;
    private boolean drawingEnabled;
    private Hashtable<Integer, Integer> durationMap;
    public boolean editMode;
    public float effectAlpha;
    private int effectBase;
    private Hashtable<Integer, AnimationCache> effectCache;
    private int effectFlags;
    private FoldClickListener effectManager;
    private Hashtable<Integer, AnimationCache> effectTable;
    private int elapsed;
    public boolean enabled = true;
    private int endFrameRetries = 0;
    private int endIndex;
    private boolean endReported;
    private boolean ended;
    private Hashtable<Integer, int[]> entryPoints;
    private boolean fadeOut;
    public Color fillColor;
    private boolean finished;
    private boolean firstLoop = true;
    private int firstStep;
    private Hashtable<Integer, float[]> floatAnimParams;
    public Color fontColor;
    public String fontName;
    public float fontSize;
    public int fontStyle;
    private boolean forceMediaPlay;
    private boolean forceRefresh;
    private static Hashtable<Integer, Shape[]> frameCache;
    private int frameDelay = 18;
    private int frameIndex;
    private int frameIndex2;
    private Hashtable<Integer, Integer> frameMap;
    private int frameStep;
    private int[] frameTimes;
    public boolean fullScreen;
    private boolean fullscreen;
    private Paint glowPaint;
    private GraphicsContext graphics;
    private boolean hasAnimations;
    private boolean hasLink;
    private boolean hasPendingAnimation;
    public boolean hasPendingPlay;
    private boolean hasPendingSteps;
    private boolean hasSelection;
    private String[] headerFooterValues = new String[4];
    private List<Integer> hiddenIndices = new ArrayList<>();
    private List<Integer> hiddenSlideList = new ArrayList<>();
    private boolean hideSkipped;
    private boolean highlighted;
    private int hitShapeIndex;
    private HyperLink hyperLink;
    public boolean inLoop;
    private boolean includeHidden;
    private Hashtable<Integer, Integer> indexMap;
    private SlideInkView inkView;
    private static int instanceCount;
    private boolean isPlaying;
    private boolean keepCache = true;
    private String[] labels;
    private boolean landscape;
    private boolean lastAutoFlag;
    private int lastFrame;
    private int lastHitIndex;
    public int lastIndex = -1;
    private Shape[] layers;
    public Color lineColor;
    private boolean listening = false;
    private boolean locked;
    /** Unused: the loop-show flag is inLoop (set from Presentation.isShowLoop). */
    public boolean loopShow;
    private final DefaultLifecycleObserver mLifecycleObserver = new DefaultLifecycleObserver() { @Override public void onCreate(@NonNull LifecycleOwner owner) { } @Override public void onDestroy(@NonNull LifecycleOwner owner) { Log.d("projector========", "Lifecycle--onDestroy"); releasePlayers(); } @Override public void onPause(@NonNull LifecycleOwner owner) { Log.d("projector========", "Lifecycle--onPause"); VideoPlayerManager.instance().suspendVideoPlayer(); renderer2.renderer.pauseAnimator(); } @Override public void onResume(@NonNull LifecycleOwner owner) { Log.d("projector========", "Lifecycle--onResume"); VideoPlayerManager.instance().resumeVideoPlayer(); renderer2.renderer.resumeIfPaused(); } @Override public void onStart(@NonNull LifecycleOwner owner) { } @Override public void onStop(@NonNull LifecycleOwner owner) { } };
    private Hashtable<Integer, int[][]> maskCache;
    private Slide2 masterParent;
    private Hashtable<Integer, float[][]> matrixCache;
    private SoundPlayer mediaPlayer;
    private boolean mediaTriggered;
    private int mode;
    private ActionInfo moveAction;
    private boolean muted = false;
    private Hashtable<Integer, Rectangle> objectBounds;
    public int offsetX;
    public int offsetY;
    private int pageIndex;
    private Hashtable<Integer, int[][]> pageMasks;
    public int pageNumber;
    private boolean panelBelow;
    private boolean pause;
    private boolean pauseAutoAdvance;
    private boolean paused;
    private int pendingStep;
    private int playCount;
    private Dialog playDialog;
    private int playMode;
    private int playState;
    public PlaybackListener playbackListener;
    private int playedCount;
    public boolean playing;
    private Hashtable<Integer, int[]> pointMap;
    public Presentation presentation;
    private SlideView presentationView;
    public boolean previewMode;
    public double progress;
    private boolean ready;
    private boolean recordEndState;
    private boolean refreshNeeded = true;
    private boolean released;
    private int remarksHeight;
    private int remarksWidth;
    private com.android.java.awt.Paint renderer;
    private PlayView renderer2;
    public boolean repaintAll;
    public float rotation;
    public AffineTransform rotationTransform = new AffineTransform();
    private boolean running;
    public float scale;
    public float scaleX;
    private double scaleX2 = 1.0;
    public float scaleY;
    private double scaleY2 = 1.0;
    public int selectedIndex = -1;
    private int[][] shapeAttributes;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private int[][] shapeData;
    private ShapeObject[] shapes;
    private static Rectangle[] sharedRects;
    public boolean showEnded;
    private boolean showWithAnimation;
    private boolean sizePending;
    private boolean skipEntrance;
    private boolean skipRequested;
    private Rectangle slideBounds;
    private boolean slideChanged;
    private int[] slideIndices;
    private SlideChangeObserver slideObserver;
    private boolean slideShowActive;
    private boolean started;
    public boolean stateSaved;
    private int stepCount;
    private int stepEnd;
    private boolean stepFinished;
    private int[] stepFlags;
    private Vector<Integer> stepHistory;
    private int[][] stepMatrix;
    private boolean stepRunning;
    private int stepTotal;
    private boolean stopping;
    private boolean suppressEndNotice;
    private boolean switching;
    private Vector<ECompoundEdit> tempEdits;
    private int textFrames;
    private Vector<TextObject> textObjects;
    private Vector<int[]> textRanges;
    /**
     * Never set; the finished word ranges {first, last, effect} that paintAnimation draws are
     * textRanges, which the frame code fills right before it calls paintAnimation.
     */
    private Vector<int[]> textWordRanges;
    private static final ThreadLocal<Projector> threadProjector = new ThreadLocal<>();
    private double[] timeStamps;
    /** The show's toolbar is up (set by the play activities). */
    private boolean toolbarShown;
    private int totalFrames;
    public boolean transformed;
    private boolean transitionRunning;
    public int transitionType;
    public boolean useMatrix;
    private boolean videoPlaying;
    private Point2D viewTransform;
    private int viewportSize;
    private boolean wordPainted = false;
    private int[][] wordRanges;
    public float zoomY;

public boolean hasMove;
public double moveX;
public double moveY;
public int moveFrame;
public boolean hasRotate;
public boolean hasScale;
public boolean hasShear;
public float shearX;
public float shearY;
public double shearOffsetX;
public double shearOffsetY;
public float referPointX;
public float referPointY;
public boolean hasAlpha;
public Shape clip;
public Shape textClip;
public float haloRadius;
public int operation;
public boolean fontChanged;
public boolean effectPlaying;
public boolean textEffectPlaying;
public Matrix cameraMatrix;
public boolean hasFilter;
public Bitmap filterImage;
public Shape filterShape;
public float filterX;
public float filterY;
public int lastEffectType = -1;
public boolean limitRepeat;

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
        initPlayback(presentation, slideIndex, MainApp.getInstance().getViewWidth(), MainApp.getInstance().getViewHeight());
    }

    private void layoutViews(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inkView.getLayoutParams();
        layoutParams.width = (int) getScaledWidth();
        layoutParams.height = (int) getScaledHeight();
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
        if (landscape) {
            // portrait: panel below the ink view, landscape: panel to its right
            if (width < height) {
                // -1 is MATCH_PARENT and rule 3 is RelativeLayout.BELOW: a full-width strip of
                // panelHeight under the ink view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, remarksHeight);
                params.addRule(3, inkView.getId());
                animView.setLayoutParams(params);
                if (!!isTablet()) {
                    animView.applyPortrait();
                } else {
                    animView.centerNullLayout();
                }
                panelBelow = true;
            } else {
                // Rule 1 is RelativeLayout.RIGHT_OF: a full-height column of panelWidth beside the
                // ink view. panelBelow records which layout was applied.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(remarksWidth, -1);
                params.addRule(1, inkView.getId());
                animView.setLayoutParams(params);
                if (!!isTablet()) {
                    animView.applyLandscape(height, remarksWidth);
                } else {
                    animView.updateWidth(height, remarksWidth);
                }
                panelBelow = false;
            }
        }
        animController.invalidate();
    }

    /**
     * Advances to the next animation step or, when the slide is done, to the next slide.
     */
    private void nextStep(boolean force, int reason) {
        // A resize deferred until canResize allows it is applied first, using the size saved in
        // viewBounds.
        if (sizePending && isControllerReady()) {
            Rectangle rectangle = clipBounds;
            resize(rectangle.width, rectangle.height);
        }
        if (released) {
            return;
        }
        // Reason 3 on the last slide, with steps done and no media pending, jumps to the last
        // step, completes every effect and reports the end. It returns without moving to another
        // slide.
        if (reason == 3 && currentSlideIndex + 1 >= this.slideIndices.length && isFinished() && !isFinalStep()) {
            this.currentFrame = this.stepEnd - 1;
            dirtyRect2 = bounds;
            renderer2.drawFrame();
            renderer2.renderer.reset();
            finishStep();
            PlaybackListener listener = this.playbackListener;
            if (listener != null) {
                listener.onEnd(true);
            }
            endReported = true;
            return;
        }
        // Unless forced, a busy clock only records a pending advance; the advance is retried when
        // the clock gets to it.
        if (!force && !renderer2.renderer.isIdle()) {
            renderer2.renderer.requestAdvance(true);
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
        if (skipRequested && autoAdvance) {
            int position = this.currentFrame;
            int first = this.firstStep;
            if (position < first) {
                skipRequested = false;
                this.currentFrame = first;
                advanceRequested = false;
                return;
            }
            if (position != 0) {
                int end = this.stepEnd;
                if (position < end - 1) {
                    this.currentFrame = end - 1;
                    dirtyRect2 = bounds;
                    renderer2.drawFrame();
                    renderer2.renderer.reset();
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
        if (!force && !autoAdvance && (state == 2 || state == 1)) {
            int position = this.currentFrame;
            int end = this.stepEnd;
            if (position < end - 1) {
                animationsStopped = false;
                this.currentFrame = end - 1;
                dirtyRect2 = bounds;
                renderer2.drawFrame();
                finishStep();
                renderer2.renderer.reset();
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
        if (!force && playNextPendingStep()) {
            refreshView();
            int[][] stepInfo = this.stepMatrix;
            if (stepInfo != null && stepInfo.length == 0) {
                renderer2.renderer.requestAdvance(true);
                return;
            }
            if (renderer2 != null) {
                canTransition(false, false, false);
                this.playState = 1;
                play();
            }
        } else {
            clickIndex = currentSlideIndex + 1;
            // When advanceStep fails while a step limit applies and no steps are triggered, the
            // view stays on the current slide.
            if (!removeFinishedItems(false, true, false, force) && hasLimit != 0 && animatedIndices == null) {
                advanceRequested = false;
                refreshView();
                return;
            }
            // Past the last step of the last slide, playback stops here without leaving the slide.
            if (currentSlideIndex + 1 >= this.slideIndices.length && currentStep >= stepTotal) {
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
            if (this.stepMatrix != null && this.animations != null && size > 0 && !force) {
                int index = 0;
                while (true) {
                    int found;
                    if (index < size) {
                        if (this.stepMatrix[index][0] <= -1 || this.animations.get(index).getEffectAfterPlay() != 4) {
                            index++;
                            continue;
                        }
                        found = 1;
                    } else {
                        found = 0;
                    }
                    if (found != 0) {
                        Hashtable<Integer, Integer> hidden = drawOrderMap;
                        if (hidden != null) {
                            hidden.clear();
                        }
                        Hashtable<Integer, int[][]> pathFrames = this.animEntries;
                        if (pathFrames != null) {
                            pathFrames.clear();
                        }
                        dirtyRect = null;
                        paintSlide(false);
                        this.animations.clear();
                        // With nothing animating and show type other than 1, the restored slide is
                        // redrawn and the advance stops. Otherwise the calling thread blocks 800
                        // ms before moving on.
                        if (!autoAdvance && playMode != 1) {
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
            if (playMode == 1) {
                quit();
                refreshView();
                return;
            }
            // slidePosition is advanced before the bounds check, so the else branch below sees a
            // position equal to slideIndices.length. Entries of slideIndices are 1-based; for
            // example, a value of 5 loads slide 4.
            currentSlideIndex++;
            refreshView();
            int position = currentSlideIndex;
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
                if (!listening) {
                    if (slide.isHide() && reason != 2) {
                        refreshAnimation(true);
                        switching = false;
                        return;
                    }
                    if (slide.isHide() && reason != 2 && playMode == 2 && !presentation.getPresentationView().getIsShowSlideWithButton()) {
                        refreshAnimation(true);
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
                showSlide(slide, playMode, false);
                transitionType = currentSlide.getTransitionType();
                prepareTransition();
                transitionRunning = false;
                showFrame(null, bitmapBuffer, slideIndex);
            } else {
                // Looping restarts at position 0 unless in preview or on a fixed slide.
                // hiddenSlideList is dropped and firstLoop is cleared for the next pass.
                if (inLoop && playMode != 1 && !listening) {
                    currentSlideIndex = 0;
                    finishStep();
                    gotoSlide(0);
                    hiddenSlideList = null;
                    firstLoop = false;
                    switching = false;
                    return;
                }
                // The current slide is slimmed and released unless the show stays at the end on
                // its first arrival. autoTransition is kept from it first.
                if (showEnded || !emo.doors.settings.ShowSettings.stayAtEnd()) {
                    if (autoAdvance) {
                        finishStep();
                    }
                    BasicSlide slide = currentSlide;
                    if (slide != null) {
                        autoTransition = slide.isTransitionAuto();
                        currentSlide.slim();
                    }
                    currentSlide = null;
                }
                canTransition(true, true, false);
                stepTotal = 0;
                autoAdvance = false;
                // Without stay-at-end the show quits, except in preview. With it, an empty frame
                // is rendered with slide index -1.
                if (!emo.doors.settings.ShowSettings.stayAtEnd()) {
                    if (this.animController != null && playMode != 1) {
                        quit();
                    }
                    showEnded = true;
                } else {
                    showEnded = true;
                    showFrame(null, null, -1);
                }
                switching = false;
            }
        }
        // Callback 30 passes slidePosition for both arguments.
        MainApp.getInstance().callBack(30, currentSlideIndex, currentSlideIndex);
        int[] slideIndices = this.slideIndices;
        // Reports the end once the last slide is reached and it has no steps, or its steps are
        // done while media is still pending.
        if (slideIndices != null && currentSlideIndex + 1 >= slideIndices.length && (stepTotal <= 0 || isFinished() && isFinalStep())) {
            PlaybackListener listener = this.playbackListener;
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
        if (shapeAttributes[index][11] == 0) {
            return true;
        }
        return hasInteraction(shapes[index]);
    }

    private void updateInkView() {
        // Content size is the ink image size in unscaled units. For example, a 1000 px wide image
        // with inkScaleX 2 gives a width of 500.
        inkView.setZoomParams(0.0F, 0.0F, currentImage.getWidth() / contentWidth, currentImage.getHeight() / contentHeight);
        inkView.setBubbleSize(bitmapWidth, bitmapHeight, baseZoom);
        inkView.setLayoutRect(getOffsetX(), getOffsetY(), (int) getScaledWidth(), (int) getScaledHeight());
    }

    private void finishStep() {
        // Only this flag is set when renderer2 is null. The fade arrays and counters are cleared
        // only when the play state is 3, before it is reset to 0.
        animationsStopped = true;
        PlayView renderer2 = this.renderer2;
        if (renderer2 != null) {
            if (playState == 3) {
                alphaValues = null;
                clipShapes = null;
                alphaFactors = null;
                cachedScales = null;
                alphaSteps = null;
                alphaOffsets = null;
                elapsed = 0;
                frameDelay = 18;
                fadeOut = false;
            }
            renderer2.renderer.reset();
            applyStepOffsets();
            playState = 0;
            Hashtable<Integer, Integer> repeatCounts = this.frameMap;
            if (repeatCounts != null) {
                repeatCounts.clear();
            }
            Hashtable<Integer, Integer> delayCounts = this.durationMap;
            if (delayCounts != null) {
                delayCounts.clear();
            }
        }
    }


    /**
     * Does nothing while currentState is 1 or 3. A first animation with a positive start condition
     * and no cached frame only sets dirty5 or dirty3. Any other case rebuilds the animation state.
     */
    private void advanceAnimation(boolean forceAdvance) {
        int state = this.playState;
        if (state != 3 && state != 1) {
            if (animationModel.getStepCount() > 0 && hasAnimations
                    && animationModel.getAnimInfos().get(0).getStartCondition() > 0
                    && !hasCachedFrame()) {
                if (!autoAdvance) {
                    dirty5 = true;
                } else {
                    dirty3 = true;
                }
            } else {
                resetAnimationState();
            }
            if ((dirty5 || dirty3 || delayMs > 0) && renderer2 != null) {
                // With buffered layers and a forced advance, the renderer is asked to advance at
                // once, and no timer is used.
                if (autoAdvance && forceAdvance && stepTotal > 0) {
                    if (!isAutoPlay2()) {
                        PlayAnimator playAnimator = renderer2.renderer;
                        if (playAnimator != null) {
                            playAnimator.requestAdvance(true);
                        }
                    }
                } else {
                    ValueAnimator current = animator;
                    if (current != null && current.isPaused()) {
                        animator.resume();
                    } else {
                        ValueAnimator pending = animator;
                        // A pending flag stops a second timer from being created; the flag is used
                        // up here.
                        if (pending != null && hasPendingAnimation) {
                            hasPendingAnimation = false;
                        } else if (delayMs >= 0 && (pending == null || !pending.isRunning())) {
                            // A one-shot timer lasting delayMs. Its end handler clears animator,
                            // so a later call can start a new one.
                            animator = ValueAnimator.ofInt(0, delayMs);
                            animator.setDuration(delayMs);
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    if (!isAutoPlay2() && renderer2.renderer != null) {
                                        renderer2.renderer.requestAdvance(true);
                                    }
                                    animator = null;
                                }
                            });
                            animator.start();
                        } else if (delayMs < 0
                                && animationModel.getAnimInfos().get(0).getStartCondition() > 0
                                && animator == null) {
                            renderer2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAutoPlay2() && renderer2.renderer != null) {
                                        renderer2.renderer.requestAdvance(true);
                                    }
                                }
                            }, delayMs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scales the document to fit inside the view while keeping its aspect ratio, and centres it on
     * the other axis. For example, a 960x720 page in a 1920x1080 view is narrower (1.33 < 1.78),
     * so the height fills 1080, the width becomes 960*1080/720 = 1440, and offsetX = (1920-1440)/2
     * = 240.
     */
    private void fitToView(int realWidth, int realHeight, double documentWidth,
                           double documentHeight,
                           boolean forBackground) {
        if (documentWidth / documentHeight < (float) realWidth / realHeight) {
            offsetY = 0;
            bitmapHeight = realHeight;
            bitmapWidth = (int) (documentWidth * realHeight / documentHeight);
            offsetX = (realWidth - bitmapWidth) / 2;
        } else {
            offsetX = 0;
            bitmapWidth = realWidth;
            bitmapHeight = (int) (realWidth * documentHeight / documentWidth);
            offsetY = (realHeight - bitmapHeight) / 2;
        }

        renderer2.resize(offsetX, offsetY, bitmapWidth, bitmapHeight, forBackground);
    }

    // Looks for a missing media file next to the current document.
    private File findMediaFile(Object media, String path, boolean showError) {
        // Tries the stored path first, then the same file name in the document's folder. The name
        // is cut at the last backslash, or else at the last slash. For example,
        // "D:\media\clip.wav" with a document at "/x/y/show.ppt" is looked for as "/x/y/clip.wav".
        int mediaType = ((Media) media).getMediaType();
        File file = new File(path);
        if (file.exists()) {
            return file;
        }
        int lastIndexOf = path.lastIndexOf("\\");
        int length = path.length();
        int messageId;
        if (lastIndexOf != -1) {
            String fileName = path.substring(lastIndexOf + 1, length);
            String documentPath = DoorsRegistry.getActive() == null ? null : DoorsRegistry.getActive().getNamePath();
            // Without a document path there is no folder to search.
            if (documentPath == null) {
                return null;
            }
            int folderEnd = documentPath.lastIndexOf("\\");
            if (folderEnd == -1) {
                folderEnd = documentPath.lastIndexOf("/");
            }
            if (folderEnd == -1) {
                return null;
            }
            String candidatePath = documentPath.substring(0, folderEnd + 1) + fileName;
            File candidate = new File(candidatePath);
            if (candidate.exists()) {
                return candidate;
            }
            // A toast appears only for media type 2 or 1 when showError is set. Every other case
            // returns null silently.
            if (mediaType != 2 || !showError) {
                if (mediaType != 1 || !showError) {
                    return null;
                }
                messageId = R.string.a0000_w1_video_invalid;
            } else {
                messageId = R.string.a0000_w1_audio_invalid;
            }
        } else {
            // a bare name (a link relative to the document) is taken whole
            int nameStart = path.lastIndexOf("/");
            String fileName = path.substring(nameStart + 1, length);
            String documentPath = DoorsRegistry.getActive() == null ? null : DoorsRegistry.getActive().getNamePath();
            if (documentPath == null) {
                return null;
            }
            int folderEnd = documentPath.lastIndexOf("\\");
            if (folderEnd == -1) {
                folderEnd = documentPath.lastIndexOf("/");
            }
            if (folderEnd == -1) {
                return null;
            }
            String candidatePath = documentPath.substring(0, folderEnd + 1) + fileName;
            File candidate = new File(candidatePath);
            if (candidate.exists()) {
                return candidate;
            }
            if (mediaType != 2 || !showError) {
                if (mediaType != 1 || !showError) {
                    return null;
                }
                messageId = R.string.a0000_w1_video_invalid;
            } else {
                messageId = R.string.a0000_w1_audio_invalid;
            }
        }
        showToast(messageId);
        return null;
    }

    private void stopMedia() {
        // The reference is dropped after stopping, so repeated calls stop the media only once.
        SolidObject media = this.background2;
        if (media != null) {
            ((PGMedia) media.getDataByPointer()).stop();
            this.background2 = null;
        }
    }

    private void setFrameBitmap(Bitmap frameBitmap, boolean onPlayFrameBitmap) {
        // The holder keeps its last bitmap when given null. The listener gets null as the frame
        // whenever the frame is not being shown.
        if (frameBitmap != null) {
            inkView.setOriBitmap(frameBitmap);
        }
        PlaybackListener playbackListener = this.playbackListener;
        if (playbackListener != null) {
            playbackListener.onFrameReady(!onPlayFrameBitmap ? null : frameBitmap, onPlayFrameBitmap);
        }
    }

    private void applyTransform(Graphics2D g) {
        // dirty is not reset, so its translation repeats on every call. active, isLoading and
        // isReversed are one-shot and clear themselves after being applied.
        if (hasMove) {
            g.translate(moveX, moveY);
        }
        if (hasRotate) {
            hasRotate = false;
            g.rotate(rotation, referPointX, referPointY);
        }
        if (hasScale) {
            // Scales about (pivotX2, pivotY) by moving that point to the origin, scaling, and
            // moving it back.
            hasScale = false;
            g.translate(referPointX, referPointY);
            g.scale(scaleX, scaleY);
            g.translate(-referPointX, -referPointY);
        }
        if (hasShear) {
            hasShear = false;
            g.translate(referPointX, referPointY);
            g.shear(shearX, shearY);
            g.translate(shearOffsetX, shearOffsetY);
        }
        moveFrame = -1;
        lastEffectType = -1;
    }

    // Fills every unset effect value from its default.
    private void applyDefaults() {
        if (operation == 0) {
            operation = defaultEffectFlags;
        }
        if (clip == null) {
            clip = defaultEffectPaint;
        }
        if (textClip == null) {
            textClip = defaultEffectLinePaint;
        }
        if (fillColor == null) {
            fillColor = defaultFillColor;
        }
        if (lineColor == null) {
            lineColor = defaultLineColor;
        }
        if (fontColor == null) {
            fontColor = defaultFontColor;
        }
        if (fontSize == -1.0F) {
            fontSize = defaultFontSize;
        }
        if (fontStyle == 0) {
            fontStyle = defaultFontStyle;
        }
        if (fontName == null) {
            fontName = defaultFontName;
        }
        if (!hasMove) {
            hasMove = defaultDirty;
        }
    }

    private void undoTempEdits() {
        // tempEdits, textObjects and caretStates are parallel lists. The other two must hold at
        // least as many items as tempEdits. Each edit is undone before it is discarded, then its
        // caret is restored and its view refreshed.
        Vector<ECompoundEdit> edits = tempEdits;
        if (edits != null) {
            int size = edits.size();
            for (int index = 0; index < size; index++) {
                tempEdits.get(index).undo();
                tempEdits.get(index).die();
                textObjects.get(index).getView().setDocument(documents.get(index));
                textObjects.get(index).getView().relayout();
            }
            documents.clear();
            // All three lists end up null, so a second call does nothing.
            documents = null;
            textObjects.clear();
            textObjects = null;
            tempEdits.clear();
            tempEdits = null;
        }
    }

    private void clearCanvas(Canvas canvas) {
        // CLEAR sets every pixel to transparent, whatever was drawn before.
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    // Walks back from the candidate step to the last one that still has a visible effect.
    private void cacheNextStep(int step, int candidate, int limit) {
        while (true) {
            if (candidate <= step) {
                candidate = -1;
                break;
            }
            Hashtable<Integer, int[][]> entries = this.animEntries;
            if (entries != null && candidate < limit) {
                if (entries.get(candidate) == null) {
                    int[][] data = this.shapeData;
                    if (data[candidate] == null) {
                        break;
                    }
                    int mode = data[candidate][0];
                    if (mode == -1 || mode == 61440 || (mode & 0x21) == 1 || (mode & 0x28) == 40) {
                        break;
                    }
                } else {
                    int[][] entry = this.animEntries.get(candidate);
                    if (entry[0] == null && entry[1] == null) {
                        break;
                    }
                }
            }
            candidate--;
        }
        if (candidate != -1) {
            // Stored as {first step after this one, step where the walk stopped}.
            pointMap.put(step, new int[]{step + 1, candidate});
        }
    }

    private float getScaledHeight() {
        return bitmapHeight / baseZoom;
    }

    private void playVideo(PGMedia media, boolean autoStart) {
        String fileName = media.getFileName();
        File file = new File(fileName);
        // The lookup runs with showError off, so no toast appears. A failure leaves file null and
        // skips playback.
        if (!file.exists()) {
            try {
                file = findMediaFile(media, fileName, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (file != null && file.exists()) {
            // In the auto or forced path, a player is added only if the media is not already
            // playing. forceMediaPlay is consumed there.
            if (!autoStart && !this.forceMediaPlay) {
                media.addVideoPlayer(animController, renderer2, scaleX2, scaleY2, Uri.fromFile(file), getActivity());
                setVideoCallback(media);
            } else {
                if (!media.isPGMediaPlaying()) {
                    media.addVideoPlayer(animController, renderer2, scaleX2, scaleY2, Uri.fromFile(file), getActivity());
                    setVideoCallback(media);
                    media.setPGMediaPlaying(true);
                    media.setMediaPlaying(autoStart);
                } else {
                    boolean forcePlay = this.forceMediaPlay;
                }
                this.forceMediaPlay = false;
            }
        }
    }

    /**
     * For example, a width of 1440 at baseZoom 2 gives 720.
     */
    private float getScaledWidth() {
        return bitmapWidth / baseZoom;
    }

    private void drawBackImage() {
        renderer2.setBackImage(currentImage);
        // Draws the same frame into every buffer of the surface.
        for (int pass = 0; pass < 4; pass++) {
            if (isCastActivity()) {
                setFrameBitmap(renderer2.getBufferImg().getBitmap(), false);
            }
            Canvas canvas = renderer2.getmHolder().lockCanvas();
            if (canvas == null) {
                return;
            }
            Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);
            canvas.save();
            // When zoomed, the full back image is stretched to the zoomed-out size,
            // bitmapWidth/baseZoom by bitmapHeight/baseZoom.
            if (baseZoom != 1.0F) {
                Rect source = new Rect(0, 0, currentImage.getBitmap().getWidth(), currentImage.getBitmap().getHeight());
                Rect target = new Rect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
                canvas.drawBitmap(currentImage.getBitmap(), source, target, renderer2.getFilterPaint());
            } else {
                canvas.drawBitmap(currentImage.getBitmap(), 0.0F, 0.0F, null);
            }
            canvas.restore();
            renderer2.getmHolder().unlockCanvasAndPost(canvas);
        }
        Vector<Integer> indices = this.animatedIndices;
        if (indices != null && indices.size() > 0) {
            resetAnimationState();
        }
    }

    private void resetAnimationState() {
        // Tables are cleared or created empty before being rebuilt from the plan. currentState is
        // set to 1 before beginAnimation runs.
        if (animatedIndices != null && hasAnimations) {
            stepMatrix = animationModel.selectEntries();
            animations = animationModel.getFrameInfos();
            if (!autoAdvance) {
                // 2^30 - 1 is used when autoAdvance3 is off. With autoAdvance3 and buffered
                // layers, the previous value is kept.
                stepEnd = 1073741823;
            } else if (stepTotal < 1) {
                stepEnd = delayMs;
            }
            Hashtable<Integer, int[][]> entries = this.animEntries;
            if (entries != null) {
                entries.clear();
            }
            this.animEntries = null;
            stepFlags = null;
            Hashtable<Integer, int[]> points = entryPoints;
            if (points == null) {
                entryPoints = new Hashtable<>();
            } else {
                points.clear();
            }
            Hashtable<Integer, int[]> mappedPoints = animationPoints;
            if (mappedPoints == null) {
                animationPoints = new Hashtable<>();
            } else {
                mappedPoints.clear();
            }
            Hashtable<Integer, float[]> floatParams = floatAnimParams;
            if (floatParams == null) {
                floatAnimParams = new Hashtable<>();
            } else {
                floatParams.clear();
            }
            this.animEntries = animationModel.buildFrameTable(stepMatrix);
            stepFlags = animationModel.getSortedKeys();
            rebuildHiddenState();
            this.playState = 1;
            play();
        }
    }

    private void showFrame(Graphics2D g, BufferedImage image, int index) {
        showFrame(g, image, index, false);
    }

    private void clearAnimationCache() {
        Vector<Integer> indices = this.animatedIndices;
        if (indices != null) {
            // animatedIndexMap is cleared only together with animatedIndices, and here it is
            // expected to be non-null.
            indices.clear();
            this.animatedIndices = null;
            animatedIndexMap.clear();
            animatedIndexMap = null;
        }
        if (hasAnimations) {
            AnimationPlan plan = this.animationModel;
            if (plan != null) {
                Vector<AnimationInfo> infos = plan.getAnimInfos();
                int count = infos == null ? 0 : infos.size();
                for (int index = 0; index < count; index++) {
                    infos.get(index).tempInfoClear();
                }
            }
        }
        Hashtable<Integer, Rectangle> bounds = this.objectBounds;
        if (bounds != null) {
            bounds.clear();
            timeStamps = null;
        }
        Hashtable<Integer, Rectangle> textAreas = this.shapeBounds;
        if (textAreas != null) {
            textAreas.clear();
        }
        ShapeObject[] objects = shapes;
        if (objects != null && objects.length > 0) {
            int length = objects.length;
            for (int index = 0; index < length; index++) {
                shapes[index].setObjPaintProxy(null);
            }
        }
        Map<Integer, BufferedImage> images = this.bitmapCache;
        if (images != null && images.size() > 0) {
            // The keys are copied first so that entries can be removed and flushed without
            // iterating over the live key set.
            Object[] keys = this.bitmapCache.keySet().toArray();
            if (keys != null) {
                for (Object key : keys) {
                    this.bitmapCache.remove(key).flush();
                }
            }
            this.bitmapCache.clear();
        }
        if (alphaMap != null) {
            alphaMap = null;
        }
    }

    private void showFrame(Graphics2D g, BufferedImage image, int index, boolean keepProjection) {
        // previousImage is taken before anything else, so it always holds the frame shown before
        // this call, even on the early returns.
        backBuffer = bitmap2;
        stopMedia();
        transitionRunning = false;
        if (currentSlide == null) {
            quit();
            return;
        }
        if (forceRefresh) {
            this.animController.invalidate();
            forceRefresh = false;
        }
        if (playMode == 0 && !keepProjection) {
            FoldClickListener target = this.effectManager;
            if (target instanceof PlayGestureListener) {
                ((PlayGestureListener) target).onViewAttached(this.animController);
            }
        }
        // A null image ends the show. It clears the surface, stops the sound, resets state and
        // paints state 2, then returns before any transition starts.
        if (image == null) {
            slideChanged = false;
            finishStep();
            this.displayedSlide = -1;
            canvasHolder.clearRect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
            clearCanvas(canvasHolder.getCanvas());
            SoundPlayer player = mediaPlayer;
            if (player != null) {
                player.stop();
            }
            this.dirty3 = false;
            clearAnimationCache();
            currentStep = 0;
            SlideShowView view = this.animController;
            view.drawLabel(2, view.getGraphics());
            return;
        }
        // Event 302 is fired on every shown frame. Event 301 follows only when the slide changed,
        // and the flag is then cleared.
        if (playMode == 0 && presentation.getMacroListenerSign()) {
            presentation.fireModelChanged(new ModelEvent(presentation, 302));
            if (slideChanged) {
                presentation.fireModelChanged(new ModelEvent(presentation, 301));
            }
            slideChanged = false;
        }
        if (playMode == 0 && this.animController.rehearsing) {
            ((Slide) currentSlide).setRehearsed(true);
        }
        int transitionSoundEffect = currentSlide.getTransitionSoundEffect();
        boolean transitionSoundLoop = currentSlide.isTransitionSoundLoop();
        if (transitionSoundEffect < 20) {
            playTransitionSound(transitionSoundEffect, null, transitionSoundLoop);
        }
        this.displayedSlide = index;
        // The table holds three values per effect. Any index past the last effect is clamped to
        // the last one.
        int effectCount = TransitionData.effectTable.length / 3;
        int lastEffect = effectCount - 1;
        if (this.transitionType > lastEffect) {
            this.transitionType = lastEffect;
        }
        // 58 picks a random transition, avoiding 20 and 21.
        if (this.transitionType == 58) {
            int randomEffect = (int) (Math.random() * 57.0);
            this.transitionType = randomEffect;
            if (randomEffect == 20 || randomEffect == 21) {
                this.transitionType = 7;
            }
        }
        if (hasCachedFrame()) {
            drawBackImage();
        } else {
            startTransition();
        }
    }

    private void resetEffects() {
        operation = 0;
        clip = null;
        textClip = null;
        fillColor = null;
        lineColor = null;
        fontColor = null;
        fontSize = -1.0F;
        fontStyle = 0;
        fontName = null;
        hasMove = false;
        scaleY = 1.0F;
        scaleX = 1.0F;
        editMode = false;
        rotation = 0.0F;
        selectedIndex = -1;
        cameraMatrix = null;
        hasFilter = false;
        useMatrix = false;
        effectAlpha = -1.0F;
        filterShape = null;
        if (filterImage != null) {
            filterImage = null;
        }
    }

    private void playTransitionSound(int soundIndex, String soundPath, boolean loop) {
        String[] otherSoundPath = presentation.getOtherSoundPath();
        // Indices at or past the built-in list select from the document's own sounds. For example,
        // with 20 built-in names, index 22 reads otherSoundPath[2]. An index past both lists falls
        // back to the last built-in sound.
        if (otherSoundPath != null) {
            String[] builtInSounds = SoundPlayer.soundNames;
            if (soundIndex >= builtInSounds.length) {
                if (otherSoundPath.length > soundIndex - builtInSounds.length) {
                    soundPath = otherSoundPath[soundIndex - builtInSounds.length];
                } else {
                    soundIndex = builtInSounds.length - 1;
                }
            }
        }
        if (mediaPlayer == null) {
            mediaPlayer = new SoundPlayer();
        }
        // Indices 0, 1 and 20 and above need a file path; with none, no sound plays. Indices 2..19
        // use a built-in sound.
        if (soundIndex <= 1 || soundIndex >= 20) {
            if (soundPath == null) {
                return;
            }
            if (!new File(soundPath).exists()) {
                soundPath = presentation.getRealSoundPath(soundPath);
            }
            try {
                SoundPlayer player = mediaPlayer;
                if (player != null) {
                    player.stop();
                }
                mediaPlayer.loadSound(soundPath);
                mediaPlayer.playUrl(getClass().getResource(soundPath));
            } catch (Exception e) {
                // A failed load drops the player, so the next call builds a fresh one.
                mediaPlayer = null;
                return;
            }
        } else {
            SoundPlayer player = mediaPlayer;
            if (player != null) {
                player.stop();
            }
            mediaPlayer.selectSound(soundIndex);
        }
        // Looping is refused when playMode is 1.
        if (loop && playMode != 1) {
            mediaPlayer.run();
        } else {
            mediaPlayer.run();
        }
    }

    private void resetDefaults() {
        stateSaved = false;
        defaultEffectFlags = 0;
        defaultEffectPaint = null;
        defaultEffectLinePaint = null;
        defaultFillColor = null;
        defaultLineColor = null;
        defaultFontColor = null;
        defaultFontSize = -1.0F;
        defaultFontStyle = 0;
        defaultFontName = null;
        defaultDirty = false;
    }

    private boolean playNextPendingStep() {
        int count = stepTotal;
        // Plays the buffered layer at currentLayer, then advances the index. It returns false once
        // all bufferLayers have been played.
        if (count > 0) {
            int step = currentStep;
            if (step < count) {
                loadSlideAnimation(step);
                currentStep++;
                return true;
            }
        }
        return false;
    }

    /** The show's toolbar is up (set by the play activities; taps then toggle it back). */
    public void setPlaying(boolean playing) {
        this.toolbarShown = playing;
    }

    public boolean isPlaying() {
        return toolbarShown;
    }

	/**
	 * Draws frame animIndex. animations[1] holds the count, and the animation indexes start at
	 * animations[2].
	 */
	private GraphicsContext renderFrame(GraphicsContext graphics2d, int[] animations, int animIndex, int shapeIndex, int animType, int paragraphIndex) {
		if (animations != null) {
			editMode = false;
            this.recordEndState = true;
			int animationCount = animations[1];
			this.moveX=0.0D;
			this.moveY=0.0D;
			resetEffects();
			this.moveFrame=this.currentFrame;
			if(graphics2d.getClip()==null)
				GraphicsUtil.clipBounds(graphics2d, this.clipBounds);
			boolean animationEnded = true;
			// Each animation draws a mid-animation frame, draws its final state from its
			// second-last frame on, or clears playing when it has not started yet.
			for (int i = 0; i < animationCount; i++) {
				AnimationInfo info = this.animations.get(animations[i + 2]);
				int startFrame=info.getStartFrame();
				int maxframe = info.getMaxFrame();
				if (animIndex >= startFrame && animIndex < maxframe-1) {
					editMode = true;
                    this.recordEndState = false;
					graphics2d=info.getGraphics(graphics2d, animIndex, this);
                    
				} else if (animIndex >= maxframe-1) {
					editMode = true;
					graphics2d=info.getLastGraphics(graphics2d,this);
				} else {
					this.recordEndState = false;
				}
				// Overwritten on every pass, so only the last animation in the list feeds the
				// ended check below.
				animationEnded = info.isAnimationEnd();
			}
			// Runs when at least one animation exists and either playing stayed true or the last
			// animation ended. delayMap makes each shape, shape part or paragraph settle only
			// once.
			if (animationCount > 0 && (this.recordEndState || animationEnded)) {
				int[] attr = shapeData[shapeIndex];
				if (attr != null) {
					if (animType == 0) {
						if (this.delayMap.get(shapeIndex) == null) {
							// For the whole shape, slots 4, 14 and each paragraph's slot 24 take
							// the value of the slot after them when the slot before them is below
							// 2.
							if (attr[3] < 2) {
								attr[4] = attr[5];
							}
							if (attr[13] < 2) {
								attr[14] = attr[15];
							}
							int length = attr.length;
							// A 50-int row holds 3 paragraph blocks; a 20-int row holds none.
							int count = length > 20 ? (length / 10 - 2) : 0;
							for (int i = 0; i < count; i++) {
								int index = i * 10;
								if (attr[23 + index] < 2) {
									attr[24 + index] = attr[25 + index];
								}
							}
							this.delayMap.put(shapeIndex, Integer.valueOf(shapeIndex));
						}
					} else if (animType ==1) {
						// The type in bits 24 and up keeps these keys apart from the bare
						// shape-index keys used for type 0.
						int key = (animType << 24) + shapeIndex;
						if (this.delayMap.get(key) == null) {
							if (attr[13] < 2) {
								attr[14] = attr[15];
							}
							this.delayMap.put(key, shapeIndex);
						}
					} else if (animType == 2) {
						// The paragraph index sits in bits 16-23, e.g. type 2, shape 5, paragraph
						// 3 gives 0x02030005. Keys stay distinct only while shapeIndex is below
						// 65536 and paragraphIndex below 256.
						int key = (animType << 24) + shapeIndex + (paragraphIndex << 16);
						if (this.delayMap.get(key) == null) {
							int index = paragraphIndex * 10;
							if (attr[23 + index] < 2) {
								attr[24 + index] = attr[25 + index];
							}
							this.delayMap.put(key, shapeIndex);
						}
					}
				}
			}
		}
		// Runs even when animations is null, so the transform is always applied.
		applyTransform(graphics2d);
		return graphics2d;
	}

	/**
	 * Registers this projector as the static current one and as the calling thread's projector
	 * before any view is built.
	 */
	private void initPlayback(Presentation presentation, int playMode, int width, int height) {
		AnimationPathHelper.loadAnimationData();
		this.presentation = presentation;
		this.playMode = playMode;
		this.inLoop = presentation.isShowLoop();
		this.hasPendingSteps = true;
		currentProjector = this;
		Projector.threadProjector.set(this);
		this.drawing = false;

		this.renderer2 = new PlayView(playMode, this);
		this.renderer2.setId(R.id.yozo_pg_play_slidebubble_id);
		// The remarks panel size comes from separate pad and phone dimensions.
		if (!!isTablet()) {
			this.remarksWidth = (int) this.activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_w);
			this.remarksHeight = (int) this.activity.getResources()
					.getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_h);
		} else {
			this.remarksWidth = (int) this.activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_remarks_w);
			this.remarksHeight = (int) this.activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_remarks_h);
		}
		this.animView = new RemarksLayout(this.activity, height, this.remarksWidth);
		this.animView.setId(R.id.yozo_pg_play_remarks_id);
		this.animView.setRemarksScrollListener(new Refreshable() {
			@Override
			public void refresh() {
				PlaybackListener listener = Projector.this.playbackListener;
				if (listener != null) {
					listener.onPause2();
				}
			}
		});

		if (playMode == 0) {
			this.animController = new SlideShowView(this.activity, presentation);
			this.animController.setId(R.id.yozo_pg_play_slideshow_id);

			// Both shared rectangles start as the full width x height area.
			this.clipBounds = new Rectangle(0,0,width,height);
			Rectangle[] array = sharedRects = new Rectangle[2];
			array[0] = new Rectangle(0, 0, this.clipBounds.width, this.clipBounds.height);
			array[1] = new Rectangle(0, 0, this.clipBounds.width, this.clipBounds.height);
			AnimationPlan.placeholder(false);
			this.animController.attachProjector(this, sharedRects[1]);
			this.animController.setBackgroundColor(Color.black.getRGB());
			// Must run before the renderer bounds are read below, because those bounds position
			// the slide view.
			layoutSlide(width, height, true);
			this.animController.offsetLabels(this.renderer2.getBounds());
			Rectangle bounds3 = this.renderer2.getBounds();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds3.width, bounds3.height);
			params.leftMargin = bounds3.x;
			params.topMargin = bounds3.y;
			this.animController.addView(this.renderer2, params);
			// -1 is MATCH_PARENT, so the ink view fills the slideshow view.
			params = new RelativeLayout.LayoutParams(-1, -1);
			this.inkView = new SlideInkView(getActivity(), getOffsetX(), getOffsetY(), getPlayIndex(), getFrameCount());
			this.inkView.setId(R.id.yozo_pg_play_trackview_id);
			this.animController.addView(this.inkView, params);
			params = new RelativeLayout.LayoutParams(this.remarksWidth, -1);
			// Rule 1 is RIGHT_OF: the remarks panel sits right of the ink view and starts hidden.
			params.addRule(1, this.inkView.getId());
			this.animController.addView(this.animView, params);
			this.animView.setVisibility(View.GONE);
			this.pauseAutoAdvance = presentation.isManualShow();
			this.slideIndices = presentation.getShowOrder();
			this.animationPaused = presentation.getListType() == 2;
			this.effectManager = new PlayGestureListener(this, this.inkView);
			// A second gesture listener is attached to the slideshow view; the instance is not
			// kept.
			new PlayGestureListener(this, this.animController);

		} else {
			// Outside playMode 0 no views are built here, so bitmapHolder stays null and null is
			// what is passed to the ink kit below.
			this.drawing = false;
			this.effectManager = SharedPlayController.getInstance(this);
		}
		PGRenderUtils.setBusy(true);

		this.viewTransform = new Point2D.Float(0.0F, 0.0F);
		// The buffers must exist before the currentImage sizes are read.
		ensureBuffers();

		this.contentWidth = this.currentImage.getWidth();
		this.contentHeight = this.currentImage.getHeight();
        MainApp.getInstance().getIsfKit().attachTo(this.inkView);
	}

	/**
	 * Draws the final state of animations 0 through lastAnimation inclusive, so lastAnimation must
	 * be below animations[1].
	 */
	private GraphicsContext renderLastGraphics(GraphicsContext graphics2d, int[] animations, int animIndex, int lastAnimation) {
		if (animations != null) {
			this.moveX=0.0D;
			this.moveY=0.0D;
			resetEffects();
			if(graphics2d.getClip()==null)
				GraphicsUtil.clipBounds(graphics2d, this.clipBounds);
			this.moveFrame=this.currentFrame;
			for (int i = 0; i <= lastAnimation; i++) {
				graphics2d = this.animations.get(animations[i + 2]).getLastGraphics(graphics2d,this);
			}
		}
		applyTransform(graphics2d);
		return graphics2d;
	}

	/**
	 * Writes each paragraph's absolute position into slots 28 and 29 of its block and caches a
	 * padded, possibly rotated rectangle in paragraphBounds. shapeAttributes[shapeIndex][2] must
	 * already be set.
	 */
	private void computeParagraphBounds(ShapeObject shape, int[] attr, int shapeIndex) {
		Rectangle absoluteBounds;
		Rectangle rotatedBounds;
		Rectangle2D shapeBounds = shape.getTextSize();
		TextObject textObject = (TextObject) shape.getDataByPointer();
		if (textObject != null) {
			SharedAttrLib docAttr = shape.getShareAttLib();
			int row = shape.getTextAttRow();
			int attrIndex = shape.getTextAttLib();
			double offsetX = shapeBounds.getX() + TextUnitUtil.toPixels(TextAttrUtil.getLeftMargin(docAttr, row, attrIndex));
			double offsetY = shapeBounds.getY() + TextUnitUtil.toPixels(TextAttrUtil.getTopMargin(docAttr, row, attrIndex));
			SimpleRootView root = textObject.getView();
			LayoutView paragraphView = TextAnimUtilities.getParagraphView(textObject.getView(), 0);
			int direction = textObject.getDirection();
			// Rotate only when the shape has a non-zero angle and its text is flagged as rotated.
			boolean needRotation = this.timeStamps[(shapeIndex * 4) + 1] != 0.0D
					&& this.shapeAttributes[shapeIndex][2] == 1;
			int paragraphIndex = 0;
			AffineTransform preparedTransform = null;
			while (paragraphView != null) {
				int paraOffset = paragraphIndex * 10;
				attr[paraOffset + 28] = (int) (paragraphView.getX() + offsetX);
				attr[paraOffset + 29] = (int) (paragraphView.getY() + offsetY);
				// 721 is the same initial value prepareAnimations writes to slots 4, 5, 14 and 15.
				attr[paraOffset + 25] = 721;
				attr[paraOffset + 24] = 721;
				if (this.shapeBounds == null) {
					this.shapeBounds = new Hashtable<>();
				}
				// The shape index is offset by one, so keys for shape 0 start at 65536; e.g. shape
				// 0, paragraph 2 gives 65538.
				int key = ((shapeIndex + 1) << 16) + paragraphIndex;
				// Bounds are computed once per key and reused afterwards.
				if (this.shapeBounds.get(key) == null) {
					absoluteBounds = TextAnimUtilities.getParagraphLocation(shape, root, paragraphIndex).getBounds();
					if (absoluteBounds != null) {
						// With direction 0 the paragraph's own x is added; otherwise only the
						// block x is used.
						if (direction == 0) {
							absoluteBounds.setFrame(
									this.scaleX2 * (absoluteBounds.x + attr[paraOffset + 28]),
									this.scaleY2 * (absoluteBounds.y + attr[paraOffset + 29]),
									this.scaleX2 * absoluteBounds.width, this.scaleY2 * absoluteBounds.height);
						} else {
							absoluteBounds.setFrame(
									this.scaleX2 * attr[paraOffset + 28],
									this.scaleY2 * (absoluteBounds.y + attr[paraOffset + 29]),
									this.scaleX2 * absoluteBounds.width, this.scaleY2 * absoluteBounds.height);
						}
						if (absoluteBounds != null) {
							// Grows the box by 8% of its width and 5% of its height, centred:
							// 100x40 at (10,20) becomes 108x42 at (6,19).
							double widthPaddingg = absoluteBounds.width * 0.08D;
							double heightPadding = absoluteBounds.height * 0.05D;
							absoluteBounds.setFrame(absoluteBounds.getX() - (widthPaddingg / 2.0D), absoluteBounds.getY() - (heightPadding / 2.0D), absoluteBounds.getWidth() + widthPaddingg, absoluteBounds.getHeight() + heightPadding);
						}
						if (needRotation) {
							// The rotation transform is built once per call and reused for every
							// paragraph.
							if (preparedTransform == null) {
								preparedTransform = AffineTransform.getRotateInstance(this.timeStamps[(shapeIndex * 4)
										+ 1], this.timeStamps[(shapeIndex * 4) + 2],
										this.timeStamps[(shapeIndex * 4) + 3]);
							}
							rotatedBounds = preparedTransform.createTransformedShape(absoluteBounds)
									.getBounds();
						} else {
							rotatedBounds = absoluteBounds;
						}
						this.shapeBounds.put(key, rotatedBounds);
					}
				}
				if (this.alphaMap[shapeIndex] != null) {
					// Each paragraph owns three floats; the middle one is set to -1 here.
					this.alphaMap[shapeIndex][(paragraphIndex * 3) + 1] = -1.0F;
				}
				paragraphIndex++;
				paragraphView = paragraphView.getNextView();
			}
		}
	}

	/**
	 * 创建图形对象
	 */
	public static GraphicsContext createGraphics(GraphicsContext oldContext, Context context,
			Canvas canvas) {
		// The old context is disposed first, so callers must not reuse the reference they passed
		// in.
		if (oldContext != null) {
			oldContext.dispose();
		}

		return GraphicsContext.createGraphics(context, canvas);
	}

	/**
	 * Builds shapeData, alphaMap and the cell tables; does nothing when the slide has no
	 * animations. frameIndex2 and cellCount end as the largest width and height of shapes with
	 * slot 5 set, never below 1.
	 */
	private void prepareAnimations() {
		if (!this.hasAnimations) {
			return;
		}
		this.frameIndex2 = 1;
		this.cellCount = 1;
		Vector animInfos = this.animationModel.getAnimInfos();
		int[] shapeIds = this.animationModel.getShapeIds();
		int shapeIdCount = shapeIds == null ? 0 : shapeIds.length;
		Hashtable prepared = new Hashtable();
		for (int i = 0; i < shapeIdCount; i++) {
			AnimationInfo info = (AnimationInfo) animInfos.get(i);
			info.setCanPlay(false);
			// -1 means the id has no shape on this slide, so the entry is skipped.
			int index = mapIndex(shapeIds[i]);
			if (index != -1) {
				// Odd placeholder types animate as a single object, so the paragraph split is
				// dropped.
				if ((PGRenderUtils.isOddPlaceholderType(this.shapes[index].getPlaceHolderType()))
						&& (info.getComplexTextStyle() != 0)) {
					info.setComplexTextStyle(0);
					info.setParagraphIndex(-1);
				}
				this.shapeAttributes[index][11] = 1;
				if (this.shapeAttributes[index][5] == 1) {
					Rectangle bounds = this.objectBounds.get(index);
					this.frameIndex2 = (int) Math.max(bounds.getWidth(), this.frameIndex2);
					this.cellCount = (int) Math.max(bounds.getHeight(), this.cellCount);
				}
				int effectType = info.getEffectType();
				// A row is built only the first time a shape is met; later animations on the same
				// shape keep it.
				if (this.shapeData[index] == null) {
					SharedAttrLib attr = this.shapes[index].getShareAttLib();
					int attrRow = this.shapes[index].getFillAttRow();
					this.shapeAttributes[index][1] = (FillPaintKit.isFillOn(attr, attrRow, this.shapes[index].getFillAttLib())
							|| FillPaintKit.isFillOn(attr, attrRow, this.shapes[index].getPaintFillLib()) ? 1 : -1);
					this.shapeAttributes[index][3] = (FillPaintKit.isFillOn(attr, attrRow, this.shapes[index].getLineOtherLib())
							? 1
							: -1);
					// A -1 in slot 15 gives a plain 20-int row. Otherwise each paragraph adds 10
					// ints and 3 floats, e.g. 3 paragraphs give 50 ints and 9 floats.
					if (this.shapeAttributes[index][15] == -1) {
						this.shapeData[index] = new int[20];
						Arrays.fill(this.shapeData[index], -1);
					} else {
						int count = TextAnimUtilities.getParaCount(this.shapes[index]);
						this.shapeData[index] = new int[(count * 10) + 20];
						this.alphaMap[index] = new float[count * 3];
						Arrays.fill(this.shapeData[index], -1);
						this.shapeAttributes[index][2] = (TextAttrUtil.isTextRotated(attr, this.shapes[index].getTextAttRow(),
								this.shapes[index].getTextAttLib()) ? 1 : 0);
						if (prepared.get(index) == null) {
							// Relies on slot 2 being set just above.
							computeParagraphBounds(this.shapes[index], this.shapeData[index], index);
							prepared.put(index, index);
						}
					}
					this.shapeData[index][5] = this.shapeData[index][4] = this.shapeData[index][14] = this.shapeData[index][15] = 721;
				} else if ((this.animatedIndexMap != null) && (this.animatedIndexMap.get(index) != null)) {
					info.setCanPlay(true);
				}
				// Picks the block start: 0 for the whole shape, 10 for object type 1, 20+p*10 for
				// paragraph p.
				int animationObjType = info.getAnimationObjType();
				int paraIndex = 0;
				if (animationObjType == 1) {
					paraIndex = 10;
				} else if (animationObjType == 2) {
					paraIndex = 20 + (info.getParagraphIndex() * 10);
				}
				// The first animation to reach an unset block decides its marker, and once
				// whole-shape slot 0 is set no further block is marked. The length check skips
				// paragraph indexes beyond the shape's paragraph count.
				if ((paraIndex < this.shapeData[index].length) && (this.shapeData[index][paraIndex] == -1)
						&& (this.shapeData[index][0] == -1)) {
					// A whole-shape animation that does not play the shape itself marks every
					// still-unset paragraph block instead and leaves slot 0 at -1.
					if ((paraIndex == 0) && (!info.getPlayShape())) {
						int count = (this.shapeData[index].length - 20) / 10;
						int value = effectType == 0 ? 65280 : 61440;
						for (int i1 = 0; i1 < count; i1++) {
							int blockSlot = i1 * 10 + 20;
							if (this.shapeData[index][blockSlot] == -1) {
								this.shapeData[index][blockSlot] = value;
							}
						}
					} else {
						this.shapeData[index][paraIndex] = (effectType == 0 ? 65280 : 61440);
					}
				}
			}
		}
		// Slot 0 of each cell row is a shape id; the loop below reads length-1 animations for the
		// cell through getCellInfo.
		int[][] cellIds = this.animationModel.getCellIds();
		if (cellIds != null) {
			int uniqueCellCount = cellIds.length;
			this.backupShapes = new SolidObject[uniqueCellCount];
			this.delayCache = new Hashtable();
			// Two ints per cell; only the even slot, the cell's count, is filled here.
			this.frameTimes = new int[uniqueCellCount * 2];
			for (int i = 0; i < uniqueCellCount; i++) {
				this.backupShapes[i] = getShapeById(cellIds[i][0]);
				this.frameTimes[(i * 2)] = this.animationModel.getCellCount(i);
				int index = mapIndex(cellIds[i][0]);
				if (index != -1) {
					this.shapeAttributes[mapIndex(cellIds[i][0])][1] = 1;
					// Maps the shape index to its cell index.
					this.delayCache.put(index, i);
				}
				for (int j = 0; j < cellIds[i].length - 1; j++) {
					AnimationInfo info = this.animationModel.getCellInfo(i, j);
					int animationShapeIndex = mapIndex(info.getSpringObject());
					if (animationShapeIndex != -1) {
						this.shapeAttributes[animationShapeIndex][10] = 1;
						this.shapeAttributes[animationShapeIndex][11] = 1;
						if (this.shapeAttributes[animationShapeIndex][5] == 1) {
							Rectangle bounds = this.objectBounds.get(animationShapeIndex);
							this.frameIndex2 = (int) Math.max(bounds.getWidth(), this.frameIndex2);
							this.cellCount = (int) Math.max(bounds.getHeight(), this.cellCount);
						}
						// A type 0 effect turns a zero in slot 4 into Integer.MAX_VALUE.
						if ((info.getEffectType() == 0) && (this.shapeAttributes[animationShapeIndex][4] == 0)) {
							this.shapeAttributes[animationShapeIndex][4] = Integer.MAX_VALUE;
						}
						int effectType = info.getEffectType();
						if (this.shapeData[animationShapeIndex] == null) {
							SharedAttrLib docAttr = this.shapes[animationShapeIndex].getShareAttLib();
							int row = this.shapes[animationShapeIndex].getFillAttRow();
							this.shapeAttributes[animationShapeIndex][1] = (FillPaintKit.isFillOn(docAttr, row,
									this.shapes[animationShapeIndex].getFillAttLib()) ? 1 : -1);
							this.shapeAttributes[animationShapeIndex][3] = (FillPaintKit.isFillOn(docAttr, row,
									this.shapes[animationShapeIndex].getLineOtherLib()) ? 1 : -1);
							if (this.shapeAttributes[animationShapeIndex][15] == -1) {
								if ((this.animatedIndexMap != null)
										&& (this.animatedIndexMap.get(animationShapeIndex) != null)) {
									info.setCanPlay(true);
								}
								this.shapeData[animationShapeIndex] = new int[20];
								Arrays.fill(this.shapeData[animationShapeIndex], -1);
							} else {
								int count = TextAnimUtilities.getParaCount(this.shapes[animationShapeIndex]);
								this.shapeData[animationShapeIndex] = new int[(count * 10) + 20];
								Arrays.fill(this.shapeData[animationShapeIndex], -1);
								this.shapeAttributes[animationShapeIndex][2] = (TextAttrUtil.isTextRotated(
										this.shapes[animationShapeIndex].getShareAttLib(),
										this.shapes[animationShapeIndex].getTextAttRow(),
										this.shapes[animationShapeIndex].getTextAttLib()) ? 1 : 0);
								if (prepared.get(animationShapeIndex) == null) {
									computeParagraphBounds(this.shapes[animationShapeIndex],
											this.shapeData[animationShapeIndex], animationShapeIndex);
									prepared.put(animationShapeIndex, animationShapeIndex);
								}
							}
							this.shapeData[animationShapeIndex][5] = this.shapeData[animationShapeIndex][4] = this.shapeData[animationShapeIndex][14] = this.shapeData[animationShapeIndex][15] = 721;
						}
						int animationObjType = info.getAnimationObjType();
						int index2 = 0;
						if (animationObjType == 1) {
							index2 = 10;
						} else if (animationObjType == 2) {
							index2 = 20 + (info.getParagraphIndex() * 10);
						}
						if ((index2 < this.shapeData[animationShapeIndex].length)
								&& (this.shapeData[animationShapeIndex][index2] == -1)
								&& (this.shapeData[animationShapeIndex][0] == -1)) {
							if ((index2 == 0) && (!info.getPlayShape())) {
								int count = (this.shapeData[animationShapeIndex].length - 20) / 10;
								int value = effectType == 0 ? 65280 : 61440;
								for (int i1 = 0; i1 < count; i1++) {
									int blockSlot = i1 * 10 + 20;
									if (this.shapeData[animationShapeIndex][blockSlot] == -1) {
										this.shapeData[animationShapeIndex][blockSlot] = value;
									}
								}
							} else {
								this.shapeData[animationShapeIndex][index2] = (effectType == 0 ? 65280 : 61440);
							}
						}
					}
				}
			}
		}
		if (this.animatedIndices != null) {
			this.animationModel.addEntries(this.animatedIndices);
		}
	}

    /**
     * Snapshots the three per-shape arrays under the given index. Each row is copied, so later
     * changes to the live arrays leave the snapshot intact, and null rows stay null. shapeData,
     * shapeAttributes and alphaMap must be non-null here. Saving the same index again replaces the
     * earlier snapshot.
     */
    private void saveFrame(int index) {
        // The three tables are created together, which restoreFrame relies on when it checks only
        // pageMasks.
        if (pageMasks == null) {
            pageMasks = new Hashtable<>();
        }
        if (maskCache == null) {
            maskCache = new Hashtable<>();
        }
        if (matrixCache == null) {
            matrixCache = new Hashtable<>();
        }
        int[][] shapeDataCopy = new int[shapeData.length][];
        int[][] shapeAttributesCopy = new int[shapeAttributes.length][];
        float[][] alphaMapCopy = new float[alphaMap.length][];
        // deep-copy each row
        for (int i = 0; i < shapeData.length; i++) {
            if (shapeData[i] == null) {
                continue;
            }
            shapeDataCopy[i] = new int[shapeData[i].length];
            System.arraycopy(shapeData[i], 0, shapeDataCopy[i], 0, shapeData[i].length);
        }
        // deep-copy each row
        for (int i = 0; i < shapeAttributes.length; i++) {
            if (shapeAttributes[i] == null) {
                continue;
            }
            shapeAttributesCopy[i] = new int[shapeAttributes[i].length];
            System.arraycopy(shapeAttributes[i], 0, shapeAttributesCopy[i], 0, shapeAttributes[i].length);
        }
        // deep-copy each row
        for (int i = 0; i < alphaMap.length; i++) {
            if (alphaMap[i] == null) {
                continue;
            }
            alphaMapCopy[i] = new float[alphaMap[i].length];
            System.arraycopy(alphaMap[i], 0, alphaMapCopy[i], 0, alphaMap[i].length);
        }
        pageMasks.put(index, shapeDataCopy);
        maskCache.put(index, shapeAttributesCopy);
        matrixCache.put(index, alphaMapCopy);
    }

    /**
     * Tears down playback. It first detaches from the presentation view and clears both the static
     * and the thread-local current projector. frameCache and sharedRects are static, so releasing
     * any instance clears them for every instance. Afterwards nearly every field is null, and
     * saveFrame would throw on the null arrays.
     */
    private void release() {
        if (presentation != null) {
            PresentationView view = presentation.getPresentationView();
            if (view != null) {
                view.setProjector(null);
                view.setPj(null);
            }
        }
        currentProjector = null;
        // This removes the value for the calling thread only; other threads keep theirs.
        threadProjector.remove();
        if (mediaPlayer != null) {
            // Mode 1 closes the player and every other mode cleans it up. Both paths then reset it
            // and drop the reference.
            if (playMode == 1) {
                mediaPlayer.close();
            } else {
                mediaPlayer.cleanup();
            }
            mediaPlayer.reset();
            mediaPlayer = null;
        }
        labels = null;
        clearAnimationCache();
        if (animController != null) {
            // This runs while animController and presentation are still set, since both are
            // cleared just after.
            canTransition(true, true, false);
            animController.release();
            animController = null;
        }
        presentation = null;
        if (renderer2 != null) {
            renderer2.release();
            renderer2 = null;
        }
        if (effectManager != null) {
            effectManager.onClick();
            effectManager = null;
        }
        renderer = null;
        if (objectBounds != null) {
            objectBounds.clear();
            objectBounds = null;
        }
        if (shapeBounds != null) {
            shapeBounds.clear();
            shapeBounds = null;
        }
        if (drawCanvas != null) {
            drawCanvas.disposeView();
            drawCanvas.dispose();
            drawCanvas = null;
        }
        if (canvasHolder != null) {
            canvasHolder.disposeView();
            canvasHolder.dispose();
            canvasHolder = null;
        }
        if (graphics != null) {
            graphics.dispose();
            graphics = null;
        }
        if (backBuffer != null) {
            backBuffer.flush();
            backBuffer = null;
        }
        if (bitmapBuffer != null) {
            bitmapBuffer.flush();
            bitmapBuffer = null;
        }
        if (currentImage != null) {
            currentImage.flush();
            currentImage = null;
        }
        if (bitmap2 != null) {
            bitmap2.flush();
            bitmap2 = null;
        }
        if (objectBounds != null) {
            objectBounds.clear();
            objectBounds = null;
        }
        if (shapeBounds != null) {
            shapeBounds.clear();
            shapeBounds = null;
        }
        timeStamps = null;
        if (animationModel != null) {
            animationModel.reset();
        }
        if (activePlayers != null) {
            activePlayers.clear();
            activePlayers = null;
        }
        if (stepHistory != null) {
            stepHistory.clear();
            stepHistory = null;
        }
        if (indexMap != null) {
            indexMap.clear();
            indexMap = null;
        }
        if (pointMap != null) {
            pointMap.clear();
            pointMap = null;
        }
        if (animatedIndices != null) {
            animatedIndices.clear();
            animatedIndices = null;
        }
        if (animatedIndexMap != null) {
            animatedIndexMap.clear();
            animatedIndexMap = null;
        }
        if (animEntries != null) {
            animEntries.clear();
            animEntries = null;
        }
        stepFlags = null;
        if (pageMasks != null) {
            pageMasks.clear();
            pageMasks = null;
        }
        if (maskCache != null) {
            maskCache.clear();
            maskCache = null;
        }
        if (matrixCache != null) {
            matrixCache.clear();
            matrixCache = null;
        }
        entryPoints = null;
        animationPoints = null;
        floatAnimParams = null;
        headerFooterValues = null;
        masterParent = null;
        activeIndexes = null;
        if (drawOrderMap != null) {
            drawOrderMap.clear();
            drawOrderMap = null;
        }
        dirtyRect = null;
        dirtyRect2 = null;
        backBuffer2 = null;
        baseTransform = null;
        if (tempEdits != null) {
            tempEdits.clear();
            tempEdits = null;
        }
        if (textObjects != null) {
            textObjects.clear();
            textObjects = null;
        }
        if (documents != null) {
            documents.clear();
            documents = null;
        }
        if (delayCache != null) {
            delayCache.clear();
            delayCache = null;
        }
        wordRanges = null;
        textRanges = null;
        stepMatrix = null;
        animations = null;
        slideIndices = null;
        fillColor = null;
        lineColor = null;
        fontColor = null;
        fontName = null;
        clip = null;
        textClip = null;
        defaultFillColor = null;
        defaultLineColor = null;
        defaultFontColor = null;
        defaultFontName = null;
        defaultEffectPaint = null;
        defaultEffectLinePaint = null;
        bounds = null;
        renderer = null;
        currentSlide = null;
        background2 = null;
        shapes = null;
        clipBounds = null;
        viewTransform = null;
        backupShapes = null;
        layers = null;
        shapeAttributes = null;
        shapeData = null;
        sharedRects = null;
        if (actionTable != null) {
            actionTable.clear();
            actionTable = null;
        }
        if (frameCache != null) {
            frameCache.clear();
            frameCache = null;
        }
        if (frameMap != null) {
            frameMap.clear();
            frameMap = null;
        }
        if (durationMap != null) {
            durationMap.clear();
            durationMap = null;
        }
        if (delayMap != null) {
            delayMap.clear();
            delayMap = null;
        }
        bitmapCache = null;
        glowPaint = null;
        TextAnimUtilities.setObjPaintProxy(null);
        AnimationPathHelper.clearCache();
        clearPlayers();
        // Cancelling stops pending animator updates before the reference is dropped.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void prepareTransition() {
        currentSlide.getTransitionSpeed();
        if (currentSlide.getTransitionTime() > 0) {
            currentSlide.getTransitionTime();
        }
    }

    // Steps back one frame and restores the shape state saved for it
    private void restoreFrame() {
        // The index is lowered before any lookup, so the attribute and alpha snapshots read are
        // the ones stored under the new, lower index. Stepping back from 3 reads index 2 from
        // those tables.
        int frameId = currentStep - 1;
        currentStep = frameId;
        if (hasSelection) {
            // Only pageMasks is checked, while maskCache and matrixCache are read without a check.
            // This holds because saveFrame always creates all three tables together.
            if (pageMasks != null) {
                int[][] prevShapeData = pageMasks.get(frameId - 1);
                int[][] prevShapeAttrs = maskCache.get(currentStep);
                float[][] prevAlphaMap = matrixCache.get(currentStep);
                if (prevShapeData != null) {
                    // The stored snapshot is copied again rather than assigned. Later edits to the
                    // live arrays then cannot alter it, and the same frame can be restored more
                    // than once.
                    int[][] shapeDataCopy = new int[prevShapeData.length][];
                    for (int i = 0; i < prevShapeData.length; ++i) {
                        if (prevShapeData[i] == null) {
                            continue;
                        }
                        shapeDataCopy[i] = new int[prevShapeData[i].length];
                        System.arraycopy(prevShapeData[i], 0, shapeDataCopy[i], 0, prevShapeData[i].length);
                    }
                    // A snapshot with a different row count is ignored and the live array is kept,
                    // so a restore never changes an array's length.
                    shapeData = (shapeData.length == prevShapeData.length) ? shapeDataCopy : shapeData;
                }
                if (prevShapeAttrs != null) {
                    int[][] shapeAttributesCopy = new int[prevShapeAttrs.length][];
                    for (int i = 0; i < prevShapeAttrs.length; ++i) {
                        if (prevShapeAttrs[i] == null) {
                            continue;
                        }
                        shapeAttributesCopy[i] = new int[prevShapeAttrs[i].length];
                        System.arraycopy(prevShapeAttrs[i], 0, shapeAttributesCopy[i], 0, prevShapeAttrs[i].length);
                    }
                    shapeAttributes = (shapeAttributes.length == prevShapeAttrs.length) ? shapeAttributesCopy : shapeAttributes;
                }
                if (prevAlphaMap != null) {
                    float[][] alphaMapCopy = new float[prevAlphaMap.length][];
                    for (int i = 0; i < prevAlphaMap.length; ++i) {
                        if (prevAlphaMap[i] == null) {
                            continue;
                        }
                        alphaMapCopy[i] = new float[prevAlphaMap[i].length];
                        System.arraycopy(prevAlphaMap[i], 0, alphaMapCopy[i], 0, prevAlphaMap[i].length);
                    }
                    alphaMap = (alphaMap.length == prevAlphaMap.length) ? alphaMapCopy : alphaMap;
                }
                // Only shape data and attributes are pushed back to the model; the alpha map is
                // restored on this object alone.
                animationModel.setAnimData(shapeData);
                animationModel.setShapeAttrs(shapeAttributes);
            }
        }
        // The map is emptied, not dropped, before the restored frame is repainted.
        if (drawOrderMap != null) {
            drawOrderMap.clear();
        }
        paintSlide(true);
    }

    /**
     * Draws a media bitmap over the media shape's view bounds. It then always passes the cast
     * bitmap to setFrameBitmap, even when nothing was drawn.
     */
    private void drawMedia(PGMedia media, Canvas canvas, Bitmap bitmap) {
        SolidObject solidObject2 = (SolidObject) media.getSolidObject();
        float totalAngle = solidObject2.getTotalAngle();
        Rectangle rectangle = solidObject2.getOriViewShape(scaleX2, scaleY2, new Point2D.Float(0.0F, 0.0F)).getBounds();
        // Grows the bounds by 2 px on each side, so (10, 10, 100, 50) becomes (8, 8, 104, 54).
        rectangle.setBounds(rectangle.x - 2, rectangle.y - 2, rectangle.width + 4, rectangle.height + 4);
        Rectangle rectangle2 = new Rectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        // The angle is in degrees and is converted to radians. The rectangle is rotated about its
        // centre and its bounding box taken, so a 90-degree turn of 104x54 gives 54x104 around the
        // same centre.
        if (totalAngle != 0) {
            rectangle2 = AffineTransform.getRotateInstance(totalAngle * Math.PI / 180.0, rectangle.getCenterX(),
                    rectangle.getCenterY()).createTransformedShape(rectangle2).getBounds();
        }
        int rectLeft = rectangle2.x;
        int rectTop = rectangle2.y;
        // Saving and restoring leaves the canvas state as the caller had it.
        canvas.save();
        // While animView is shown, the bitmap is scaled into the rotated bounds with filtering.
        // Otherwise it is drawn at its own size at their top-left corner. A null or recycled
        // bitmap is skipped in both cases.
        if (animView.isShown() && bitmap != null && !bitmap.isRecycled()) {
            bitmapPaint.setAntiAlias(false);
            bitmapPaint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(rectLeft, rectTop, rectLeft + rectangle2.width, rectTop + rectangle2.height), bitmapPaint);
        } else if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, rectLeft, rectTop, null);
        }
        canvas.restore();
        setFrameBitmap(inkView.getCastBitmap(), true);
    }

    /*与当前主控幻灯片不一致，关闭所有动画播放效果*/
    private void quitIfMasterChanged() {
        // Returns without any check when no presentation view is set.
        if (presentationView == null) {
            return;
        }
        // While lastIndex keeps its initial -1, any non-negative master index ends playback.
        if (lastIndex != presentation.getCurMainMasterIndex()) {
            quit();
        }
    }

    /**
     * With repaintAll false and a dirtyRect set, incremental mode skips shapes lying wholly
     * outside dirtyRect.
     */
    private void paintSlide(boolean repaintAll) {
        // Re-entry guard: nothing is painted while drawing is set.
        if (drawing) {
            return;
        }
        int length = shapes.length;
        // All three canvases get night mode 0 before any painting.
        Utils.setNightModeCanvas(activity, this.drawCanvas.getCanvas(), 0);
        Utils.setNightModeCanvas(activity, canvasHolder.getCanvas(), 0);
        Utils.setNightModeCanvas(activity, graphics.getCanvas(), 0);
        boolean incremental = this.animationsEnabled;
        // Cleared once the painted images use too much of the image memory budget.
        int withinMemory = 1;
        // Full mode repaints the background and every shape into drawCanvas, then returns. The
        // incremental path below paints into both graphics and drawCanvas.
        if (!incremental) {
            RenderingHints renderingHints = canvasHolder.getRenderingHints();
            canvasHolder.setRenderingHint(RenderingHints.HINT_KEY, RenderingHints.HINT_VALUE);
            clearCanvas(canvasHolder.getCanvas());
            int scaledFill;
            // Non-Color paints are laid over white first. A background fill type of 1 selects the
            // scaled fill below.
            if (!(renderer instanceof Color)) {
                BasicSlide slide = currentSlide;
                scaledFill = slide != null && slide.getBackgroundFillType() == 1 ? 1 : 0;
                canvasHolder.setPaint(Color.white);
                canvasHolder.fillRect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
            } else {
                scaledFill = 0;
            }
            canvasHolder.setPaint(renderer);
            double factor;
            // The zero check keeps the division and the reciprocal scale defined. Fill sizes are
            // in slide units plus 1 to cover truncation: 800 px wide at scaleX 2 fills 401 units.
            // Scaling by the reciprocal afterwards undoes the scale.
            if (scaledFill != 0 && (factor = this.scaleX2) != 0.0) {
                canvasHolder.scale(factor, scaleY2);
                canvasHolder.fillRect(0, 0, (int) ((int) getScaledWidth() / this.scaleX2) + 1, (int) ((int) getScaledHeight() / scaleY2) + 1);
                GraphicsUtil.clipRect(canvasHolder, 0, 0, (int) ((int) getScaledWidth() / this.scaleX2) + 1, (int) ((int) getScaledHeight() / scaleY2) + 1);
                canvasHolder.scale(1.0 / this.scaleX2, 1.0 / scaleY2);
            } else {
                GraphicsUtil.clipRect(canvasHolder, 0, 0, (int) getScaledWidth(), (int) getScaledHeight());
                canvasHolder.clearRect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
                canvasHolder.fillRect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
            }
            int usedMemory = 0;
            for (int index = 0; index < length; index++) {
                Object clipState = GraphicsUtil.save(canvasHolder);
                // Cache keys combine the object id with a layer code.
                int cacheKey = shapes[index].getObjectID() + 10 << 20 | 0x2400;
                // Without a cached bitmap under this key, the proxy is cleared so the shape paints
                // itself. It is set back to this after painting.
                if (!bitmapCache.containsKey(cacheKey)) {
                    shapes[index].setObjPaintProxy(null);
                }
                if (shapes[index].getObjectType() == 0) {
                    if (withinMemory != 0) {
                        int memoryBefore = ImageLib.getInstance().getUseMemory();
                        shapes[index].paint(canvasHolder, this.scaleX2, scaleY2, viewTransform, false, false, -1, 0);
                        int memoryAfter = ImageLib.getInstance().getUseMemory();
                        // A drop in library memory means images were released, so the count
                        // restarts at the new total instead of going below zero. Growth adds only
                        // the delta.
                        if (memoryAfter < memoryBefore) {
                            usedMemory = memoryAfter;
                        } else {
                            usedMemory += memoryAfter - memoryBefore;
                        }
                        // With a threshold of 100, type-0 painting stops once the running total
                        // passes 80. Later type-0 shapes in this pass are skipped but still get
                        // the proxy set below.
                        if (usedMemory > ImageLib.getInstance().getMemroyShold() * 0.8) {
                            withinMemory = 0;
                        }
                    }
                } else {
                    shapes[index].paint(canvasHolder, this.scaleX2, scaleY2, viewTransform, false, false, -1, 0);
                }
                shapes[index].setObjPaintProxy(this);
                GraphicsUtil.restore(canvasHolder, clipState);
            }
            canvasHolder.setRenderingHints(renderingHints);
            return;
        }
        RenderingHints renderingHints = this.drawCanvas.getRenderingHints();
        RenderingHints canvasRenderingHints = canvasHolder.getRenderingHints();
        GraphicsContext graphics = this.drawCanvas;
        RenderingHints.Key hintKey = RenderingHints.HINT_KEY;
        Object hintValue = RenderingHints.HINT_VALUE;
        graphics.setRenderingHint(hintKey, hintValue);
        canvasHolder.setRenderingHint(hintKey, hintValue);
        if (!repaintAll && dirtyRect != null) {
            // Objects outside the dirty area are marked as already drawn.
            Rectangle rectangle = new Rectangle();
            for (int index = 0; index < length; index++) {
                // drawOrderMap must already exist here, since it is created only further down.
                // objectBounds needs an entry for every index not yet in the map, and bounds are
                // shifted by attributes 6 and 7 before the test.
                if (drawOrderMap.get(index) == null) {
                    Rectangle objectRect = objectBounds.get(index);
                    int x = objectRect.x;
                    int[][] attributes = shapeAttributes;
                    rectangle.setBounds(x + attributes[index][6], objectRect.y + attributes[index][7], objectRect.width, objectRect.height);
                    Rectangle dirtyArea = dirtyRect;
                    if (dirtyArea != null && !dirtyArea.intersects(rectangle)) {
                        drawOrderMap.put(index, index);
                    }
                }
            }
        }
        // Both clips are saved here and restored at the end. In between they are narrowed to
        // dirtyRect, or to clipBounds when there is none.
        Object graphicsState = GraphicsUtil.save(this.drawCanvas);
        Object canvasState = GraphicsUtil.save(canvasHolder);
        Rectangle rectangle = dirtyRect;
        GraphicsContext target;
        Rectangle clip;
        if (rectangle != null) {
            GraphicsUtil.setClip(this.drawCanvas, rectangle);
            target = canvasHolder;
            clip = dirtyRect;
        } else {
            GraphicsUtil.setClip(this.drawCanvas, clipBounds);
            target = canvasHolder;
            clip = clipBounds;
        }
        GraphicsUtil.setClip(target, clip);
        com.android.java.awt.Paint paint = renderer;
        int scaledFill;
        if (!(paint instanceof Color)) {
            // Texture fills get the slide bounds and no white underlay.
            if (!(paint instanceof emo.dialog.texture.TextureGradientPaint)) {
                BasicSlide slide = currentSlide;
                scaledFill = slide != null && slide.getBackgroundFillType() == 1 ? 1 : 0;
                this.drawCanvas.setColor(Color.white);
                this.drawCanvas.fillRect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
            } else {
                emo.dialog.texture.TextureGradientPaint texture = (emo.dialog.texture.TextureGradientPaint) paint;
                texture.setBounds(bounds);
                renderer = texture;
                scaledFill = 0;
            }
        } else {
            scaledFill = 0;
        }
        this.drawCanvas.setPaint(renderer);
        double factor;
        if (scaledFill != 0 && (factor = this.scaleX2) != 0.0) {
            this.drawCanvas.scale(factor, scaleY2);
            this.drawCanvas.fillRect(0, 0, (int) ((int) getScaledWidth() / this.scaleX2) + 1, (int) ((int) getScaledHeight() / scaleY2) + 1);
            this.drawCanvas.scale(1.0 / this.scaleX2, 1.0 / scaleY2);
        } else {
            this.drawCanvas.fillRect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
        }
        // drawCanvas starts from the stored bitmap stretched to the view, inside the clip set
        // above.
        canvasHolder.drawImage(this.bitmapBuffer, 0, 0, (int) getScaledWidth(), (int) getScaledHeight(), null);
        // Both transforms are reset to these after every paragraph paint below.
        AffineTransform transform = this.drawCanvas.getTransform();
        AffineTransform canvasTransform = canvasHolder.getTransform();
        // An entry in drawOrderMap makes the animated loop skip that shape. This method never
        // clears the map.
        if (drawOrderMap == null) {
            drawOrderMap = new Hashtable<>();
        }
        resetDefaults();
        for (int index = 0; index < length; index++) {
            resetEffects();
            int[][] attributes = shapeAttributes;
            // If attribute 18 is 2, the shape is skipped. If it is 1, the shape is unhidden, or
            // for a group only its type-8 children are.
            if (attributes[index][18] != 2) {
                if (attributes[index][18] == 1) {
                    if (shapes[index].isGroup()) {
                        ShapeObject[] objects = shapes[index].getObjects();
                        int childCount = objects.length;
                        for (int child = 0; child < childCount; child++) {
                            if (objects[child].getObjectType() == 8) {
                                objects[child].setHide(0);
                            }
                        }
                    } else {
                        shapes[index].setHide(0);
                    }
                }
                ShapeObject painted;
                // With animations off, shapes flagged in attribute 12 are skipped and the rest are
                // painted to drawCanvas only.
                if (!hasAnimations) {
                    if (shapeAttributes[index][12] != 0) {
                        continue;
                    }
                    int cacheKey = shapes[index].getObjectID() + 10 << 20 | 0x2400;
                    if (!bitmapCache.containsKey(cacheKey)) {
                        shapes[index].setObjPaintProxy(null);
                    }
                    shapes[index].paint(canvasHolder, this.scaleX2, scaleY2, viewTransform, false, false, -1, 0);
                    painted = shapes[index];
                } else {
                    if (drawOrderMap.get(index) != null) {
                        continue;
                    }
                    int[][] data = this.shapeData;
                    if (data[index] != null) {
                        int effect = data[index][0];
                        // Animated painting needs an effect that is not 65280, is either 61440 or
                        // has bit 0x01 or 0x20, and is not 0x20 without 0x08. So 0x01 and 0x29
                        // pass and 0x21 fails. Shapes that fail this, or have no data, fall
                        // through to the plain paint on both targets below.
                        if (effect != 65280 && (effect == 61440 || (effect & 0x21) != 0) && (effect & 0x28) != 32) {
                            Hashtable<Integer, int[][]> animEntries = this.animEntries;
                            int[][] entries;
                            if (animEntries != null) {
                                entries = animEntries.get(index);
                            } else {
                                entries = null;
                            }
                            if (entries != null) {
                                if (entries != null) {
                                    ShapeObject shape;
                                    if (entries[1] != null) {
                                        // The shape-level entry paints when its bit 0x01 is set,
                                        // or when bit 0x04 is set on the last step with
                                        // endReached. This branch paints drawCanvas only; without
                                        // entries[1], both targets are painted from slot 10.
                                        if ((entries[1][0] & 1) != 0 || currentStep == stepTotal && hasSelection && (entries[1][0] & 4) != 0) {
                                            shapes[index].setObjPaintProxy(null);
                                            GraphicsContext canvas = canvasHolder;
                                            int[][] attrs = shapeAttributes;
                                            int[][] animData;
                                            int effectParam;
                                            // The effect parameter comes from slot 14 only when
                                            // attribute 1 or 3 equals 1 and slot 13 is below 2;
                                            // otherwise it is 721.
                                            if ((attrs[index][1] == 1 || attrs[index][3] == 1) && (animData = this.shapeData)[index][13] < 2) {
                                                effectParam = animData[index][14];
                                            } else {
                                                effectParam = 721;
                                            }
                                            paintShape(canvas, index, effectParam);
                                            shape = shapes[index];
                                            shape.setObjPaintProxy(this);
                                        }
                                    } else {
                                        int[][] animData = this.shapeData;
                                        int exitEffect = animData[index][10];
                                        // Exit test: -1, 61440, bit 0x01 with 0x20 clear, or both
                                        // 0x20 and 0x08 set.
                                        if (exitEffect == -1 || exitEffect == 61440 || (exitEffect & 0x21) == 1 || (exitEffect & 0x28) == 40) {
                                            int[][] attrs = shapeAttributes;
                                            int effectParam;
                                            if (attrs[index][1] != 1 && attrs[index][3] != 1 || animData[index][13] >= 2) {
                                                effectParam = 721;
                                            } else {
                                                effectParam = animData[index][14];
                                            }
                                            shapes[index].setObjPaintProxy(null);
                                            paintShape(canvasHolder, index, effectParam);
                                            paintShape(this.drawCanvas, index, effectParam);
                                            shape = shapes[index];
                                            shape.setObjPaintProxy(this);
                                        }
                                    }
                                    // Entries 0 and 1 are shape-level. Paragraph p is entries[p +
                                    // 2], matching slot 20 + 10p in shapeData.
                                    int paragraphCount = entries.length - 2;
                                    for (int paragraph = 0; paragraph < paragraphCount; paragraph++) {
                                        int entryIndex = paragraph + 2;
                                        if (entries[entryIndex] != null) {
                                            if ((entries[entryIndex][0] & 1) != 0 || currentStep == stepTotal && hasSelection && (entries[entryIndex][0] & 4) != 0) {
                                                if (canvasHolder.getClip() == null) {
                                                    GraphicsUtil.setClip(canvasHolder, bounds);
                                                }
                                                int cacheKey = shapes[index].getObjectID() + 10 << 20 | paragraph + 10;
                                                if (!bitmapCache.containsKey(cacheKey)) {
                                                    TextAnimUtilities.setObjPaintProxy(null);
                                                }
                                                GraphicsContext canvas = canvasHolder;
                                                int[][] animData = this.shapeData;
                                                int[] shapeEntry = animData[index];
                                                int offset = paragraph * 10;
                                                int effectParam;
                                                // Each paragraph has a block of 10 slots starting at
                                                // 20. Paragraph 1 reads its effect at 30, its flag
                                                // at 33 and its parameter at 34. The parameter is
                                                // used only while the flag is below 2; otherwise 721
                                                // is used.
                                                if (shapeEntry[offset + 23] < 2) {
                                                    int[] entry = animData[index];
                                                    offset += 24;
                                                    effectParam = entry[offset];
                                                } else {
                                                    effectParam = 721;
                                                }
                                                paintAnimation(canvas, index, paragraph, null, null, effectParam);
                                                TextAnimUtilities.setObjPaintProxy(this);
                                                canvasHolder.setTransform(canvasTransform);
                                            }
                                        } else {
                                            int[] shapeEntry = this.shapeData[index];
                                            int offset = paragraph * 10;
                                            int textEffect = shapeEntry[offset + 20];
                                            // Same exit test, applied to this paragraph's effect
                                            // slot.
                                            if (textEffect == -1 || textEffect == 61440 || (textEffect & 0x21) == 1 || (textEffect & 0x28) == 40) {
                                                if (this.drawCanvas.getClip() == null) {
                                                    GraphicsUtil.setClip(this.drawCanvas, bounds);
                                                }
                                                if (canvasHolder.getClip() == null) {
                                                    GraphicsUtil.setClip(canvasHolder, bounds);
                                                }
                                                int[][] animData = this.shapeData;
                                                int effectParam;
                                                if (animData[index][offset + 23] < 2) {
                                                    int[] entry = animData[index];
                                                    offset += 24;
                                                    effectParam = entry[offset];
                                                } else {
                                                    effectParam = 721;
                                                }
                                                int cacheKey = shapes[index].getObjectID() + 10 << 20 | paragraph + 10;
                                                if (!bitmapCache.containsKey(cacheKey)) {
                                                    TextAnimUtilities.setObjPaintProxy(null);
                                                }
                                                paintAnimation(this.drawCanvas, index, paragraph, null, null, effectParam);
                                                paintAnimation(canvasHolder, index, paragraph, null, null, effectParam);
                                                this.drawCanvas.setTransform(transform);
                                                canvasHolder.setTransform(canvasTransform);
                                                TextAnimUtilities.setObjPaintProxy(this);
                                            }
                                        }
                                    }
                                }
                                // The branches above put the paint proxy back themselves, so the
                                // shared reset at the end of the loop body is bypassed.
                                continue;
                            }
                            int[][] animData = this.shapeData;
                            int exitEffect = animData[index][10];
                            // Same exit test on slot 10, used when the shape has no animation
                            // entries.
                            if (exitEffect == -1 || exitEffect == 61440 || (exitEffect & 0x21) == 1 || (exitEffect & 0x28) == 40) {
                                int[][] attrs = shapeAttributes;
                                int effectParam;
                                if (attrs[index][1] != 1 && attrs[index][3] != 1 || animData[index][13] >= 2) {
                                    effectParam = 721;
                                } else {
                                    effectParam = animData[index][14];
                                }
                                shapes[index].setObjPaintProxy(null);
                                paintShape(canvasHolder, index, effectParam);
                                paintShape(this.drawCanvas, index, effectParam);
                                shapes[index].setObjPaintProxy(this);
                            }
                            int dataLength = this.shapeData[index].length;
                            // Slots from 20 up form 10-wide paragraph blocks. A length of 40 gives
                            // 2 paragraphs; a length of 20 or 25 gives none.
                            int paragraphCount = dataLength > 20 ? dataLength / 10 - 2 : 0;
                            for (int paragraph = 0; paragraph < paragraphCount; paragraph++) {
                                int[] shapeEntry = this.shapeData[index];
                                int offset = paragraph * 10;
                                int textEffect = shapeEntry[offset + 20];
                                // Same exit test on each paragraph's effect slot.
                                if (textEffect == -1 || textEffect == 61440 || ((textEffect & 0x21) == 1 || (textEffect & 0x28) == 40)) {
                                    if (canvasHolder.getClip() == null) {
                                        GraphicsUtil.setClip(canvasHolder, bounds);
                                    }
                                    if (this.drawCanvas.getClip() == null) {
                                        GraphicsUtil.setClip(this.drawCanvas, bounds);
                                    }
                                    fontColor = null;
                                    int[][] textData = this.shapeData;
                                    int effectParam;
                                    if (textData[index][offset + 23] < 2) {
                                        int[] entry = textData[index];
                                        offset += 24;
                                        effectParam = entry[offset];
                                    } else {
                                        effectParam = 721;
                                    }
                                    int cacheKey = shapes[index].getObjectID() + 10 << 20 | paragraph + 10;
                                    if (!bitmapCache.containsKey(cacheKey)) {
                                        TextAnimUtilities.setObjPaintProxy(null);
                                    }
                                    // The clip is saved and restored around each paint, since it
                                    // may just have been set to bounds because it was empty.
                                    Object textCanvasState = GraphicsUtil.save(canvasHolder);
                                    paintAnimation(canvasHolder, index, paragraph, null, null, effectParam);
                                    GraphicsUtil.restore(canvasHolder, textCanvasState);
                                    Object textGraphicsState = GraphicsUtil.save(this.drawCanvas);
                                    paintAnimation(this.drawCanvas, index, paragraph, null, null, effectParam);
                                    GraphicsUtil.restore(this.drawCanvas, textGraphicsState);
                                    TextAnimUtilities.setObjPaintProxy(this);
                                    this.drawCanvas.setTransform(transform);
                                    canvasHolder.setTransform(canvasTransform);
                                }
                            }
                        }
                        continue;
                    }
                    int cacheKey = shapes[index].getObjectID() + 10 << 20 | 0x2400;
                    if (!bitmapCache.containsKey(cacheKey)) {
                        shapes[index].setObjPaintProxy(null);
                    }
                    shapes[index].paint(this.drawCanvas, this.scaleX2, scaleY2, viewTransform, false, false, -1, 0);
                    shapes[index].paint(canvasHolder, this.scaleX2, scaleY2, viewTransform, false, false, -1, 0);
                    painted = shapes[index];
                }
                painted.setObjPaintProxy(this);
            }
        }
        GraphicsUtil.restore(this.drawCanvas, graphicsState);
        GraphicsUtil.restore(canvasHolder, canvasState);
        canvasHolder.setRenderingHints(canvasRenderingHints);
        this.drawCanvas.setRenderingHints(renderingHints);
    }

    private void drawBufferedImage(Graphics2D target, BufferedImage image) {
        if (blurEnabled) {
            float progress = renderer2.renderer.getProgress();
            if (progress > 1.0F) {
                progress = 1.0F;
            }
            // Downscale factor for the blurred copy.
            float ratio;
            // Progress is clamped to 1, so the copy is at most 1/8 size; 0 or less uses 0.01.
            // Smaller copies look blurrier once stretched back, so the blur eases as progress
            // rises. Example: progress 0.5 gives 0.0625, and a 1000×800 image becomes 63×51 (62
            // and 50, each plus 1). The +1 keeps both sizes at least 1 px.
            if (progress <= 0.0F) {
                ratio = 0.01F;
            } else {
                ratio = progress / 8.0F;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            Bitmap bitmap = Bitmap.createScaledBitmap(image.getBitmap(), (int) (width * ratio) + 1, (int) (height * ratio) + 1, false);
            // A RenderScript context is created and destroyed on every call. Radius 5 is within
            // the blur intrinsic's 0–25 range.
            RenderScript script = RenderScript.create(renderer2.getContext());
            Allocation allocation = Allocation.createFromBitmap(script, bitmap);
            Allocation output = Allocation.createTyped(script, allocation.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
            blur.setInput(allocation);
            blur.setRadius(5.0F);
            blur.forEach(output);
            output.copyTo(bitmap);
            script.destroy();
            // Both GraphicsContext kinds (font, awt) stretch the copy back to the full
            // image size. Other targets get it at its own small size, placed at offsetX, offsetY.
            if (target instanceof GraphicsContext) {
                GraphicsContext context = (GraphicsContext) target;
                context.drawBitmap(bitmap, 0, 0, width, height, context.getSpaint());
            } else if (target instanceof com.android.java.awt.GraphicsContext) {
                ((com.android.java.awt.GraphicsContext) target).getCanvas().drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
            } else {
                target.drawImage(new BufferedImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), 2), null,
                        (int) offsetX, (int) offsetY);
            }
        } else {
            Matrix matrix;
            // transformMatrix is concatenated onto the Android canvas. The prior matrix, taken as
            // a copy by getMatrix, is put back after drawing. Other target types draw without it.
            if (cameraMatrix != null) {
                Canvas canvas;
                if (target instanceof GraphicsContext) {
                    GraphicsContext context = (GraphicsContext) target;
                    matrix = context.getCanvas().getMatrix();
                    canvas = context.getCanvas();
                    canvas.concat(cameraMatrix);
                } else if (!(target instanceof com.android.java.awt.GraphicsContext)) {
                    matrix = null;
                } else {
                    com.android.java.awt.GraphicsContext painter = (com.android.java.awt.GraphicsContext) target;
                    matrix = painter.getCanvas().getMatrix();
                    canvas = painter.getCanvas();
                    canvas.concat(cameraMatrix);
                }
            } else {
                matrix = null;
            }
            target.drawImage(image, 0, 0, null);
            if (matrix != null) {
                Canvas canvas;
                if (target instanceof GraphicsContext) {
                    canvas = ((GraphicsContext) target).getCanvas();
                } else {
                    if (!(target instanceof com.android.java.awt.GraphicsContext)) {
                        return;
                    }
                    canvas = ((com.android.java.awt.GraphicsContext) target).getCanvas();
                }
                canvas.setMatrix(matrix);
            }
        }
    }

    /**
     * For each shape index in stepFlags, copies each entry's first value into its shapeData slot
     * with 0x20 set. Entry 0 goes to slot 0, entry 1 to slot 10 and entry k to slot 20 + 10(k -
     * 2), so entry 3 lands in slot 30. Then step currentStep - 1 is applied. animEntries must be
     * non-null whenever stepFlags is.
     */
    private void reapplyPendingSteps() {
        int[] pending = stepFlags;
        if (pending != null) {
            int length = pending.length;
            for (int i = 0; i < length; i++) {
                int shapeIndex = stepFlags[i];
                int[][] entries = animEntries.get(shapeIndex);
                if (entries != null) {
                    if (entries[0] != null) {
                        // With 0x20 set and 0x08 clear, the effect test in paintSlide sends the
                        // shape to plain painting.
                        shapeData[shapeIndex][0] = entries[0][0] | 0x20;
                    }
                    if (entries[1] != null) {
                        shapeData[shapeIndex][10] = entries[1][0] | 0x20;
                    }
                    int entryCount = entries.length;
                    for (int entry = 2; entry < entryCount; entry++) {
                        if (entries[entry] != null) {
                            shapeData[shapeIndex][(entry - 2) * 10 + 20] = entries[entry][0] | 0x20;
                        }
                    }
                }
            }
            loadSlideAnimation(currentStep - 1);
        }
    }

    /**
     * Snapshots the public style fields into the saved copies and sets stateSaved.
     * savedInnerBorder records innerBorder before the fallback, so it stays null when innerBorder
     * takes border's value.
     */
    private void saveState() {
        stateSaved = true;
        defaultEffectFlags = operation;
        Shape currentBorder = clip;
        defaultEffectPaint = currentBorder;
        if ((defaultEffectLinePaint = textClip) == null && currentBorder != null) {
            textClip = currentBorder;
        }
        defaultFillColor = fillColor;
        defaultLineColor = lineColor;
        defaultFontColor = fontColor;
        defaultFontSize = fontSize;
        defaultFontStyle = fontStyle;
        defaultFontName = fontName;
        defaultDirty = hasMove;
    }

    /**
     * 绘制形状动画
     */
    private void paintAnimation(GraphicsContext gc, int offset, int anm, AnimationInfo ani,
                                int[] enAniEntries, int material) {
        // Saved so every exit can restore the caller's transform. offset indexes the per-shape
        // arrays and anm is the paragraph. A null ani paints the paragraph without word animation.
        AffineTransform direct = gc.getTransform();
        // Paragraph data sits in blocks of 10 ints starting at slot 20. For paragraph 2 the block
        // is 40..49, with the location in 48 and 49.
        int currentCharAnim = anm * 10;
        int paraBase = currentCharAnim + 20;
        int locationX = shapeData[offset][paraBase + 8];
        int locationY = shapeData[offset][paraBase + 9];

        /*检查形状是否有补充偏移*/
        if (shapeAttributes[offset][6] != 0 || shapeAttributes[offset][7] != 0) {
            gc.translate(shapeAttributes[offset][6], shapeAttributes[offset][7]);
        }

        if (!(ani != null && ani.getComplexTextStyle() == 2 && ani.getAnimationObjType() == 2)) {
            if (shapeData[offset] != null && shapeAttributes[offset][8] != 0 && shapeAttributes[offset][9] != 0) {
                // Slots 8 and 9 each pack two numbers. Value / 10000, divided by 100, is the
                // anchor, and value % 10000, divided by 100, is the scale factor. Example: 1230150
                // gives anchor 1.23 and factor 1.5. Scaling runs about that anchor, and only when
                // both slots are nonzero.
                double dax = (double) (shapeAttributes[offset][8] / 10000) / 100;
                double day = (double) (shapeAttributes[offset][9] / 10000) / 100;
                gc.translate(dax, day);
                gc.scale((shapeAttributes[offset][8] % 10000) / 100.0, (shapeAttributes[offset][9] % 10000) / 100.0);
                gc.translate(-dax, -day);
            }
        }
        /* 检查是否需要颜色动画，如果是，应用，*/
        if (material != 721) {
            if (fontColor == null) {
                fontColor = new Color(material, true);
            }
        } else if (fontColor == null && alphaMap[offset] != null && alphaMap[offset][anm * 3] != 0) {
            fontColor = new Color((int) alphaMap[offset][anm * 3], true);
        }

        // A scale of -1 and a displayMode of 0 mean unset, and alphaMap fills them only in that
        // case.
        if (fontSize == -1 && alphaMap[offset] != null && alphaMap[offset][anm * 3 + 1] != -1) {
            fontSize = alphaMap[offset][anm * 3 + 1];
        }

        if (fontStyle == 0 && alphaMap[offset] != null && alphaMap[offset][anm * 3 + 2] != 0) {
            fontStyle = (int) alphaMap[offset][anm * 3 + 2];
        }

        if (ani == null) {
            Object originaler = GraphicsUtil.save(gc);
            if (textClip != null) {
                gc.clip(textClip);
            }
            ESimpleAttributeSet textUser = TextAnimUtilities.getAnimationAttr(shapes[offset], fontColor,
                    (fontStyle & 0x01) != 0 ? 1 : 0, (fontStyle & 0x02) != 0 ? 1 : 0,
                    (fontStyle & 0x04) != 0 ? 1 : 0,
                    fontName, fontSize);

            // Computed once so the rotation undone below always matches the one applied. The angle
            // is in slot 1 and the pivot in slots 2 and 3 of the shape's four timeStamps.
            boolean containTurn = timeStamps[offset * 4 + 1] != 0 && shapeAttributes[offset][2] == 1;
            if (containTurn) {
                gc.rotate(timeStamps[offset * 4 + 1], timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
            }
            /*绘制形状文本*/
            TextAnimUtilities.paintParagraphView(shapes[offset], anm, gc, locationX, locationY,
                    (float) scaleX2, textUser, animated2);
            if (containTurn) {
                gc.rotate(-timeStamps[offset * 4 + 1], timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
            }

            if (animController != null) {
                defaultFontColor = fontColor;
            }

            // Clear the overrides so the next call starts unset. The last accent color is kept in
            // defaultE only when a controller exists.
            fontColor = null;
            fontSize = -1;
            fontStyle = 0;
            gc.setTransform(direct);
            GraphicsUtil.restore(gc, originaler);
            return;
        }

        /*获取动画的词列表*/
        WordInfo[] wordInfos = ani.getWordInfos();

        int aStyle = ani.getTextStyle();
        if (aStyle == 0) {
            if (shapeData[offset][paraBase + 3] != 3 || !recordEndState) {
                if (shapeData[offset][paraBase + 7] != 1) {
                    Object originaler = GraphicsUtil.save(gc);
                    if (textClip != null) {
                        gc.clip(textClip);
                    }
                    if (gc.getClip() == null) {
                        GraphicsUtil.setClip(gc, clipBounds);
                    }
                    ESimpleAttributeSet textUser = TextAnimUtilities.getAnimationAttr(shapes[offset], fontColor,
                            (fontStyle & 0x01) != 0 ? 1 : 0, (fontStyle & 0x02) != 0 ? 1 : 0,
                            (fontStyle & 0x04) != 0 ? 1 : 0,
                            fontName, fontSize);

                    boolean containTurn = timeStamps[offset * 4 + 1] != 0 && shapeAttributes[offset][2] == 1;
                    if (containTurn) {
                        gc.rotate(timeStamps[offset * 4 + 1], timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                    }
                    if (fontSize != -1) {
                        muted = true;
                        AnimationInfo wordAni = ani;
                        WordInfo[] useword = wordInfos;
                        // 当前动画没有词信息时，取同组中第一个带词信息的动画
                        if (wordInfos == null) {
                            // enAniEntries holds flags in [0], the entry count in [1] and
                            // animation indices from [2] on. The search starts at 1, so [2] is not
                            // examined.
                            int aniamtionLenght = enAniEntries[1];
                            for (int ac2 = 1; ac2 < aniamtionLenght; ac2++) {
                                AnimationInfo animationInfo = animations.get(enAniEntries[ac2 + 2]);
                                WordInfo[] turnwords = animationInfo.getWordInfos();
                                if (turnwords != null) {
                                    wordAni = animationInfo;
                                    useword = turnwords;
                                    break;
                                }
                            }
                        }

                        int wordlenght = useword != null ? useword.length : 0;
                        int startIndex2 = 0;
                        Hashtable<Integer, int[]> tmpParaInfo = wordAni.getRecordParaInfo();
                        // The recorded paragraph info gives {first word, end} for this paragraph.
                        // The second value becomes the exclusive loop bound, not a count.
                        int[] startOffside = tmpParaInfo != null ? tmpParaInfo.get(anm) : null;
                        if (startOffside != null) {
                            startIndex2 = startOffside[0];
                            wordlenght = startOffside[1];
                        }
                        // Past the end of the animation, words hold their final position: with
                        // maxFrame 30 and current frame 45, the frame used is 29. Positions are
                        // taken relative to the animation's start frame.
                        int maxFrame = wordAni.getMaxFrame();
                        int frame = currentFrame;
                        if (frame >= maxFrame) {
                            frame = maxFrame - 1;
                        }
                        for (int tmpCharAnim = startIndex2; tmpCharAnim < wordlenght; tmpCharAnim++) {
                            TextAnimUtilities.paintWord(useword[tmpCharAnim],
                                    shapes[offset], anm, gc,
                                    useword[tmpCharAnim].getCurrentPosX(frame - wordAni.getStartFrame()),
                                    useword[tmpCharAnim].getCurrentPosY(frame - wordAni.getStartFrame()),
                                    (float) scaleX2, textUser);
                        }
                    } else {
                        TextAnimUtilities.paintParagraphView(shapes[offset], anm, gc,
                                shapeData[offset][currentCharAnim + 20 + 8],
                                shapeData[offset][currentCharAnim + 20 + 9],
                                (float) scaleX2, textUser, animated2);
                    }

                    if (containTurn) {
                        gc.rotate(-timeStamps[offset * 4 + 1], timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                    }

                    GraphicsUtil.restore(gc, originaler);
                }
            }
        } else if (aStyle > 0) {
            // 逐词动画：按各词的延迟帧绘制正在播放的词
            boolean noRange;
            if (wordRanges != null) {
                int dotCount = wordRanges.length;
                noRange = true;
                for (int ayoutN = 0; ayoutN < dotCount; ayoutN++) {
                    if (wordRanges[ayoutN] != null) {
                        AnimationInfo material2 = animations.get(enAniEntries[ayoutN + 2]);
                        wordInfos = material2.getWordInfos();
                        int wordCount = wordInfos != null ? wordInfos.length : 0;
                        float textDelayFrame = material2.getTextDelayFrame();
                        int startFrame = material2.getStartFrame();
                        int timePieriod = material2.getTextOnceTotalFrame();
                        boolean wordsSwitched = false;
                        for (int i = wordRanges[ayoutN][0]; i <= wordRanges[ayoutN][1]; i++) {
                            Composite composite = gc.getComposite();
                            AffineTransform transform = gc.getTransform();
                            Object forTextCompositee = GraphicsUtil.save(gc);
                            // Each word starts from cleared overrides, so values left by the
                            // previous word cannot carry over to this one.
                            operation = 0;
                            clip = null;
                            textClip = null;
                            fontColor = null;
                            fontSize = -1;
                            fontStyle = 0;
                            fontName = null;
                            // Frame offset of word i inside its current cycle: time since start
                            // modulo the cycle length, minus i times the per-word delay, truncated
                            // toward zero. Example: start 10, now 25, cycle 40, delay 2.5 gives 15
                            // - 10 = 5 for word 4 and -2 for word 7. A result of -0.5 truncates to
                            // 0, so that word counts as started. The cycle length must be nonzero,
                            // since an integer remainder by zero throws.
                            int index = currentFrame < startFrame ? -1 : (int) ((currentFrame - startFrame) % timePieriod - i * textDelayFrame);
                            // With a non-negative delay, later words start later. The loop
                            // therefore stops at the first word not yet started, and also once it
                            // passes the last word of this animation.
                            if (index < 0 || i > wordCount - 1) {
                                break;
                            }
                            // renderFrame gets the absolute frame, which is the word offset plus
                            // the start frame. It may hand back a different context, so gc is
                            // replaced.
                            gc = renderFrame(gc, enAniEntries, index + startFrame, offset, 2, anm);
                            if (editMode) {
                                // While playing without flag 0x04 in enAniEntries[0], drawing of
                                // this shape stops here and only the transform is restored.
                                if (recordEndState && (enAniEntries[0] & 0x00000004) == 0) {
                                    fontColor = null;
                                    gc.setTransform(direct);
                                    return;
                                }
                                if (paused) {
                                    applyDefaults();
                                }
                                if (textClip != null) {
                                    AffineTransform affineTransform = new AffineTransform();
                                    affineTransform.translate(wordInfos[i].getX2() * scaleX2,
                                            wordInfos[i].getY2() * scaleY2);
                                    gc.clip(affineTransform.createTransformedShape(textClip));
                                }
                                if (fontColor == null && material != 721) {
                                    fontColor = new Color(material, true);
                                }
                                // The first time an animation is drawn, a context is built for it
                                // from baseTransform, the backBuffer2 clip, the shape offset and
                                // its rotation. That context is cached together with its transform
                                // and attributes, and the finished word ranges below are painted
                                // with it.
                                if (material2.getTempGraphics() == null) {
                                    AffineTransform forTextAt = gc.getTransform();
                                    Object innerState = GraphicsUtil.save(gc);
                                    gc.setTransform(baseTransform);
                                    GraphicsUtil.setClip(gc, backBuffer2);
                                    gc = renderLastGraphics(gc, enAniEntries, offset, ayoutN);
                                    if (!(shapeAttributes[offset][6] == 0
                                            && shapeAttributes[offset][7] == 0)) {
                                        gc.translate(shapeAttributes[offset][6],
                                                shapeAttributes[offset][7]);
                                    }
                                    if (gc.getClip() == null) {
                                        GraphicsUtil.setClip(gc, clipBounds);
                                    }
                                    if (timeStamps[offset * 4 + 1] != 0 && shapeAttributes[offset][2] == 1) {
                                        gc.rotate(timeStamps[offset * 4 + 1],
                                                timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                                    }
                                    material2.setTempGraphics(gc);
                                    material2.setTempAffineTransform(gc.getTransform());
                                    gc.setTransform(forTextAt);
                                    GraphicsUtil.restore(gc, innerState);
                                    Color lastBaseE = fontColor;
                                    // When block slot 3 is below 2, the color comes from block
                                    // slot 5. The assignment also replaces material for the rest
                                    // of this call, including the cached attribute sets built
                                    // later.
                                    if (shapeData[offset][currentCharAnim + 20 + 3] < 2) {
                                        lastBaseE = new Color(material = shapeData[offset][currentCharAnim + 20 + 5], true);
                                    } else if (fontColor == null && material != 721) {
                                        lastBaseE = new Color(material, true);
                                    }
                                    material2.setTempAttributeSet(TextAnimUtilities.getAnimationAttr(shapes[offset],
                                            lastBaseE, (fontStyle & 0x01) != 0 ? 1 : 0,
                                            (fontStyle & 0x02) != 0 ? 1 : 0,
                                            (fontStyle & 0x04) != 0 ? 1 : 0, fontName, fontSize));
                                }
                                if (gc.getClip() == null) {
                                    GraphicsUtil.setClip(gc, clipBounds);
                                }
                                ESimpleAttributeSet textUser = TextAnimUtilities.getAnimationAttr(shapes[offset], fontColor,
                                        (fontStyle & 0x01) != 0 ? 1 : 0, (fontStyle & 0x02) != 0 ? 1 : 0,
                                        (fontStyle & 0x04) != 0 ? 1 : 0, fontName, fontSize);

                                boolean containTurn = timeStamps[offset * 4 + 1] != 0 && shapeAttributes[offset][2] == 1;
                                if (containTurn) {
                                    gc.rotate(timeStamps[offset * 4 + 1],
                                            timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                                }

                                if (fontSize != -1) {
                                    // 改用最近一个已开始的同类动画的词信息
                                    if (!wordsSwitched && material2.getAnimationType() != 2) {
                                        for (int back = dotCount - 1; back >= 0; back--) {
                                            AnimationInfo aniinfo = animations.get(enAniEntries[back + 2]);
                                            if (aniinfo.getAnimationType() == 2 && currentFrame >= aniinfo.getStartFrame()) {
                                                wordInfos = aniinfo.getWordInfos();
                                                wordsSwitched = true;
                                                break;
                                            }
                                        }
                                    }
                                    TextAnimUtilities.paintWord(wordInfos[i],
                                            shapes[offset], anm, gc,
                                            wordInfos[i].getCurrentPosX(paraBase),
                                            wordInfos[i].getCurrentPosY(paraBase),
                                            (float) scaleX2, textUser);
                                } else {
                                    TextAnimUtilities.paintWord(wordInfos[i],
                                            shapes[offset], anm, gc,
                                            wordInfos[i].getX2(), wordInfos[i].getY2(),
                                            (float) scaleX2, textUser);
                                }
                                if (containTurn) {
                                    gc.rotate(-timeStamps[offset * 4 + 1],
                                            timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                                }
                                gc.setComposite(composite);
                                gc.setTransform(transform);
                                GraphicsUtil.restore(gc, forTextCompositee);
                            }
                        }
                        noRange = false;
                    }
                }
            } else {
                noRange = true;
            }
            // With no active range and flag 0x04 clear, the finished ranges are not drawn either.
            if (noRange && (enAniEntries[0] & 0x00000004) == 0) {
                fontColor = null;
                gc.setTransform(direct);
                return;
            }
            // 已播放完的词区间，用缓存的图形状态绘制
            for (int ayoutN = 0,
                 showDates = textRanges.size(); ayoutN < showDates; ayoutN++) {
                int[] entries = textRanges.get(ayoutN);
                if (entries[1] >= entries[0]) {
                    AnimationInfo animationInf = animations.get(enAniEntries[entries[2] + 2]);
                    if (animationInf.getTempGraphics() == null) {
                        Color color = this.fontColor;
                        AffineTransform transform = gc.getTransform();
                        Object forTextCompositee = GraphicsUtil.save(gc);
                        gc.setTransform(baseTransform);
                        GraphicsUtil.setClip(gc, backBuffer2);
                        gc = renderLastGraphics(gc, enAniEntries, offset, ayoutN);
                        if (!(shapeAttributes[offset][6] == 0
                                && shapeAttributes[offset][7] == 0)) {
                            gc.translate(shapeAttributes[offset][6],
                                    shapeAttributes[offset][7]);
                        }
                        if (gc.getClip() == null) {
                            GraphicsUtil.setClip(gc, clipBounds);
                        }
                        if (timeStamps[offset * 4 + 1] != 0
                                && shapeAttributes[offset][2] == 1) {
                            gc.rotate(timeStamps[offset * 4 + 1],
                                    timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                        }
                        animationInf.setTempGraphics(gc);
                        animationInf.setTempAffineTransform(gc.getTransform());
                        gc.setTransform(transform);
                        GraphicsUtil.restore(gc, forTextCompositee);
                        if (fontColor == null && material != 721) {
                            fontColor = new Color(material, true);
                        }
                        animationInf.setTempAttributeSet(TextAnimUtilities.getAnimationAttr(shapes[offset],
                                fontColor, (fontStyle & 0x01) != 0 ? 1 : 0,
                                (fontStyle & 0x02) != 0 ? 1 : 0,
                                (fontStyle & 0x04) != 0 ? 1 : 0, fontName, fontSize));
                        // Put the accent color back, so the fallback material color reaches only
                        // the cached attribute set.
                        fontColor = color;
                    }
                    if (ani.getAnimationType() == 2) {
                        for (int v4 = entries[0]; v4 <= entries[1]; v4++) {
                            // The cached context is reset to its stored transform before each
                            // word, so every word starts from the same transform.
                            animationInf.getTempGraphics().setTransform(
                                    animationInf.getTempAffineTransform());
                            TextAnimUtilities.paintWord(wordInfos[v4],
                                    shapes[offset], anm, animationInf.getTempGraphics(),
                                    wordInfos[v4].getLastPosX(),
                                    wordInfos[v4].getLastPosY(),
                                    (float) scaleX2, animationInf.getTempAttributeSet());
                        }
                    } else {
                        int charpos = entries[0];
                        long lastE = wordInfos[charpos].getEndoffset();
                        // These clamps write into the stored wordRanges entry, so they stay in
                        // effect for later calls. The backward walk stops at word 0 even when no
                        // word belongs to paragraph anm.
                        if (entries[1] >= wordInfos.length) {
                            entries[1] = wordInfos.length - 1;
                        }
                        while (wordInfos[entries[1]].getParaindex() != anm
                                && entries[1] > 0) {
                            entries[1] = entries[1] - 1;
                        }
                        cameraMatrix = null;
                        animationInf.getTempGraphics().setTransform(
                                animationInf.getTempAffineTransform());
                        // Stretches the first word's end offset to the last word's, so the whole
                        // range paints as one piece. The original offset is put back right after,
                        // so later frames see the word unchanged.
                        wordInfos[charpos].setEndoffset(wordInfos[entries[1]].getEndoffset());
                        TextAnimUtilities.paintWord(wordInfos[charpos],
                                shapes[offset], anm,
                                animationInf.getTempGraphics(),
                                wordInfos[charpos].getX2(), wordInfos[charpos].getY2(),
                                (float) scaleX2, animationInf.getTempAttributeSet());
                        wordInfos[charpos].setEndoffset(lastE);
                    }
                }
            }
        }
        // Leaves with the caller's transform and no accent color. On this path, scale and
        // displayMode keep their values.
        gc.setTransform(direct);
        fontColor = null;
    }

    private void resetFrameCounter() {
        // Values above 100 wrap to 0, while 100 itself is kept.
        if (transitionType > 100) {
            transitionType = 0;
        }
    }

    /**
     * 替换母版形状中的页脚、日期和页码文本
     */
    private void updateShapeHeaderFooter(ShapeObject one) {

        // Nothing is replaced in full screen on view 5, or for shapes whose parent is not the main
        // master.
        if ((fullScreen && presentation.getViewIndex() == 5)
                || !one.getParent().isMainMaster()) {
            return;
        }

        ECompoundEdit edit2 = null;
        TextUndoManager undoManager2 = presentation.getPresentationView() == null ? null
                : presentation.getPresentationView().getUndoManager();
        ShapeEditor data2 = one.getDataByPointer();
        if (data2 != null && data2 instanceof TextObject) {
            TextObject twoo = (TextObject) data2;

            if (textObjects == null) {
                textObjects = new Vector<TextObject>();
                documents = new Vector<Document2>();
                tempEdits = new Vector<ECompoundEdit>();
            }

            // Slot 0 holds the footer, slot 1 the date and time and slot 2 the slide number. A
            // hidden footer or date becomes an empty string, and slot 3 is left as it is.
            headerFooterValues[1] = currentSlide.isShowDateTime() ? currentSlide.getDateTimeString()
                    : "";
            headerFooterValues[0] = currentSlide.isShowFooter() ? currentSlide.getFooterContent()
                    : "";
            // The slide number is the slide's index plus the starting number, so index 0 with
            // numbering from 1 gives "1".
            headerFooterValues[2] = String.valueOf(currentSlide.getParent().getSlideIndex(currentSlide)
                    + currentSlide.getParent().getNumberFrom());

            // The replacement is collected as one compound edit, so it can be undone in a single
            // step.
            if (undoManager2 != null) {
                undoManager2.startCollectEdit(2);
            }
            textObjects.add(twoo);

            Document2 doc2 = twoo.getEWord().getDocument();
            documents.add(doc2);
            boolean setTextSuccess = PModelUtil.replaceHeaderFooter(doc2,
                    twoo.getRange(), headerFooterValues);
            if (undoManager2 != null) {
                edit2 = undoManager2.endCollectEdit(2);
            }
            // On failure the text object and document are dropped again, so those two lists hold
            // only replaced texts. undoEdits grows only when an undo manager exists, so its
            // positions need not match theirs.
            if (!setTextSuccess) {
                textObjects.removeElement(twoo);
                documents.removeElement(doc2);
            } else {
                if (undoManager2 != null) {
                    tempEdits.add(edit2);
                }
                twoo.getView().setDocument(doc2);
                twoo.getView().relayout();
            }
        }
    }


    private void paintShape(Graphics2D g2d, int i, int backColor) {
        AffineTransform tf = g2d.getTransform();
        if (shapeData[i] == null) {
            shapes[i].paint(g2d, scaleX2, scaleY2, viewTransform, false, false, -1, 0);
        } else {
            // 保存原剪裁区域，绘制结束后恢复
            Object c = GraphicsUtil.save(g2d);
            if (clip != null) {
                GraphicsUtil.setClip(g2d, clip);
            }
            if (backColor != 721) {
                Color C = new Color(backColor, true);
                // When cleared is set, fill and line both take the colour. Otherwise only the
                // channels flagged 1 in attributes 1 and 3 take it.
                if (cleared) {
                    fillColor = C;
                    lineColor = C;
                } else {
                    if (shapeAttributes[i][1] == 1) {
                        fillColor = C;
                    }
                    if (shapeAttributes[i][3] == 1) {
                        lineColor = C;
                    }
                }
            }
            // fillColor and strokeColor are fields and are not reset in this method. A colour set
            // for an earlier shape is still applied when backColor is 721.
            if (fillColor != null) {
                shapes[i].setTempFillColor(fillColor);
            }
            if (lineColor != null) {
                shapes[i].setTempLineColor(lineColor);
            }

            if (shapeData[i] != null) {
                // A stored 1571 becomes 1.571 radians. The pivot is stored times 100, so 25000
                // means 250.0.
                float radian = shapeAttributes[i][21] / 1000f; // 转换为弧度

                if (radian != 0) {
                    g2d.rotate(radian, (float) (shapeAttributes[i][22]) / 100, (float) (shapeAttributes[i][23]) / 100);
                    Point p = AnimationPathHelper.rotatePoint(shapeAttributes[i][6], shapeAttributes[i][7], radian);
                    viewTransform.setLocation(p.getX(), p.getY());
                } else {
                    viewTransform.setLocation(shapeAttributes[i][6], shapeAttributes[i][7]);
                }

                // 高位为缩放中心，低四位为缩放比例
                int scaleW = shapeAttributes[i][8];
                int scaleH = shapeAttributes[i][9];
                if (scaleW != 0 && scaleH != 0) {
                    // The packed value splits into a centre and a scale: scaleW 1000150 gives
                    // scaleW / 10000 = 100, so offsetX 1.0, and 150 % 10000 = 150, so scaleX 1.5.
                    // The integer division runs before the cast, so the centre keeps only the high
                    // part.
                    double offsetX = (double) (scaleW / 10000) / (double) 100;
                    double offsetY = (double) (scaleH / 10000) / (double) 100;
                    g2d.translate(offsetX, offsetY);
                    double scaleX = (double) (scaleW % 10000) / (double) 100;
                    double scaleY = (double) (scaleH % 10000) / (double) 100;
                    g2d.scale(scaleX, scaleY);
                    g2d.translate(-offsetX, -offsetY);

                    //缩放后直接重置偏移量
                    viewTransform.setLocation(shapeAttributes[i][6] / (scaleX), shapeAttributes[i][7] / (scaleY));
                    g2d.translate(shapeAttributes[i][6] / (scaleX), shapeAttributes[i][7] / (scaleY));
                }

                // The current paint proxy is saved first so it can be put back after a paint that
                // ran without it.
                AnimaticTransformer RenderingProcessor = shapes[i].getObjPaintProxy();
                boolean flag = false;
                boolean renderProcessor = false;
                if (indexMap != null && objectBounds != null) {
                    int objectId = shapes[i].getObjectID();
                    if (indexMap.containsKey(objectId)) {
                        int index;
                        index = indexMap.get(objectId);
                        com.android.java.awt.Rectangle r = objectBounds.get(index);
                        // 尺寸过大的形状不使用绘制代理
                        if (r != null && (r.height > 960 || r.width > 1024)) {
                            renderProcessor = true;
                        }
                    }
                }
                // Temporary colours or oversized bounds make the paint bypass the proxy. The proxy
                // is cleared only for this one paint call.
                if (lineColor != null || fillColor != null || renderProcessor) {
                    flag = true;
                    shapes[i].setObjPaintProxy(null);
                }
                shapes[i].paint(g2d, scaleX2, scaleY2, viewTransform, false, false, shapeAttributes[i][15], 0);
                if (flag) {
                    shapes[i].setObjPaintProxy(RenderingProcessor);
                }

                // The location is reset so a later shape painted without animation data does not
                // inherit this shape's offset.
                viewTransform.setLocation(0, 0);
            }
            // The rotate, scale and translate above act on g2d directly, so its transform and clip
            // must be restored before the next shape.
            g2d.setTransform(tf);
            GraphicsUtil.restore(g2d, c);
        }
    }

    private boolean allSlidesHidden() {
        // A missing slide counts as visible. An empty slide list counts as all hidden.
        for (int i = 0; i < slideIndices.length; i++) {
            BasicSlide aSlide = presentation.getSlide(slideIndices[i] - 1);
            if (aSlide == null || !aSlide.isHide()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 多窗口或旋转的时候，重新计算remarks区域宽高
     * @param screenWidth  屏幕实时宽度
     * @param screenHeight 屏幕实时高度
     */
    private void updateRemarksSize(int screenWidth, int screenHeight) {
        boolean inMultiWindow = UiUtil.isInMultiWindow(activity);

        // Tablets adjust only the remarks width. Phones adjust the remarks height and margins.
        if (isTablet()) {
            //横向多窗口
            if (screenWidth > screenHeight && inMultiWindow && (mode == 2 || mode == 1 || mode == 5 || mode == 4)) {
                remarksWidth = (int) (activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_remarks_w_multi));
            } else if (screenWidth > screenHeight && inMultiWindow && (mode == 3)) {
                remarksWidth = (int) (activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_remarks_w_multi_23));
            } else {
                remarksWidth = (int) (activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_remarks_w));
            }
        } else {
            if (screenWidth < screenHeight && inMultiWindow) {
                remarksHeight = (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_h_1);
            } else {
                remarksHeight = (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_h);
            }
            // isInMultiWindowMode exists only from API 24, so older devices keep the current top
            // margin.
            if (Build.VERSION.SDK_INT >= 24) {
                if (activity.isInMultiWindowMode() && screenWidth < screenHeight) {
                    animView.setDetialPortraitTopMargin((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_detial_portrait_top_margin2));
                } else {
                    animView.setDetialPortraitTopMargin((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_detial_portrait_top_margin));
                }
            }
            animView.setDetialPortraitBottomMargin((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_detial_portrait_bottom_margin));
        }

    }

    private void stopPlay(boolean flag) {
        if (playMode == 0 && this.presentation != null) {

            if (animController != null) {
                finishStep();
            }

            // Without the application instance, playback is released and every later cleanup step
            // is skipped.
            MainApp mainApp = MainApp.getInstance();
            if (mainApp == null) {
                release();
                return;
            }
            mainApp.getIsfKit().dismiss(true);

            hasLink = false;
            int length = slideIndices == null ? 0 : slideIndices.length;

            // slideIndices hold 1-based page numbers, hence the -1.
            for (int i = 0; i < length; i++) {
                Slide temp = this.presentation.getSlide(slideIndices[i] - 1);
                if (temp != null) {
                    temp.disposePen();
                }
            }

        }

        // The must-save state is read before the undo edits are cleared. The sheet is marked clean
        // only if it did not already need saving.
        boolean state = this.presentation == null || this.presentation.getMainSheet() == null ? false : this.presentation.getMainSheet().isMustSave();

        undoTempEdits();
        if (!state) {
            markSheetDirty(false);
        }
        stopMedia();
        if (currentSlide != null) {
            currentSlide.slim();
        }
        slideShowActive = false;

        PGRenderUtils.setBusy(false);

        if (masterParent != null && shapes != null && activeIndexes != null) {
            int shapes = this.shapes.length;

            for (int i = 0; i < shapes; i++) {

                // Each restored shape has its flag set to 0, so a second stop does not restore it
                // again.
                if (activeIndexes[i] == 1) {
                    PgModelUtil.restoreShape(this.shapes[i], masterParent);
                    activeIndexes[i] = 0;
                }

            }

        }

        if (animController != null && flag && !hasPendingPlay && slideIndices != null && this.presentation != null && this.presentation.getPresentationView() != null) {

            try {

                int PresentationViewCon =
                        this.presentation.getPresentationView().getCurrentFocusView();
                // Focus views 5 to 9 keep their own current slide. The presentation's current
                // slide is synced only for the other views.
                if (!(PresentationViewCon == 6 || PresentationViewCon == 5 || PresentationViewCon == 7
                        || PresentationViewCon == 8 || PresentationViewCon == 9)) {

                    // An index past the end falls back to the last played slide. Hidden slides
                    // never become the current slide.
                    if (currentSlideIndex >= slideIndices.length) {
                        BasicSlide temp = this.presentation.getSlide(slideIndices[slideIndices.length - 1] - 1);
                        if (temp != null && !temp.isHide()) {
                            this.presentation.setCurrentSlideIndex(slideIndices[slideIndices.length - 1] - 1);
                        }
                    } else {
                        BasicSlide temp = this.presentation.getSlide(slideIndices[currentSlideIndex] - 1);
                        if (temp != null && !temp.isHide()) {
                            this.presentation.setCurrentSlideIndex(slideIndices[currentSlideIndex] - 1);
                        }
                    }

                    ModelEvent event = new ModelEvent(presentation, 123);
                    this.presentation.fireModelChanged(event);

                }

            } catch (Exception ep) {

            }

        }

        if (controller != null) {
            controller.dispose();
        }

        if (playDialog != null) {
            playDialog.dismiss();
            playDialog = null;
        }

        // When playback has reached the end, only the last-page tip is shown and the show stays
        // open. Otherwise it is released, and listener2 is notified and then dropped so no further
        // callbacks reach it.
        if (isPlayFinished()) {
            setStatus(R.string.yozo_play_last_tip);
        } else {
            release();
            MainApp.getInstance().endShow(animController);
            if (playbackListener != null) {
                playbackListener.onCancel();
            }
            playbackListener = null;
        }
    }

    private boolean isCastActivity() {
        if (activity instanceof PGPlayActivity) {
            return ((PGPlayActivity) activity).isCast();
        } else if (activity instanceof PGPlayPadActivity) {
            return ((PGPlayPadActivity) activity).isCast();
        }
        return false;
    }

    /**
     * 是否已播放到最后
     */
    private boolean isPlayFinished() {
        if (presentation != null && presentation.getPresentationView() != null
                && presentation.getPresentationView().getPlayType() == 2) {
            // Play type 2 always checks for the end. Other types check it only for automatic
            // transitions, or when there is no current slide and clicks are allowed.
            return slideIndices != null && currentSlideIndex >= slideIndices.length ? true : hasVisibleSlideFrom(currentSlideIndex);
        }
        if (currentSlide != null && currentSlide.isTransitionAuto() || (currentSlide == null && inLoop)) {
            return slideIndices != null && currentSlideIndex >= slideIndices.length ? true : hasVisibleSlideFrom(currentSlideIndex);
        }
        return false;
    }

    private boolean isFoldedLandscape() {
        if (activity != null && SystemConfig.IS_FOLD_STATUS) {
            // Any orientation other than portrait (1) counts as landscape when the device is
            // unfolded and not in multi-window mode.
            if (!UiUtil.isInMultiWindow(activity) && activity.getResources().getConfiguration().orientation != 1) {
                return true;
            }
        }
        return false;
    }


    /**
     * 加载指定位置的动画帧数据
     */
    private void loadSlideAnimation(int index) {
        // All per-step tables are emptied before the new step is built. The hashtables are reused
        // rather than reallocated.
        this.depth = 0;
        if (this.animEntries != null) {
            animEntries.clear();
        }
        if (delayMap != null) {
            delayMap.clear();
        }
        this.animEntries = null;
        this.stepFlags = null;
        if (this.entryPoints == null) {
            this.entryPoints = new Hashtable<Integer, int[]>();

        } else {
            entryPoints.clear();
        }
        if (this.animationPoints == null) {
            this.animationPoints = new Hashtable<Integer, int[]>();
        } else {
            animationPoints.clear();
        }
        if (this.floatAnimParams == null) {
            this.floatAnimParams = new Hashtable<Integer, float[]>();
        } else {
            floatAnimParams.clear();
        }
        if (index < 0) {
            // A negative index on a page with no animated layers returns before currentFrame is
            // reset. Otherwise playback starts again from step 0.
            if (stepTotal < 1) { // 一页没有动画，直接返回
                return;
            }
            index = 0;
            this.currentStep = 0;
        }
        // the step's frames count from 0: the plan starts its effects at getCurrentIndex()
        currentFrame = 0;

        this.stepMatrix = this.animationModel.buildStepFrames(index);

        // When no frames are built, the tables stay null or empty, but currentFrame is still reset
        // to 0.
        if (stepMatrix != null) {
            animEntries = this.animationModel.getFrameTable();
            stepFlags = animationModel.getSortedKeys();
            this.animations = this.animationModel.getFrameInfos();
            int[] result = computeFrameRange();

            stepEnd = result[0];
            defaultEnd = result[1];

            rebuildHiddenState();
        }
    }

    /**
     * 创建播放用的离屏缓冲图像及其画布
     */
    private void ensureBuffers() {
        // Only the first call allocates. All three buffers share one size and are created
        // together, and later calls keep that size until bitmapBuffer is cleared.
        if (this.bitmapBuffer == null) {
            this.bitmapBuffer = new BufferedImage((int) getScaledWidth(), (int) getScaledHeight(), 2);
            this.drawCanvas = createGraphics(drawCanvas, this.renderer2.getContext(), this.bitmapBuffer.getCanvas());

            this.currentImage = new BufferedImage((int) getScaledWidth(), (int) getScaledHeight(), 2);
            this.canvasHolder = createGraphics(this.canvasHolder, this.renderer2.getContext(), this.currentImage.getCanvas());
            // The untouched transform of the display canvas is kept so later drawing can return to
            // it.
            this.baseTransform = this.canvasHolder.getTransform();

            this.bitmap2 = new BufferedImage((int) getScaledWidth(), (int) getScaledHeight(), 2);
            this.graphics = createGraphics(this.graphics, this.renderer2.getContext(), this.bitmap2.getCanvas());

            if (inkView != null) {
                inkView.setOriBitmap(this.currentImage.getBitmap());
            }
        }
    }

    /**
     * 检查动画是否到了播放时机
     */
    private boolean hasFrameStarted(int[] indices, int frameIndex) {
        boolean hasStarted = false;
        if (indices != null) {
            // Layout: indices[1] holds the group count, and indices[2..] hold positions in
            // animations. The method returns true as soon as any of those animations has reached
            // its start frame. Null input means not started.
            int groupCount = indices[1];
            for (int i = 0; i < groupCount; i++) {
                int aniIndex = indices[i + 2];
                if (frameIndex >= animations.get(aniIndex).getStartFrame()) {
                    hasStarted = true;
                    break;
                }
            }
        }
        return hasStarted;
    }

    public static void clearSharedInstance(boolean mainThread) {
        // The main thread clears the shared static reference. Other threads drop only their
        // thread-local copy.
        if (mainThread) {
            currentProjector = null;
        } else {
            threadProjector.remove();
        }
    }

    private void resetState2() {
    }

    /**
     * 检查有没有缓存，决定是否要重新生成帧
     */
    private boolean hasCachedFrame() {
        // Caches are keyed by the slide's hashCode. They are consulted only in playMode 0 or 2
        // with autoPlay on.
        if (hasSelection && currentSlide != null && effectCache != null) {
            if (playMode == 0 || playMode == 2) {
                int slideHashCode = this.currentSlide.hashCode();
                AnimationCache cache = effectCache.get(slideHashCode);
                return autoPlay && cache != null ? true : false;

            }
        }

        return false;
    }

    public static void setSharedSlideActions(
            Hashtable<Integer, Shape[]> actionList) {
        frameCache = actionList;
    }

    /**
     * 得到Shape对应的显示区域
     * 根据有无动画路径来确定取哪种ShowBounds
     * @param shape 形状
     * @return 该shape的显示区域
     */
    private Rectangle getShapeBounds(ShapeObject shape) {
        Shape shape2;
        // Shapes with a valid animation path use show-bounds variant 4 and are marked as having
        // changed show bounds.
        if (AttrUtil.isValidIndex(shape.getAnimationPathPointer())) {
            shape.setShowBoundsChanged(true);
            shape2 = ShapeHelper.transformShape(shape.getShowBounds(4), this.scaleX2, scaleY2, this.viewTransform);
            shape.setShowBoundsChanged(true);
        } else {
            shape2 = ShapeHelper.transformShape(shape.getShowBounds(), this.scaleX2,
                    this.scaleY2, this.viewTransform);
        }

        return shape2.getBounds();
    }

    /**
     * 根据对象的ID获得shape对象
     * @param shapeId
     * @return ShapeObject
     */
    private ShapeObject getShapeById(int shapeId) {
        ShapeObject mShape = null;
        // Returns null for an id missing from indexMap. indexMap itself must be non-null.
        if (indexMap.get(shapeId) == null) {
            return mShape;
        }
        mShape = shapes[indexMap.get(shapeId)];

        return mShape;
    }

    /**
     * Returns {total frames, default end}, or null when there are no animations.
     */
    private int[] computeFrameRange() {
        if (animations != null) {
            int animationPoints = animations.size();
            int[] counter = new int[2];
            for (int i = 0; i < animationPoints; i++) {
                AnimationInfo attrs = this.animations.get(i);
                int repeat = attrs.getRepeat();
                int speed = attrs.getSpeed();

                if (repeat == 6
                        || repeat == 7
                        || speed == 6) {
                    // A looping animation, with repeat 6 or 7 or speed 6, sets the total to
                    // 1073741823 except in playMode 1, where it uses its own max frame.
                    counter[0] = playMode == 1 ? attrs.getMaxFrame() : 1073741823;
                    if (autoAdvance) {
                        // In auto-advance mode a looping animation overwrites lastWordIndex.
                        // Finite animations only raise it.
                        textFrames = attrs.getRealMaxFrame(true);
                    }
                } else {
                    int index = attrs.getMaxFrame();
                    if (counter[1] < index) {
                        if (autoAdvance) {
                            int maxFrame = attrs.getRealMaxFrame(false);
                            if (textFrames == 0 || textFrames < maxFrame) {
                                textFrames = maxFrame;
                            }
                        }
                        counter[1] = index;
                    }
                }
            }
            // The total is at least the longest finite animation. With no finite animation, the
            // default end copies the total. For example, finite maxima 20 and 40 with no loop give
            // [40, 40]. A loop outside playMode 1 with a finite 40 gives [1073741823, 40].
            if (counter[0] < counter[1]) {
                counter[0] = counter[1];
            } else if (counter[1] == 0) {
                counter[1] = counter[0];
            }
            return counter;
        }
        return null;
    }

    public static Projector getInstance() {
        // The shared static instance wins over the thread-local one.
        Projector projector = currentProjector;
        return projector == null ? threadProjector.get() : projector;
    }

    private boolean isCastSuccess() {
        if (activity instanceof PGPlayActivity) {
            return ((PGPlayActivity) activity).ismIsCastSuccess();
        } else if (activity instanceof PGPlayPadActivity) {
            return ((PGPlayPadActivity) activity).ismIsCastSuccess();
        }
        return false;
    }

    private void startShapeMedia(int shapeIndex, boolean playing, int playCount, boolean stopFlag) {
        boolean group = shapes[shapeIndex].isGroup();
        AnimationInfo anim = null;
        ShapeObject[] groupObjects;
        int count;
        if (group) {
            groupObjects = shapes[shapeIndex].getObjects();
            count = groupObjects.length;
        } else {
            groupObjects = null;
            count = 1;
        }
        int stopMode = 0;
        ShapeObject actionShape = null;
        // a group plays the first media object it contains
        for (int i = 0; i < count; i++) {
            if (groupObjects == null) {
                actionShape = shapes[shapeIndex];
            } else if (groupObjects[i].getDataByPointer() instanceof Media) {
                actionShape = groupObjects[i];
                break;
            }
        }
        if (actionShape == null) {
            return;
        }
        ShapeEditor editor = actionShape.getDataByPointer();
        if (editor instanceof Media) {
            Media media = (Media) editor;
            // The PGMedia cast is reached only when the media is already playing and stopFlag is
            // set, because of short-circuit evaluation.
            if (!media.isMediaPlaying() || !stopFlag || !((PGMedia) editor).isPGMediaPlaying()) {
                boolean lastMediaPlaying;
                int entryType;
                if (actionShape.getObjectType() == 12) {
                    PGCDTrack track = (PGCDTrack) editor;
                    // The playing state is read before stop() and play() restart the track, so it
                    // reflects the state before the restart.
                    lastMediaPlaying = track.isTrackerStarted();
                    track.stop();
                    track.play();
                    media.setMediaPlaying(stopFlag);
                    entryType = 1;
                } else {
                    new Point2D.Float().setLocation(actionShape.getLocationPoint().getX() + offsetX,
                            actionShape.getLocationPoint().getY() + offsetY);
                    PGMedia pgMedia = (PGMedia) editor;
                    lastMediaPlaying = !pgMedia.isClosed;
                    playVideo(pgMedia, stopFlag);
                    entryType = 0;
                }
                if (activePlayers == null) {
                    activePlayers = new Vector<>();
                }
                if (stepHistory == null) {
                    stepHistory = new Vector<>();
                }
                // Each object is registered only once per stepHistory, and only if its media was
                // not already running before this call. Without this check, repeated triggers
                // would add duplicate player entries.
                if (!lastMediaPlaying && !stepHistory.contains(actionShape.getObjectID())) {
                    // playCount is an index into animations, and -1 means no animation step. In
                    // that case stopMode stays 0.
                    if (playing && playCount != -1) {
                        anim = animations.get(playCount);
                    }
                    if (anim != null) {
                        int movieStop = anim.getMovieStop();
                        // A stop value above 1 means the stop point comes from the after-slide
                        // count. Otherwise the value is used directly; for example, stop 2 with
                        // after-slide 3 gives stopMode 3.
                        stopMode = movieStop > 1 ? anim.getMovieStopAfterSlide() : movieStop;
                    }
                    MediaEntry entry = entryType == 0
                            ? new MediaEntry((PGMedia) editor, stopMode, currentSlideIndex)
                            : new MediaEntry((PGCDTrack) editor, stopMode, currentSlideIndex);
                    activePlayers.add(entry);
                    stepHistory.add(Integer.valueOf(actionShape.getObjectID()));
                }
            }
        }
    }

    private void setVideoCallback(PGMedia media) {
        media.setVideoPlayCallback(new PGMedia.VideoPlayCallback() {
            @Override
            public void onBitmapUpdate(PGMedia media, Bitmap bitmap) {
                // videoPlaying is set on every frame, even when the frame is not drawn. Frames are
                // drawn to the cast bitmap only while presenting with a renderer, and when
                // currentState is not 2.
                Projector.this.videoPlaying = true;
                if (Projector.this.isCastActivity() && Projector.this.renderer2 != null
                        && Projector.this.playState != 2) {
                    Canvas canvas = new Canvas(Projector.this.inkView.getCastBitmap());
                    Projector.this.drawMedia(media, canvas, bitmap);
                }
            }

            @Override
            public void onPlayCompleted(PGMedia media) {
                if (Projector.this.isCastActivity()) {
                    Projector projector = Projector.this;
                    // When playback ends, the slide frame is restored from the renderer's buffer.
                    projector.setFrameBitmap(projector.renderer2.getBufferImg().j(), false);
                }
                Projector.this.videoPlaying = false;
            }
        });
    }

    private void rebuildHiddenState() {
        // Both maps are rebuilt from scratch on every call.
        if (drawOrderMap == null) {
            drawOrderMap = new Hashtable<>();
        }
        if (drawOrderMap.size() > 0) {
            drawOrderMap.clear();
        }
        if (pointMap == null) {
            pointMap = new Hashtable<>();
        }
        pointMap.clear();
        int length = shapes.length;
        Hashtable<Integer, Integer> added = new Hashtable<>();
        Rectangle rectangle = new Rectangle();
        if (animEntries != null) {
            int[] ids = stepFlags;
            if (ids != null) {
                int lastId = -1;
                int nextIndex = length;
                // walk the animated objects from last to first
                for (int i = ids.length - 1; i >= 0; i--) {
                    int id = stepFlags[i];
                    int[][] entries = animEntries.get(id);
                    if (entries != null) {
                        // Each animated object's bounds, shifted by attribute columns 6 and 7, are
                        // merged into dirtyRect once. When dirtyRect is set, objectBounds must
                        // hold every such id.
                        if (dirtyRect != null && added.get(id) == null) {
                            Rectangle bounds = objectBounds.get(id);
                            int x = bounds.x;
                            int[][] attributes = shapeAttributes;
                            rectangle.setBounds(x + attributes[id][6], bounds.y + attributes[id][7], bounds.width,
                                    bounds.height);
                            if (!dirtyRect.contains(rectangle)) {
                                dirtyRect.add(rectangle);
                            }
                            added.put(id, id);
                        }
                        int entryCount = entries.length;
                        boolean hasLaterEntry = false;
                        // An object is kept out of drawOrderMap only when its first entry is null
                        // and some entry from index 2 onward is set. Index 1 is never examined
                        // here.
                        if (entries[0] == null) {
                            for (int n = 2; n < entryCount; n++) {
                                if (entries[n] != null) {
                                    hasLaterEntry = true;
                                    break;
                                }
                            }
                        }
                        if (!hasLaterEntry) {
                            drawOrderMap.put(id, id);
                        }
                        // cacheNextStep runs once for each run of equal ids. The first call gets
                        // the shape count as its next index, and each later call gets the id
                        // handled just before it.
                        if (lastId != id) {
                            cacheNextStep(stepFlags[i], nextIndex, length);
                            lastId = id;
                            nextIndex = lastId;
                        }
                    }
                }
            }
        }
        paintSlide(false);
        // The dirty regions are dropped after painting, so the next rebuild starts from empty.
        dirtyRect = null;
        dirtyRect2 = null;
    }

    private boolean canTransition(boolean isLast, boolean isHit, boolean isFirst) {
        return removeFinishedItems(isLast, isHit, isFirst, false);
    }

    public static Hashtable<Integer, Shape[]> getFrameCache() {
        return frameCache;
    }

    private void refreshAnimation(boolean forward) {
        nextStep(forward, -1);
    }

    public int[] getSlideSequence() {
        return slideIndices;
    }

    public void updateBounds(int width, int height, boolean landscapeMode) {
        drawing = true;
        boolean landscape = this.landscape;
        int viewHeight;
        int viewWidth;
        // The notes pane takes space only in landscape, non-folded mode. In portrait it takes
        // height, otherwise width. For example, 1080x1920 with remarksHeight 600 gives a 1080x1320
        // view.
        if (width < height) {
            viewHeight = landscape && !isFoldedLandscape() ? height - remarksHeight : height;
            viewWidth = width;
        } else {
            if (landscape && !isFoldedLandscape()) {
                viewWidth = width - remarksWidth;
            } else {
                viewWidth = width;
            }
            viewHeight = height;
        }
        // Two separate rectangles of the same size are created, not one shared instance.
        sharedRects = new Rectangle[]{new Rectangle(0, 0, viewWidth, viewHeight), new Rectangle(0, 0, viewWidth, viewHeight)};
        setCanvasSize(viewWidth, viewHeight);
        layoutSlide(viewWidth, viewHeight, false);
        layoutViews(width, height);
        drawing = false;
    }

    public Rectangle getRendererBounds() {
        return renderer2.getBounds();
    }

    /**
     * Slide numbers in slideIndices are 1-based. This returns true only when every slide from
     * currentIndex to the end is hidden or null, and currentIndex is inside the sequence. An empty
     * tail gives false.
     */
    public boolean hasVisibleSlideFrom(int currentIndex) {
        for (int i = currentIndex; i < this.slideIndices.length; ++i) {
            BasicSlide slide = this.presentation.getSlide(this.slideIndices[i] - 1);
            if (slide != null && !slide.isHide()) {
                return false;
            }
        }
        return currentIndex < this.slideIndices.length;
    }

    public boolean isFinished() {
        // Playback counts as finished once frameIndex reaches bufferLayers.
        return !(this.currentStep < this.stepTotal);
    }

    public void resetAndRedraw(int width, int height) {
        drawing = true;
        finishStep();
        resetEffects();
        setSharedSlideActions(null);
        boolean landscape = this.landscape;
        int viewHeight;
        int viewWidth;
        if (width < height) {
            viewHeight = landscape && !isFoldedLandscape() ? height - remarksHeight : height;
            viewWidth = width;
        } else {
            if (landscape && !isFoldedLandscape()) {
                viewWidth = width - remarksWidth;
            } else {
                viewWidth = width;
            }
            viewHeight = height;
        }
        sharedRects = new Rectangle[]{new Rectangle(0, 0, viewWidth, viewHeight), new Rectangle(0, 0, viewWidth, viewHeight)};
        setCanvasSize(viewWidth, viewHeight);
        layoutSlide(viewWidth, viewHeight, false);
        viewTransform.setLocation(0.0, 0.0);
        // The graphics contexts and images are released so that ensureBuffers recreates them at
        // the new canvas size.
        if (this.drawCanvas != null) {
            this.drawCanvas.disposeView();
            this.drawCanvas.dispose();
            this.drawCanvas = null;
        }
        if (this.canvasHolder != null) {
            this.canvasHolder.disposeView();
            this.canvasHolder.dispose();
            this.canvasHolder = null;
        }
        if (this.bitmapBuffer != null) {
            this.bitmapBuffer.flush();
            this.bitmapBuffer = null;
        }
        if (this.currentImage != null) {
            this.currentImage.flush();
            this.currentImage = null;
        }
        if (this.bitmap2 != null) {
            this.bitmap2.flush();
            this.bitmap2 = null;
        }
        ensureBuffers();
        drawing = false;
        dirtyRect = null;
        paintSlide(false);
        if (animationsEnabled) {
            boolean wasDrawingEnabled = this.drawingEnabled;
            // The step reached before the reset is saved before showSlide. The replay below runs
            // until frameIndex is back at this value.
            int targetFrame = currentStep;
            showSlide(presentation.getSlide(slideIndices[currentSlideIndex] - 1), playMode);
            // Drawing is switched off while the earlier steps are replayed, so intermediate frames
            // are not shown. It is restored afterwards.
            this.drawingEnabled = false;
            // replay the steps already shown before the resize
            while (currentStep < targetFrame) {
                playNextPendingStep();
                saveFrame(currentStep - 1);
                clampHitIndex(stepEnd);
                drawSlide(renderer2.getBufferG2d(), false);
                applyStepOffsets();
            }
            if (animEntries != null && stepFlags != null) {
                drawSlide(renderer2.getBufferG2d(), false);
            } else {
                renderer2.setBackImage(this.currentImage);
            }
            this.drawingEnabled = wasDrawingEnabled;
        } else {
            renderer2.setBackImage(this.currentImage);
        }
        boundsReady = false;
        renderer2.setShpeClip(null);
        renderer2.redraw(true);
        layoutViews(width, height);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void gotoSlide(int index) {
        // Navigation needs a slide sequence and a positive scaled size. Otherwise the show quits.
        if (this.slideIndices != null && !(getScaledWidth() <= 0.0F) && !(getScaledHeight() <= 0.0F)) {
            // in list mode the index is a slide number that has to be found in the play sequence
            if (enabled && this.presentation.getListType() != 0) {
                int slideCount = this.presentation.getSlideCount();
                int[] numbers = new int[slideCount];
                for (int i = 0; i < slideCount; i++) {
                    numbers[i] = i + 1;
                }
                int found = 0;
                for (int i = 0; i < this.slideIndices.length; i++) {
                    // The loop fills numbers[i] with i + 1, so numbers[index] is the slide number
                    // index + 1, and index must be below the slide count. For index 2 and a
                    // sequence of {1, 3, 5}, slide number 3 is found at position 1. When no match
                    // is found, position 0 is used.
                    if (numbers[index] == this.slideIndices[i]) {
                        found = i;
                        break;
                    }
                }
                index = found;
            }
            BasicSlide slide = this.presentation.getSlide(this.slideIndices[index] - 1);
            // The whole run of consecutive hidden slides is collected. hiddenIndices is not
            // cleared here, so it grows across calls. hiddenSlideList refers to the same list.
            if (slide != null && slide.isHide() && hideSkipped) {
                hiddenIndices.add(Integer.valueOf(index));
                int next = index + 1;
                while (next < this.slideIndices.length) {
                    BasicSlide following = this.presentation.getSlide(this.slideIndices[next] - 1);
                    if (following == null || !following.isHide()) {
                        break;
                    }
                    hiddenIndices.add(Integer.valueOf(next));
                    next++;
                }
                hiddenSlideList = hiddenIndices;
                // For play type 1, the index jumps to the first slide after the hidden run. That
                // may be past the end, in which case it wraps to 0 below.
                if (this.presentation.getPresentationView().getPlayType() == 1) {
                    index = next;
                }
            }
            if (index >= this.slideIndices.length) {
                index = 0;
            }
            if (this.slideIndices.length == 0) {
                quit();
                return;
            }
            ensureBuffers();
            if (index < 0) {
                index = 0;
            }
            currentSlideIndex = index;
            int slideNumber = this.slideIndices[index] - 1;
            BasicSlide target;
            try {
                target = this.presentation.getSlide(this.slideIndices[index] - 1);
            } catch (NullPointerException e) {
                return;
            }
            if (target == null) {
                next();
                return;
            }
            if (animController.ready && allSlidesHidden()) {
                showSlide(target, playMode, false);
                transitionType = currentSlide.getTransitionType();
                prepareTransition();
                showFrame(null, bitmapBuffer, slideNumber);
            } else if (!listening && !enabled && target.isHide() && !allSlidesHidden()) {
                refreshAnimation(true);
            } else {
                showSlide(target, playMode);
                transitionType = currentSlide.getTransitionType();
                prepareTransition();
                showFrame(null, bitmapBuffer, slideNumber);
                // The slide two positions ahead is rendered in advance when it is visible. This
                // condition keeps index + 2 inside the sequence; for index 3 of 10, position 5 is
                // preloaded.
                if (index < this.slideIndices.length - 2) {
                    index += 2;
                    BasicSlide preload = this.presentation.getSlide(this.slideIndices[index] - 1);
                    if (preload != null && !preload.isHide()) {
                        renderer2.onSlideStep(preload, scaleX2, scaleY2);
                    }
                }
            }
            return;
        }
        quit();
    }

    public void updateRegion(int width, int height) {
        // The resize and the media resize happen between beginUpdate and endUpdate, so the
        // renderer applies them as one update.
        renderer2.renderer.beginUpdate();
        updateBounds(width, height, landscape);
        resizeMedia();
        renderer2.renderer.endUpdate();
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void onSwipe(float fromX, float fromY, float toX, float toY) {
        float dx = toX - fromX;
        float dy = toY - fromY;
        // Moves of 20 or less on both axes are ignored as taps.
        if (!(Math.abs(dx) > 20.0F) && !(Math.abs(dy) > 20.0F)) {
            return;
        }
        // A swipe goes forward only when it moves left and is mainly horizontal, or moves up and
        // is mainly vertical. Everything else goes back, including exact diagonals: dx = -30, dy =
        // -30 calls previous().
        boolean next = toX < fromX && Math.abs(dx) > Math.abs(dy) || toY < fromY && Math.abs(dy) > Math.abs(dx);
        if (next) {
            if (this.playState == 2) {
                this.backupAutoFlag();
            }
            this.next();
        } else {
            this.previous();
        }
    }

    public void stopPlayback() {
        // Drawing stops first. Without an animation, the renderer goes into its paused state (resumeAnimator:
        // its ticks only redraw, which draws state 3 to its end) only on the first call, since state 3 is checked.
        drawingEnabled = false;
        if (animated2) {
            advanceAnimation(false);
        } else if (playState != 3) {
            playState = 3;
            renderer2.renderer.resumeAnimator();
        }
    }

    public RemarksLayout getPresenter() {
        return animView;
    }

    public synchronized void drawFrame(GraphicsContext target) {
        // Runs only outside autoPlay3 and when not already inside a frame; ready stays true until
        // the frame ends. If the renderer is not ready, nothing changes.
        if (!autoPlay3 && !ready) {

            if (!renderer2.isReady()) {
                return;
            }

            ready = true;

            if (playState == 3) {

                GraphicsContext tg = graphics;
                if (transitionType != 0 && transitionType != 17) {
                    if (transitionType == 18) {
                        // Type 18 only fills black once; no per-frame drawing follows for it.
                        if (!fadeOut) {
                            tg.setColor(Color.black);
                            tg.fillRect(0, 0, canvasWidth, canvasHeight);
                            frameDelay = 18;
                            fadeOut = true;
                            elapsed = 0;
                        }
                    } else {
                        if (!fadeOut) {
                            frameDelay = 36;
                            fadeOut = true;
                            // effectTable holds three ints per entry: flags at the base, a path
                            // index at +1 and a clip shape kind at +2. effectBase selects the
                            // entry for transitionType, clipIndex the one for endIndex.
                            effectBase = transitionType * 3;
                            clipIndex = endIndex * 3;
                            elapsed = 0;
                            final int[] effects = TransitionData.effectTable;
                            effectFlags = effects[effectBase];
                            int[] pts;
                            if (slideBounds == null) {// 获取幻灯片区域
                                // Reused across transitions so no new rectangle is allocated each
                                // time.
                                slideBounds = new Rectangle(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
                            } else {
                                slideBounds.setBounds(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
                            }
                            if (clipIndex != 0) {
                                // Skipped when clipIndex is 0, so entry 0 never supplies an offset
                                // path.
                                pts = TransitionData.pathTable[effects[clipIndex + 1]];
                                alphaOffsets = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                // The result holds an x,y pair per frame, read at elapsed * 2 and
                                // elapsed * 2 + 1.
                                alphaOffsets = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, alphaOffsets, frameDelay, false);
                            }

                            // 填充变量
                            if ((effectFlags & 0x0001) != 0) {
                                if (transitionType == 7) {
                                    pts = TransitionData.pathTable[1];
                                    alphaValues = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    alphaValues = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, alphaValues, frameDelay, false);
                                    pts = TransitionData.pathTable[2];
                                    alphaOffsets = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    alphaOffsets = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, alphaOffsets, frameDelay, false);
                                } else if (transitionType == 8) {
                                    pts = TransitionData.pathTable[3];
                                    alphaValues = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    alphaValues = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, alphaValues, frameDelay, false);
                                    pts = TransitionData.pathTable[0];
                                    alphaOffsets = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    alphaOffsets = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, alphaOffsets, frameDelay, false);
                                } else {
                                    pts = TransitionData.pathTable[effects[effectBase + 1]];
                                    alphaValues = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    alphaValues = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, alphaValues, frameDelay, false);
                                }
                            }
                            if ((effectFlags & 0x0010) != 0) {// 裁剪
                                if (transitionType == 7 || transitionType == 8) {
                                    // These two types draw two pieces, so the shapes are built
                                    // with a count of 2 instead of one per frame.
                                    clipShapes = AnimationPathHelper.getShapes(effects[effectBase + 2], 2, slideBounds);
                                } else {
                                    clipShapes = AnimationPathHelper.getShapes(effects[effectBase + 2], frameDelay, slideBounds);
                                }
                            }
                            if ((effectFlags & 0x0002) != 0) {// 旋转
                                alphaFactors = new float[frameDelay];
                                // Two full turns over the effect. With 36 frames the step is π/9,
                                // and frame i is at (i+1)π/9.
                                double step = Math.PI * 4.0 / frameDelay;
                                for (int i = 0; i < frameDelay; i++) {
                                    alphaFactors[i] = (float) ((i + 1) * step);
                                }
                            }
                            if ((effectFlags & 0x0004) != 0) {// 缩放
                                cachedScales = new float[frameDelay];
                                // Scale reaches exactly 1 on the last frame: 1/36, 2/36 … 36/36.
                                float step = 1.0f / frameDelay;
                                for (int k = 0; k < frameDelay; k++) {
                                    cachedScales[k] = (k + 1) * step;
                                }
                            }
                            if ((effectFlags & 0x0100) != 0) {// 透明度
                                // This runs after the other arrays were built for 36 frames, so
                                // only their first 3 (or 9) entries get used. With 3 frames the
                                // alpha steps are 1/3, 2/3 and 1.
                                frameDelay = 3;// 播放的帧动画次数
                                if (transitionType == 21) {
                                    frameDelay = 9;
                                }
                                alphaSteps = new float[frameDelay];
                                float step = 1.0f / frameDelay;
                                for (int k = 0; k < frameDelay; k++) {
                                    alphaSteps[k] = (k + 1) * step;
                                }
                                if (transitionType == 21) {
                                    tg.setColor(Color.black);
                                    tg.fillRect(0, 0, canvasWidth, canvasHeight);
                                }
                            }
                        }

                        if (tg != null) {
                            if (transitionType != 7 && transitionType != 8) {
                                if (elapsed <= frameDelay - 1) {
                                    boolean draw = true;// 是否绘制图形

                                    // tg is the shared graphics field. Its transform and clip must
                                    // be restored after the frame, or translations and clips pile
                                    // up across frames.
                                    final AffineTransform oldXf = tg.getTransform();
                                    final Object oldClip = GraphicsUtil.save(tg);
                                    // The end-entry offset path is not applied when drawMode is 3.
                                    if (clipIndex != 0 && drawMode != 3) {
                                        if (alphaOffsets != null) {
                                            tg.translate(alphaOffsets[elapsed * 2], alphaOffsets[elapsed * 2 + 1]);
                                        }
                                        GraphicsUtil.clip(tg, bounds);
                                    }

                                    if (alphaValues != null) {
                                        tg.translate(alphaValues[elapsed * 2], alphaValues[elapsed * 2 + 1]);
                                        GraphicsUtil.clip(tg, bounds);
                                    }

                                    if (clipShapes != null) {
                                        Shape clip;
                                        // If there are more frames than shapes, the last shape is
                                        // kept.
                                        if (elapsed < clipShapes.length) {
                                            clip = clipShapes[elapsed];
                                        } else {
                                            clip = clipShapes[clipShapes.length - 1];
                                        }
                                        GraphicsUtil.clip(tg, clip);

                                        // For kinds 2 to 5 the clip is narrowed to the strip
                                        // between this frame's shape and a neighbouring one, plus
                                        // 1 pixel for truncation. tg is not cleared between
                                        // frames, so earlier strips stay painted.
                                        if ((effectFlags & 0x0010) != 0) {
                                            if (TransitionData.effectTable[effectBase + 2] == 2) {
                                                // This needs a previous shape, so frame 0 is not
                                                // narrowed.
                                                if (elapsed > 0) {
                                                    final int h = (int) (Math.abs((clip.getBounds().getY() - clipShapes[elapsed - 1].getBounds().getY())));
                                                    GraphicsUtil.clipRect(tg, (int) clip.getBounds().getX(), (int) clip.getBounds().getY(), (int) clip.getBounds().getWidth(),
                                                            h + 1);
                                                }
                                            } else if (TransitionData.effectTable[effectBase + 2] == 3) {
                                                // Reads clipShapes[elapsed + 1], so this stops two
                                                // frames before the end to stay in range.
                                                if (elapsed < frameDelay - 2) {
                                                    final Shape next = clipShapes[(elapsed + 1)];
                                                    final Rectangle bounds = clip.getBounds();
                                                    final int w = (int) (Math.abs((bounds.getX() - next.getBounds().getX())));
                                                    GraphicsUtil.clipRect(tg, (int) bounds.getX(), (int) bounds.getY(), w + 1, (int) bounds.getHeight());
                                                }
                                            } else if (TransitionData.effectTable[effectBase + 2] == 4) {
                                                if (elapsed > 0) {
                                                    final Shape prev = clipShapes[elapsed - 1];
                                                    final Rectangle bounds = clip.getBounds();
                                                    final int w = (int) (Math.abs((bounds.getX() - prev.getBounds().getX())));
                                                    GraphicsUtil.clipRect(tg, (int) bounds.getX(), (int) bounds.getY(), w + 1, (int) bounds.getHeight());
                                                }
                                            } else if (TransitionData.effectTable[effectBase + 2] == 5) {
                                                if (elapsed < frameDelay - 2) {
                                                    final Shape next = clipShapes[(elapsed + 1)];
                                                    final Rectangle bounds = clip.getBounds();
                                                    final int h = (int) (Math.abs((bounds.getY() - next.getBounds().getY())));
                                                    GraphicsUtil.clipRect(tg, (int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth(), h + 1);
                                                }
                                            }
                                        }
                                    }

                                    if (alphaFactors != null) { // 旋转
                                        // Past the midpoint (elapsed above 18 of 36) the finished
                                        // image is drawn unrotated, and scaling and alpha are
                                        // skipped for that frame.
                                        if (elapsed > (int) (frameDelay * 0.5)) {
                                            if (landscape) {
                                                tg.drawImage(currentImage, 0, 0, null);
                                            } else {
                                                tg.drawImage(currentImage, 0, 0, renderer2.getWidth(), renderer2.getHeight(), null);
                                            }
                                            draw = false;
                                        } else {
                                            tg.rotate(alphaFactors[elapsed], slideBounds.getCenterX(), slideBounds.getCenterY());
                                        }
                                    }

                                    if (draw && cachedScales != null) { // 缩放
                                        // Scales about the slide centre rather than the origin.
                                        tg.translate(slideBounds.getCenterX(), slideBounds.getCenterY());
                                        tg.scale(cachedScales[elapsed], cachedScales[elapsed]);
                                        tg.translate(-slideBounds.getCenterX(), -slideBounds.getCenterY());
                                    }

                                    if (draw && alphaSteps != null) { // 透明度
                                        float xXa = alphaSteps[elapsed];
                                        tg.setComposite(AlphaComposite.getInstance(3, xXa));

                                        if (transitionType == 21) {
                                            try {
                                                // Type 21 sleeps 50 ms per step inside the
                                                // synchronized method, so the lock is held during
                                                // the sleep.
                                                Thread.sleep(50L);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    tg.drawImage(currentImage, 0, 0, null);
                                    tg.setTransform(oldXf);
                                    GraphicsUtil.restore(tg, oldClip);
                                }
                            } else if (elapsed < frameDelay && elapsed != 0 && alphaValues != null && alphaOffsets != null) {
                                final AffineTransform oldXf = tg.getTransform();
                                final Object oldClip = GraphicsUtil.save(tg);

                                tg.translate(alphaValues[elapsed * 2], alphaValues[elapsed * 2 + 1]);

                                GraphicsUtil.clip(tg, clipShapes[0]);
                                if (landscape) {
                                    tg.drawImage(currentImage, 0, 0, null);
                                } else {
                                    tg.drawImage(currentImage, 0, 0, renderer2.getWidth(), renderer2.getHeight(), null);
                                }
                                tg.setTransform(oldXf);
                                GraphicsUtil.restore(tg, oldClip);

                                final AffineTransform oldXf2 = tg.getTransform();
                                final Object oldClip2 = GraphicsUtil.save(tg);

                                tg.translate(alphaOffsets[elapsed * 2], alphaOffsets[elapsed * 2 + 1]);

                                GraphicsUtil.clip(tg, clipShapes[1]);
                                if (landscape) {
                                    tg.drawImage(currentImage, 0, 0, null);
                                } else {
                                    tg.drawImage(currentImage, 0, 0, renderer2.getWidth(), renderer2.getHeight(), null);
                                }
                                tg.setTransform(oldXf2);
                                GraphicsUtil.restore(tg, oldClip2);
                            }
                        }
                    }
                } else if (!fadeOut) {
                    // 无切换效果时只保留最后几帧
                    frameDelay = 18;
                    // With no visible effect only the tail is played. elapsed starts at 15, the
                    // next increments give 16 and 17 showing the back buffer, and 18 reaches the
                    // end branch.
                    elapsed = 18 - 3;
                    fadeOut = true;
                }
            }

            // elapsed counts frames already drawn. While it is below frameDelay the back buffer is
            // shown.
            if (++elapsed < frameDelay) {// 效果未结束，保持不变

                target.drawImage(backBuffer, 0, 0, null);

                // 设置播放帧
                if (transitionType != 0 && transitionType != 17 && isCastActivity()) {
                    // During a real transition the cast frame is taken from the renderer buffer on
                    // every frame. With no effect only the final frame is sent.
                    setFrameBitmap(renderer2.getBufferImg().getBitmap(), false);
                }
            } else { // 动画效果结束
                target.drawImage(currentImage, 0, 0, null);

                // 设置播放帧
                if (isCastActivity()) {
                    setFrameBitmap(renderer2.getBufferImg().getBitmap(), false);
                }

                playState = 0;
                // Ending takes several calls. With frameDelay 18, the end branch draws
                // currentImage at elapsed 18, 19 and 20 and returns early each time. Only at 21
                // (frameDelay + 3) do cleanup and advancing run.
                if (elapsed < frameDelay + 3) {
                    ready = false;
                    return;
                }
            }

            if (playState != 3) {

                renderer2.renderer.reset();
                // These must be cleared because the drawing code picks effects by null checks. A
                // stale array would apply the previous transition's effect to the next one.
                alphaValues = null;

                clipShapes = null;
                alphaFactors = null;
                cachedScales = null;

                alphaSteps = null;
                alphaOffsets = null;
                elapsed = 0;
                frameDelay = 18;
                // fadeOut false makes the next state-3 frame rebuild all effect data, and
                // frameDelay goes back to its default of 18.
                fadeOut = false;
                // Continues with the next animation step only if there are buffered layers,
                // animated indices, or play type 2.
                if (stepTotal > 0 || animatedIndices != null || presentation.getPresentationView().getPlayType() == 2) {
                    advanceAnimation(true);
                }
            }
            ready = false;
        }
    }

    public ShapeObject[] getObjects4() {
        return backupShapes;
    }

    protected void onStateChanged(boolean playing, int mode) {

    }

    public void releasePlayers() {// 释放
        if (activePlayers != null) {
            for (int i = 0; i < activePlayers.size(); i++) {
                // Detaches animController from every media player; the list itself is kept.
                activePlayers.get(i).getMedia().removeVideoPlayer(animController);
            }
        }
    }

    public Shape[] getObjectBounds() {
        if (backupShapes == null) {
            return null;
        }

        // Built once and kept while layers is non-null, so later changes to scale, offset or
        // shapeBounds are not picked up. Entries stay null for null objects.
        if (layers == null) {
            int len = backupShapes.length;
            layers = new Shape[len];
            for (int i = 0; i < len; i++) {
                if (backupShapes[i] != null) {
                    // Stored bounds take priority. Otherwise the object's bounds are scaled by
                    // scaleX2 and scaleY2 and offset by viewTransform.
                    layers[i] = shapeBounds.get(mapIndex(backupShapes[i].getObjectID()));
                    if (layers[i] == null) {
                        layers[i] = ShapeHelper.transformShape(backupShapes[i].getObjectShapeBounds(), scaleX2, scaleY2, viewTransform).getBounds();
                    }
                }
            }
        }

        return layers;
    }

    /**
     * 转换形状
     */
    public Shape transformShape(Shape shape, double zoomX, double zoomY, Point2D offset) {
        return transformShape(shape, zoomX, zoomY, offset, false);
    }

    /**
     * 停止
     */
    protected void pause() {
        drawingEnabled = true;
        int oldMode = playState;
        if (oldMode == 2) {
            autoResume = false;
        } else if (oldMode == 3) {
            autoResume = true;
        }
        // && binds tighter than ||. State 2 always pauses; states 0 and 3 pause only when
        // autoAdvance3 is set.
        if (oldMode == 2 || autoAdvance && (oldMode == 0 || oldMode == 3)) {
            playState = 1;
            if (animator != null) {
                animator.pause();
            }
            canReverse = true;
        }

        // Called even when the state was not changed.
        renderer2.renderer.pauseAnimator();
    }

    /**
     * 形状变换
     *
     * @param sp     形状
     * @param zoomX  缩放
     * @param zoomY  缩放
     * @param offset 转换点
     * @param copy   是否开启副本
     */
    public Shape transformShape(Shape sp, double zoomX, double zoomY, Point2D offset, boolean copy) {
        // 优化处理
        if (!copy && (offset == null || offset.equals(defaultOffset)) && zoomX == 1 && zoomY == 1) {
            // Returns the same instance when no copy is requested and the transform is the
            // identity.
            return sp;
        }
        if (offset == null) {
            // A null offset means the origin, so defaultOffset is reset to (0,0) before use.
            defaultOffset.setLocation(0.0, 0.0);
            offset = defaultOffset;
        }

        if (sp instanceof Rectangle2D) {
            RectangularShape r = (Rectangle2D) sp;
            // The result is written into the shared clipPath and the next call overwrites it, so
            // callers that keep it must copy. Example: (10, 20, 100, 50) with zoom 2 and offset
            // (5, 5) gives (25, 45, 200, 100).
            clipPath.setRect(r.getX() * zoomX + offset.getX(),
                    r.getY() * zoomY + offset.getY(), r.getWidth() * zoomX,
                    r.getHeight() * zoomY);
            // 宽高为负时置空
            if (clipPath.getWidth() < 0 || clipPath.getHeight() < 0) {
                // A negative zoom gives a negative size, which is collapsed to an empty rectangle
                // at the origin.
                clipPath.setRect(0, 0, 0, 0);
            }
            return clipPath;
        }

        // Translation then scale maps a point p to offset + zoom * p, the same mapping as the
        // rectangle branch.
        rotationTransform.setToTranslation(offset.getX(), offset.getY());
        rotationTransform.scale(zoomX, zoomY);
        return rotationTransform.createTransformedShape(sp);
    }

    /**
     * 绘制放映幻灯片的当前动画帧
     */
    public void drawSlide(GraphicsContext g2, boolean dirty) {
        try {
            // While paused, stopping or hidden, nothing is drawn, the frame does not advance, and
            // the view clip is left unchanged.
            if (paused || stopping || drawing) {
                return;
            }
            quitIfMasterChanged();
            int frame = this.currentFrame;
            int frames = this.stepEnd;
            // lastFrame is computed from stepEnd before the slideshow sentinel is replaced
            // below. Snapping currentFrame afterwards uses the replaced count.
            boolean lastFrame = frame >= frames - 1;
            // 到达末帧时先再绘制三次，之后才按末帧处理
            if (lastFrame) {
                // While this counter is below 3, reaching the end still paints an ordinary frame.
                // Only the fourth such call onward takes the last-frame path, which stops the
                // animation and snaps the frame index.
                int retries = this.endFrameRetries;
                if (retries < 3) {
                    this.endFrameRetries = retries + 1;
                    lastFrame = false;
                }
            }
            boolean slideShow = this.autoAdvance;
            // In slideshow mode, a stepEnd of 1073741823 is replaced by textFrames when
            // text-animated shapes exist, and by totalFrames otherwise.
            if (slideShow && frames == 1073741823 && animatedIndices != null) {
                this.stepEnd = textFrames;
            } else if (slideShow && frames == 1073741823) {
                this.stepEnd = totalFrames;
            }
            if (lastFrame) {
                this.currentFrame = this.stepEnd - 1;
            }
            // This captures the transform once per frame. Every shape starts from it, so one
            // shape's effect transform never carries over to the next.
            baseTransform = g2.getTransform();
            if (this.animEntries != null) {
                int[] order = stepFlags;
                if (order != null) {
                    int length = order.length;
                    dirtyRect = null;
                    PGRenderUtils.animationPainting = true;
                    wordPainted = false;
                    GraphicsContext g = g2;
                    for (int position = 0; position < length; position++) {
                        int shapeIndex = stepFlags[position];
                        // applyEffect may replace g, so a null returned by an earlier shape's
                        // effect ends the whole frame here and stops the animation.
                        if (g == null) {
                            finishStep();
                            break;
                        }
                        g.setTransform(baseTransform);
                        // The background image is drawn once per frame, under slideBounds, before
                        // the first shape. Later shapes draw over it.
                        if (position == 0) {
                            GraphicsUtil.c(g);
                            GraphicsUtil.d(g, bounds);
                            g.drawImage(this.bitmapBuffer, 0, 0, null);
                            GraphicsUtil.restore(g, backBuffer2);
                        }
                        // These run before every shape, so the effect fields read below start from
                        // their reset values rather than those left by the previous shape.
                        resetEffects();
                        resetDefaults();
                        int[][] effects = this.animEntries.get(shapeIndex);
                        if (effects != null) {
                            AffineTransform shapeTransform = baseTransform;
                            Shape shapeClip = backBuffer2;
                            AffineTransform effectTransform;
                            if (effects[0] != null) {
                                // When bit 2 of the first shape effect is clear, the shape is
                                // skipped entirely. It adds nothing to the dirty region, its
                                // overlapping neighbours are not repainted, and the trailing
                                // b_2.a(g, defaultClip) is not reached for this shape.
                                if ((effects[0][0] & 2) == 0) {
                                    continue;
                                }
                                applyingEffect = true;
                                g = renderFrame(g, effects[0], this.currentFrame, shapeIndex, 0, -1);
                                shapeTransform = g.getTransform();
                                shapeClip = g.getClip();
                                if (editMode) {
                                    if (recordEndState) {
                                        int flags = effects[0][0];
                                        if ((flags & 4) != 0) {
                                            saveState();
                                            int keep = flags & 8;
                                            if (keep != 0 && entryPoints.get(shapeIndex) == null) {
                                                // Scale is stored only when both axes differ from
                                                // 1.0. Otherwise only the translation is stored, and
                                                // only if moved is set; moved is then cleared. Only
                                                // the first end state recorded for a shape is kept.
                                                if (scaleX != 1.0F && scaleY != 1.0F) {
                                                    // Slots 2 and 3 each pack two values as pivot*100 *
                                                    // 10000 + scale*100. For example, pivotX 0.5 and
                                                    // scaleX 1.25 give 50 * 10000 + 125 = 500125.
                                                    // Reading it back with % 10000 / 100.0 gives 1.25,
                                                    // which only works while scale*100 stays below
                                                    // 10000.
                                                    entryPoints.put(shapeIndex,
                                                            new int[]{(int) moveX, (int) moveY,
                                                            (int) (referPointX * 100.0F) * 10000 + (int) (scaleX * 100.0F),
                                                            (int) (referPointY * 100.0F) * 10000 + (int) (scaleY * 100.0F)});
                                                } else if (hasMove) {
                                                    hasMove = false;
                                                    entryPoints.put(shapeIndex,
                                                            new int[]{(int) moveX, (int) moveY});
                                                }
                                            }
                                            if (keep != 0 && floatAnimParams.get(shapeIndex) == null
                                                    && rotation != 0.0F) {
                                                // Rotation is stored times 1000 and the pivot times
                                                // 100. For example, rotation 0.5 with pivot (0.25,
                                                // 0.75) is stored as {500, 25, 75}.
                                                floatAnimParams.put(shapeIndex,
                                                        new float[]{rotation * 1000.0F, referPointX * 100.0F, referPointY * 100.0F});
                                            }
                                        }
                                    } else {
                                        saveState();
                                    }
                                } else if ((effects[0][0] & 1) != 0) {
                                    stateSaved = true;
                                }
                                effectTransform = shapeTransform;
                            } else {
                                effectTransform = null;
                            }
                            boolean shapePainted;
                            if (effects[1] != null) {
                                if ((effects[1][0] & 2) == 0) {
                                    shapePainted = false;
                                } else {
                                    applyingEffect = true;
                                    g = renderFrame(g, effects[1], this.currentFrame, shapeIndex, 1, -1);
                                    effectTransform = g.getTransform();
                                    if (editMode) {
                                        if (stateSaved) {
                                            applyDefaults();
                                        }
                                        AnimationInfo info = animations.get(effects[1][2]);
                                        // For an entrance whose effect type is 4 and effect index
                                        // 0, with no skip requested: outside the slideshow and
                                        // without a controller, the frame index jumps to the end.
                                        // With a controller, media is started only on a dirty
                                        // repaint.
                                        if (playMode == 0 && info.getEffectType() == 4
                                                && info.getEffectIndex() == 0 && !skipEntrance) {
                                            if (!this.autoAdvance && animController == null) {
                                                this.currentFrame = this.stepEnd;
                                            }
                                            if (animController != null && dirty) {
                                                startShapeMedia(shapeIndex, true, position, true);
                                            }
                                        }
                                        if (recordEndState) {
                                            int flags = effects[1][0];
                                            if ((flags & 4) != 0) {
                                                int[][] shapeFlags = this.shapeData;
                                                // Column 13 decides the paint flag: below 2 it takes
                                                // column 14, otherwise the fixed value 721.
                                                // Paragraph text flags use columns 23 and 24 at the
                                                // same per-paragraph offset.
                                                paintShape(g, shapeIndex, shapeFlags[shapeIndex][13] < 2
                                                        ? shapeFlags[shapeIndex][14] : 721);
                                                int keep = flags & 8;
                                                if (keep != 0 && entryPoints.get(shapeIndex) == null) {
                                                    if (scaleX != 1.0F && scaleY != 1.0F) {
                                                        entryPoints.put(shapeIndex,
                                                                new int[]{(int) moveX, (int) moveY,
                                                                (int) (referPointX * 100.0F) * 10000 + (int) (scaleX * 100.0F),
                                                                (int) (referPointY * 100.0F) * 10000 + (int) (scaleY * 100.0F)});
                                                    } else if (hasMove) {
                                                        hasMove = false;
                                                        entryPoints.put(shapeIndex,
                                                                new int[]{(int) moveX, (int) moveY});
                                                    }
                                                }
                                                if (keep != 0 && floatAnimParams.get(shapeIndex) == null
                                                        && rotation != 0.0F) {
                                                    floatAnimParams.put(shapeIndex,
                                                            new float[]{rotation * 1000.0F, referPointX * 100.0F, referPointY * 100.0F});
                                                }
                                            }
                                        } else {
                                            int[][] shapeFlags = this.shapeData;
                                            paintShape(g, shapeIndex, shapeFlags[shapeIndex][13] < 2
                                                    ? shapeFlags[shapeIndex][14] : 721);
                                        }
                                        // The composite is reset to com.android.java.awt.AlphaComposite.f with
                                        // white only once no effect is pending. While one is
                                        // pending, the changed composite stays in force for the
                                        // text drawn after the shape.
                                        if (!stateSaved && hasAlpha) {
                                            hasAlpha = false;
                                            g.setComposite(com.android.java.awt.AlphaComposite.f);
                                            g.setColor(Color.white);
                                        }
                                        shapePainted = true;
                                    } else if ((effects[1][0] & 1) == 0) {
                                        shapePainted = false;
                                    } else {
                                        int[][] shapeFlags = this.shapeData;
                                        int shapeFlag = shapeFlags[shapeIndex][13] < 2 ? shapeFlags[shapeIndex][14] : 721;
                                        paintShape(g, shapeIndex, shapeFlag);
                                        shapePainted = true;
                                    }
                                }
                            } else if (!stateSaved) {
                                shapePainted = false;
                            } else {
                                int[][] shapeFlags = this.shapeData;
                                int shapeFlag = shapeFlags[shapeIndex][13] < 2 ? shapeFlags[shapeIndex][14] : 721;
                                paintShape(g, shapeIndex, shapeFlag);
                                shapePainted = true;
                            }
                            applyingEffect = false;
                            int effectCount = effects.length;
                            Rectangle textBounds = null;
                            for (int part = 2; part < effectCount; part++) {
                                // Every paragraph starts from the transform and clip captured
                                // after effects[0]. Text therefore follows the shape's first
                                // effect but not the transform applied by effects[1]. Each pass
                                // ends by restoring savedState.
                                Object savedState = GraphicsUtil.c(g);
                                g.setTransform(shapeTransform);
                                GraphicsUtil.d(g, shapeClip);
                                if (effects[part] != null) {
                                    if ((effects[part][0] & 2) != 0) {
                                        int[] effect = effects[part];
                                        AnimationInfo info = animations.get(effect[2]);
                                        if (info.getTextStyle() > 0) {
                                            int[][] shapeFlags = this.shapeData;
                                            int paragraph = part - 2;
                                            int base = paragraph * 10;
                                            int textFlag;
                                            if (shapeFlags[shapeIndex][base + 23] < 2) {
                                                textFlag = shapeFlags[shapeIndex][base + 24];
                                            } else {
                                                textFlag = 721;
                                            }
                                            if (!hasFrameStarted(effects[part], this.currentFrame)) {
                                                if ((effect[0] & 1) != 0) {
                                                    if (stateSaved) {
                                                        applyDefaults();
                                                    } else {
                                                        // With no pending effect, the text overrides are
                                                        // cleared to their "unset" values. textScale -1.0 is
                                                        // the value later tested to decide whether shape
                                                        // bounds are used for repainting.
                                                        fontSize = -1.0F;
                                                        fontStyle = 0;
                                                        fontName = null;
                                                    }
                                                    if (g.getClip() == null) {
                                                        GraphicsUtil.d(g, bounds);
                                                    }
                                                    paintAnimation(g, shapeIndex, paragraph, null, null, textFlag);
                                                }
                                                // Both this continue and the one for missing word
                                                // infos leave the paragraph pass before the
                                                // composite reset and the b_2.a(g, savedState) call
                                                // at its end.
                                                continue;
                                            }
                                            wordPainted = true;
                                            WordInfo[] wordInfos = info.getWordInfos();
                                            AnimationInfo textInfo;
                                            findWords: {
                                                // If the first effect has no word infos, the later
                                                // effects in this paragraph are searched. The search
                                                // stops at the first one of animation type 2, which
                                                // is kept as textInfo. Otherwise textInfo ends as
                                                // the last effect with word infos. wordInfos always
                                                // holds the value from the last effect checked, so
                                                // it can end up null and skip the paragraph.
                                                if (wordInfos == null) {
                                                    int count = effects[part][1];
                                                    for (int m = 1; m < count; m++) {
                                                        textInfo = animations.get(effect[m + 2]);
                                                        wordInfos = textInfo.getWordInfos();
                                                        if (textInfo.getWordInfos() != null) {
                                                            if (textInfo.getAnimationType() == 2) {
                                                                break findWords;
                                                            }
                                                            info = textInfo;
                                                        }
                                                    }
                                                }
                                                textInfo = info;
                                            }
                                            if (wordInfos == null) {
                                                continue;
                                            }
                                            int wordCount = wordInfos.length;
                                            int effectNum = effect[1];
                                            // This is rebuilt for each animated paragraph, with
                                            // one slot per effect. A null slot means that effect
                                            // has not started, or that its span was swallowed by a
                                            // later effect.
                                            this.wordRanges = new int[effectNum][];
                                            Vector infos = new Vector<>();
                                            Vector ranges = new Vector<>();
                                            int lastWord = -1;
                                            boolean allFinished = true;
                                            for (int j = 0; j < effectNum; j++) {
                                                AnimationInfo item = animations.get(effect[j + 2]);
                                                infos.add(item);
                                                item.refreshPaintWordIndex(this.currentFrame);
                                                // An effect counts as still running until
                                                // currentFrame reaches getMaxFrame() - 1. Its word
                                                // span is taken only once its start frame is
                                                // reached. A single running effect makes allFinished
                                                // false.
                                                if (this.currentFrame < item.getMaxFrame() - 1) {
                                                    if (this.currentFrame >= item.getStartFrame()) {
                                                        this.wordRanges[j] = item.getSE();
                                                    }
                                                    allFinished = false;
                                                }
                                                int[][] wordRanges = this.wordRanges;
                                                if (wordRanges[j] != null) {
                                                    if (lastWord < wordRanges[j][0]) {
                                                        lastWord = wordRanges[j][0];
                                                    }
                                                    // Earlier effects' word spans are compared with this
                                                    // one. If this span lies wholly inside an earlier
                                                    // one, the earlier span is dropped and the later
                                                    // effect wins. A partial overlap moves this span's
                                                    // start to the earlier end, or its end to the
                                                    // earlier start. For example, earlier [3,8] and new
                                                    // [5,12] give [8,12].
                                                    for (int prev = 0; prev < j; prev++) {
                                                        if (wordRanges[prev] != null) {
                                                            boolean startInside = wordRanges[j][0] >= wordRanges[prev][0]
                                                                    && wordRanges[j][0] <= wordRanges[prev][1];
                                                            boolean endInside = wordRanges[j][1] >= wordRanges[prev][0]
                                                                    && wordRanges[j][1] <= wordRanges[prev][1];
                                                            if (startInside && endInside) {
                                                                wordRanges[prev] = null;
                                                                break;
                                                            }
                                                            if (startInside && !endInside) {
                                                                wordRanges[j][0] = wordRanges[prev][1];
                                                            } else if (!startInside && endInside) {
                                                                wordRanges[j][1] = wordRanges[prev][0];
                                                            }
                                                        }
                                                    }
                                                    // 按起始位置有序合并区间
                                                    int size = ranges.size();
                                                    int[] range = new int[3];
                                                    range[0] = this.wordRanges[j][0];
                                                    range[1] = this.wordRanges[j][1];
                                                    range[2] = j;
                                                    // ranges stays ordered by start word. Each entry is
                                                    // {start, end, effect index}. A span that touches or
                                                    // overlaps an entry is merged with it, and the
                                                    // merged entry keeps the larger effect index. For
                                                    // example, [2,5,0] followed by [5,9,1] becomes one
                                                    // entry [2,9,1].
                                                    if (size == 0) {
                                                        ranges.add(range);
                                                    } else {
                                                        for (int s = 0; s < size; s++) {
                                                            int[] other = (int[]) ranges.get(s);
                                                            if (range[0] < other[0]) {
                                                                if (range[1] < other[0]) {
                                                                    ranges.add(s, range);
                                                                    break;
                                                                }
                                                                if (range[1] <= other[0]) {
                                                                    other[0] = range[0];
                                                                    if (range[2] > other[2]) {
                                                                        other[2] = range[2];
                                                                    }
                                                                    break;
                                                                }
                                                                if (range[1] <= other[1]) {
                                                                    continue;
                                                                }
                                                                if (range[2] < other[2]) {
                                                                    range[2] = other[2];
                                                                }
                                                                // After removing the absorbed entry, the same
                                                                // position is tested again against the next entry.
                                                                // If nothing is left, the widened span is inserted
                                                                // at position 0.
                                                                ranges.remove(s);
                                                                if (--size != 0) {
                                                                    s--;
                                                                    continue;
                                                                }
                                                            } else if (range[0] < other[1]) {
                                                                if (range[1] <= other[1]) {
                                                                    if (range[2] > other[2]) {
                                                                        other[2] = range[2];
                                                                    }
                                                                    break;
                                                                }
                                                                if (range[1] <= other[1]) {
                                                                    continue;
                                                                }
                                                                if (range[2] < other[2]) {
                                                                    range[2] = other[2];
                                                                }
                                                                range[0] = other[0];
                                                                ranges.remove(s);
                                                                if (--size != 0) {
                                                                    s--;
                                                                    continue;
                                                                }
                                                            } else if (range[0] != other[1]) {
                                                                if (range[0] <= other[1] || s < size - 1) {
                                                                    continue;
                                                                }
                                                            } else {
                                                                if (range[2] < other[2]) {
                                                                    range[2] = other[2];
                                                                }
                                                                range[0] = other[0];
                                                                ranges.remove(s);
                                                                if (--size != 0) {
                                                                    s--;
                                                                    continue;
                                                                }
                                                            }
                                                            ranges.add(s, range);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            Vector<int[]> textRanges = this.textRanges;
                                            if (textRanges != null) {
                                                textRanges.clear();
                                            } else {
                                                this.textRanges = new Vector<>();
                                            }
                                            // Once every word effect has reached its last frame,
                                            // the whole paragraph is drawn as one range up to the
                                            // final word. A single-word text is added directly as
                                            // {0,0,last effect}, because lastWord 0 fails the > 0
                                            // test below.
                                            if (allFinished) {
                                                lastWord = wordCount - 1;
                                                if (lastWord == 0) {
                                                    this.textRanges.add(new int[]{0, 0, effectNum - 1});
                                                }
                                            }
                                            if (lastWord > 0) {
                                                // The painted span is clipped to the paragraph's own
                                                // word span when one is given. Without one, it
                                                // starts at word 0.
                                                int[] paraSE = textInfo.getParaSE(paragraph);
                                                int firstWord;
                                                if (paraSE != null) {
                                                    firstWord = paraSE[0];
                                                    if (lastWord > paraSE[1]) {
                                                        lastWord = paraSE[1];
                                                    }
                                                } else {
                                                    firstWord = 0;
                                                }
                                                if (allFinished) {
                                                    if (textInfo != null && textInfo.getEffectType() == 1
                                                            && this.alphaMap[shapeIndex] != null) {
                                                        if (textInfo.getLastFontColor() != null) {
                                                            // fontStates uses three floats per paragraph: RGB,
                                                            // size and style. The final font state is saved only
                                                            // for effect type 1, and only when the shape has a
                                                            // state row.
                                                            this.alphaMap[shapeIndex][paragraph * 3] =
                                                                    textInfo.getLastFontColor().getRGB();
                                                        }
                                                        float[] states = this.alphaMap[shapeIndex];
                                                        int offset = paragraph * 3;
                                                        states[offset + 1] = textInfo.getLastFontSize();
                                                        this.alphaMap[shapeIndex][offset + 2] = textInfo.getLastFontStyle();
                                                    }
                                                    this.textRanges.add(new int[]{firstWord, lastWord, effectNum - 1});
                                                } else {
                                                    // The gaps before each animated span become plain
                                                    // text ranges, tagged with the following span's
                                                    // effect index. For example, firstWord 0 with ranges
                                                    // [4,7,1] and [10,12,2] gives {0,3,1} and {7,9,2}.
                                                    // The second gap starts at the previous span's end
                                                    // word, not one past it.
                                                    int size = ranges.size();
                                                    if (size > 0) {
                                                        for (int s = 0; s < size; s++) {
                                                            int[] range = (int[]) ranges.get(s);
                                                            if (range[0] == firstWord) {
                                                                firstWord = range[1];
                                                            } else {
                                                                this.textRanges.add(new int[]{firstWord, range[0] - 1, range[2]});
                                                                firstWord = range[1];
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            paintAnimation(g, shapeIndex, paragraph, textInfo, effect, textFlag);
                                        } else {
                                            int frameIndex = this.currentFrame;
                                            int paragraph = part - 2;
                                            g = renderFrame(g, effect, frameIndex, shapeIndex, 2, paragraph);
                                            if (recordEndState && info != null && info.getEffectType() == 1
                                                    && this.alphaMap[shapeIndex] != null) {
                                                if (info.getLastFontColor() != null) {
                                                    this.alphaMap[shapeIndex][paragraph * 3] = info.getLastFontColor().getRGB();
                                                }
                                                float[] states = this.alphaMap[shapeIndex];
                                                int offset = paragraph * 3;
                                                states[offset + 1] = info.getLastFontSize();
                                                this.alphaMap[shapeIndex][offset + 2] = info.getLastFontStyle();
                                            }
                                            int[][] shapeFlags = this.shapeData;
                                            int base = paragraph * 10;
                                            int textFlag;
                                            if (shapeFlags[shapeIndex][base + 23] < 2) {
                                                textFlag = shapeFlags[shapeIndex][base + 24];
                                            } else {
                                                textFlag = 721;
                                            }
                                            AffineTransform textTransform = g.getTransform();
                                            boolean painted = wordPainted;
                                            Rectangle bounds;
                                            // If no words were painted and there is no transform
                                            // flag, the paragraph's transformed bounds are added.
                                            // On the last frame, when the text shrank or the shape
                                            // itself was not drawn, the untransformed area is
                                            // added too, so leftovers at full size are cleared.
                                            if (!painted && !transformed) {
                                                // Because + binds tighter than <<, the key is
                                                // ((shapeIndex + 1) << 16) + paragraph. For example,
                                                // shape 2, paragraph 3 gives 3 * 65536 + 3 = 196611.
                                                // Keys stay distinct only while the paragraph index
                                                // is below 65536.
                                                Rectangle paraBounds = shapeBounds.get((shapeIndex + 1 << 16) + paragraph);
                                                if (paraBounds != null) {
                                                    Rectangle area = new Rectangle(paraBounds.x + shapeAttributes[shapeIndex][6],
                                                            paraBounds.y + shapeAttributes[shapeIndex][7],
                                                            paraBounds.width, paraBounds.height);
                                                    bounds = textTransform.createTransformedShape(area).getBounds();
                                                    if (textBounds != null) {
                                                        textBounds.add(bounds);
                                                        bounds = textBounds;
                                                    }
                                                    if (lastFrame && (textTransform.getScaleX() < 1.0
                                                            || textTransform.getScaleY() < 1.0 || !shapePainted)) {
                                                        bounds.add(area);
                                                    }
                                                } else {
                                                    bounds = textBounds;
                                                }
                                            } else if (!painted) {
                                                wordPainted = true;
                                                if (lastFrame) {
                                                    Rectangle paraBounds = shapeBounds.get((shapeIndex + 1 << 16) + paragraph);
                                                    if (paraBounds != null) {
                                                        Rectangle area = new Rectangle(paraBounds.x + shapeAttributes[shapeIndex][6],
                                                                paraBounds.y + shapeAttributes[shapeIndex][7],
                                                                paraBounds.width, paraBounds.height);
                                                        float angle = rotation;
                                                        Rectangle unrotated;
                                                        // Rotating back by -angle and then forward by the
                                                        // same angle leaves textTransform as it was. In
                                                        // between, it yields the bounds without rotation,
                                                        // and both boxes are joined.
                                                        if (angle != 0.0F) {
                                                            textTransform.rotate(-angle, referPointX, referPointY);
                                                            unrotated = textTransform.createTransformedShape(area)
                                                                    .getBounds();
                                                            textTransform.rotate(rotation, referPointX, referPointY);
                                                        } else {
                                                            unrotated = null;
                                                        }
                                                        bounds = textTransform.createTransformedShape(area)
                                                                .getBounds();
                                                        if (unrotated != null) {
                                                            bounds.add(unrotated);
                                                        }
                                                        // While a text scale override is active, width and
                                                        // height are multiplied by 5 with the origin
                                                        // unchanged. For example, 20x10 becomes 100x50.
                                                        if (fontSize != -1.0F) {
                                                            bounds.setFrame(bounds.getX(), bounds.getY(),
                                                                    bounds.getWidth() * 5.0, bounds.getHeight() * 5.0);
                                                        }
                                                        if (textBounds != null) {
                                                            textBounds.add(bounds);
                                                            bounds = textBounds;
                                                        }
                                                    } else {
                                                        bounds = textBounds;
                                                    }
                                                } else {
                                                    bounds = textBounds;
                                                }
                                            } else {
                                                bounds = textBounds;
                                            }
                                            if (editMode) {
                                                if (g.getClip() == null) {
                                                    GraphicsUtil.d(g, this.bounds);
                                                }
                                                if (stateSaved) {
                                                    applyDefaults();
                                                }
                                                if (recordEndState) {
                                                    int hasEnd = effects[part][0] & 4;
                                                    if (hasEnd != 0) {
                                                        paintAnimation(g, shapeIndex, paragraph, info, effect, textFlag);
                                                    }
                                                    if (hasEnd != 0) {
                                                        Hashtable<Integer, int[]> table = animationPoints;
                                                        // This key uses a different scheme from the
                                                        // paragraphBounds lookup: shapeIndex * 1000 +
                                                        // paragraph. For example, shape 2, paragraph 3 gives
                                                        // 2003. Keys stay distinct only while a shape has
                                                        // fewer than 1000 paragraphs.
                                                        int key = shapeIndex * 1000 + paragraph;
                                                        if (table.get(key) == null) {
                                                            if (scaleX != 1.0F && scaleY != 1.0F) {
                                                                animationPoints.put(key,
                                                                        new int[]{(int) moveX, (int) moveY,
                                                                        (int) (referPointX * 100.0F) * 10000 + (int) (scaleX * 100.0F),
                                                                        (int) (referPointY * 100.0F) * 10000 + (int) (scaleY * 100.0F)});
                                                            } else if (hasMove) {
                                                                hasMove = false;
                                                                animationPoints.put(key,
                                                                        new int[]{(int) moveX, (int) moveY});
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    paintAnimation(g, shapeIndex, paragraph, info, effect, textFlag);
                                                }
                                            } else if ((effects[part][0] & 1) != 0) {
                                                if (stateSaved) {
                                                    applyDefaults();
                                                }
                                                paintAnimation(g, shapeIndex, paragraph, info, effect, textFlag);
                                            }
                                            textBounds = bounds;
                                        }
                                    }
                                } else if (shapePainted) {
                                    int[] flagRow = this.shapeData[shapeIndex];
                                    int paragraph = part - 2;
                                    int base = paragraph * 10;
                                    int paraFlag = flagRow[base + 20];
                                    // A paragraph without its own effect is redrawn with the shape
                                    // only for a flag of -1 or 61440, when bit 0x1 is set and 0x20
                                    // clear, or when both 0x8 and 0x20 are set.
                                    if (paraFlag == -1 || paraFlag == 61440 || (paraFlag & 0x21) == 1
                                            || (paraFlag & 0x28) == 40) {
                                        if (g.getClip() == null) {
                                            GraphicsUtil.d(g, bounds);
                                        }
                                        if (stateSaved) {
                                            applyDefaults();
                                        }
                                        Rectangle paraBounds = shapeBounds.get((shapeIndex + 1 << 16) + paragraph);
                                        Rectangle bounds = shapeTransform.createTransformedShape(new Rectangle(paraBounds.x
                                                + shapeAttributes[shapeIndex][6], paraBounds.y + shapeAttributes[shapeIndex][7],
                                                paraBounds.width, paraBounds.height)).getBounds();
                                        if (textBounds != null) {
                                            textBounds.add(bounds);
                                            bounds = textBounds;
                                        }
                                        int[][] shapeFlags = this.shapeData;
                                        int textFlag;
                                        if (shapeFlags[shapeIndex][base + 23] < 2) {
                                            textFlag = shapeFlags[shapeIndex][base + 24];
                                        } else {
                                            textFlag = 721;
                                        }
                                        paintAnimation(g, shapeIndex, paragraph, null, null, textFlag);
                                        // The text colour is written back into fontStates only
                                        // while end states are recorded and a controller is
                                        // attached.
                                        if (recordEndState && animController != null) {
                                            Color color = defaultFontColor;
                                            if (color != null) {
                                                float[][] states = this.alphaMap;
                                                if (states[shapeIndex] != null) {
                                                    states[shapeIndex][paragraph * 3] = color.getRGB();
                                                }
                                            }
                                        }
                                        textBounds = bounds;
                                    }
                                }
                                if (!stateSaved && hasAlpha) {
                                    hasAlpha = false;
                                    g.setComposite(com.android.java.awt.AlphaComposite.f);
                                    g.setColor(Color.white);
                                }
                                GraphicsUtil.restore(g, savedState);
                            }
                            // wordPainted is cleared only once per frame. After any shape has
                            // painted words, every later shape in the same frame takes this
                            // branch, and the dirty region collected so far is discarded. Unless
                            // it is the last frame, the view then clips to defaultClip.
                            boolean wordsOnly = wordPainted && !lastFrame;
                            Rectangle repaint;
                            boolean useSlideClip;
                            if (wordsOnly) {
                                dirtyRect = null;
                                repaint = null;
                                useSlideClip = false;
                            } else {
                                if (shapePainted && fontSize == -1.0F) {
                                    Rectangle shapeRect = objectBounds.get(shapeIndex);
                                    repaint = new Rectangle(shapeRect.x + shapeAttributes[shapeIndex][6],
                                            shapeRect.y + shapeAttributes[shapeIndex][7], shapeRect.width, shapeRect.height);
                                    if (effectTransform != null) {
                                        Rectangle unrotated;
                                        if (lastFrame) {
                                            double sx = effectTransform.getScaleX();
                                            double sy = effectTransform.getScaleY();
                                            // On the last frame, any axis scale below 1.0 is
                                            // raised to 1.0 through setToScale. The repaint box
                                            // therefore covers at least the shape's unscaled size.
                                            if (sx < 1.0 || sy < 1.0) {
                                                if (sx < 1.0) {
                                                    sx = 1.0;
                                                }
                                                effectTransform.setToScale(sx, sy < 1.0 ? 1.0 : sy);
                                            }
                                            float angle = rotation;
                                            if (angle != 0.0F) {
                                                effectTransform.rotate(-angle, referPointX, referPointY);
                                                unrotated = effectTransform.createTransformedShape(repaint).getBounds();
                                                effectTransform.rotate(rotation, referPointX, referPointY);
                                            } else {
                                                unrotated = null;
                                            }
                                        } else {
                                            unrotated = null;
                                        }
                                        repaint = effectTransform.createTransformedShape(repaint).getBounds();
                                        if (unrotated != null) {
                                            repaint.add(unrotated);
                                        }
                                    }
                                } else {
                                    repaint = null;
                                }
                                if (textBounds != null) {
                                    if (repaint == null) {
                                        repaint = textBounds;
                                    } else {
                                        repaint.add(textBounds);
                                    }
                                    if (lastFrame) {
                                        repaint.add(objectBounds.get(Integer.valueOf(shapeIndex)));
                                    }
                                }
                                if (repaint != null) {
                                    // This pads the box by one pixel on every side. For example,
                                    // (10,20,30,40) becomes (9,19,32,42).
                                    repaint.setBounds(repaint.x - 1, repaint.y - 1, repaint.width + 2,
                                            repaint.height + 2);
                                    useSlideClip = false;
                                } else {
                                    Rectangle shapeRect = objectBounds.get(shapeIndex);
                                    repaint = new Rectangle(shapeRect.x + shapeAttributes[shapeIndex][6] - 1,
                                            shapeRect.y + shapeAttributes[shapeIndex][7] - 1, shapeRect.width + 2,
                                            shapeRect.height + 2);
                                    useSlideClip = lastFrame && wordPainted;
                                }
                                // 扩大刷新区域，覆盖动画可能越出的部分
                                if (cameraMatrix != null) {
                                    // With a matrix, the box reaches one width left and two widths
                                    // right. For example, x 100 and width 40 span 60..220 instead
                                    // of 100..140.
                                    int x = repaint.x;
                                    int width = repaint.width;
                                    repaint.x = x - width;
                                    int y = repaint.y;
                                    int height = repaint.height;
                                    repaint.y = y - height;
                                    repaint.width = (int) (width + width * 3.0F);
                                    repaint.height = (int) (height + height * 3.0F);
                                } else {
                                    // Without a matrix, the box reaches half a width left and one
                                    // width right. For example, x 100 and width 40 give x 80 and
                                    // width 100. Odd sizes are truncated: width 33 gives x - 16
                                    // and width 82.
                                    int x = repaint.x;
                                    int width = repaint.width;
                                    repaint.x = x - width / 2;
                                    int y = repaint.y;
                                    int height = repaint.height;
                                    repaint.y = y - height / 2;
                                    repaint.width = (int) (width + width * 1.5F);
                                    repaint.height = (int) (height + height * 1.5F);
                                }
                            }
                            if (hasAlpha) {
                                hasAlpha = false;
                                g.setComposite(com.android.java.awt.AlphaComposite.f);
                                g.setColor(Color.white);
                            }
                            GraphicsUtil.c(g);
                            // overlap holds an inclusive range of shape indices that are redrawn
                            // inside this shape's dirty area. This shape's repaint box is merged
                            // into dirtyRect first, so the clip includes it.
                            int[] overlap = pointMap.get(shapeIndex);
                            if (overlap != null) {
                                g.setTransform(baseTransform);
                                resetEffects();
                                if (!wordsOnly) {
                                    Rectangle current = dirtyRect;
                                    if (current == null) {
                                        dirtyRect = repaint;
                                    } else {
                                        current.add(repaint);
                                    }
                                }
                                GraphicsUtil.d(g, useSlideClip ? bounds : dirtyRect);
                                for (int other = overlap[0]; other <= overlap[1]; other++) {
                                    int[][] shapeFlags = this.shapeData;
                                    // A shape with no flag row is painted as is. Otherwise it is
                                    // drawn only when its flag passes the filter and it has
                                    // neither of the two shape effects, since animated shapes are
                                    // drawn in their own pass.
                                    if (shapeFlags[other] == null) {
                                        shapes[other].paint(g, scaleX2, scaleY2, viewTransform, false, false, -1, 0);
                                    } else if (shapeFlags[other][0] != 65280 && (shapeFlags[other][0] == 61440
                                            || (shapeFlags[other][0] & 0x21) != 0) && (shapeFlags[other][0] & 0x28) != 32) {
                                        int[][] otherEffects = this.animEntries.get(other);
                                        int[][] flags = this.shapeData;
                                        int shapeFlag = flags[other][10];
                                        boolean noEffects = otherEffects == null;
                                        if ((noEffects || otherEffects[0] == null && otherEffects[1] == null)
                                                && (shapeFlag == -1 || shapeFlag == 61440
                                                || (shapeFlag & 0x21) == 1 || (shapeFlag & 0x28) == 40)) {
                                            lineColor = null;
                                            fillColor = null;
                                            paintShape(g, other, flags[other][13] < 2 ? flags[other][14] : 721);
                                        }
                                        int rowLength = this.shapeData[other].length;
                                        int paragraphs;
                                        // Each flag row has 20 shape columns, then 10 columns per
                                        // paragraph. For example, a row of 40 ints holds 2
                                        // paragraphs, starting at columns 20 and 30.
                                        if (rowLength > 20) {
                                            paragraphs = rowLength / 10 - 2;
                                        } else {
                                            paragraphs = 0;
                                        }
                                        for (int paragraph = 0; paragraph < paragraphs; paragraph++) {
                                            int[] row = this.shapeData[other];
                                            int base = paragraph * 10;
                                            int paraFlag = row[base + 20];
                                            // Only paragraphs without their own effect are redrawn
                                            // here. Animated paragraphs are painted by their own
                                            // shape's pass.
                                            if ((noEffects || otherEffects[paragraph + 2] == null) && (paraFlag == -1
                                                    || paraFlag == 61440 || (paraFlag & 0x21) == 1
                                                    || (paraFlag & 0x28) == 40)) {
                                                if (g.getClip() == null) {
                                                    GraphicsUtil.d(g, bounds);
                                                }
                                                int[][] rows = this.shapeData;
                                                int textFlag;
                                                if (rows[other][base + 23] < 2) {
                                                    textFlag = rows[other][base + 24];
                                                } else {
                                                    textFlag = 721;
                                                }
                                                paintAnimation(g, other, paragraph, null, null, textFlag);
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!wordsOnly) {
                                    int[][] offsets = shapeAttributes;
                                    int scaleXCode = offsets[shapeIndex][8];
                                    int scaleYCode = offsets[shapeIndex][9];
                                    if (scaleXCode != 0 && scaleYCode != 0) {
                                        // This decodes the scale half of the packed value written
                                        // into the end-transform tables. For example, 500150 %
                                        // 10000 / 100.0 = 1.5. The repaint box is then grown
                                        // around its center: x 100, width 40, sx 1.5 gives x 90
                                        // and width 60.
                                        double sx = scaleXCode % 10000 / 100.0;
                                        double sy = scaleYCode % 10000 / 100.0;
                                        double x = repaint.x;
                                        int width = repaint.width;
                                        repaint.x = (int) (x - width * (sx - 1.0) / 2.0);
                                        double y = repaint.y;
                                        int height = repaint.height;
                                        repaint.y = (int) (y - height * (sy - 1.0) / 2.0);
                                        repaint.height = (int) (height * sy);
                                        repaint.width = (int) (width * sx);
                                    }
                                    Rectangle current = dirtyRect;
                                    if (current == null) {
                                        dirtyRect = repaint;
                                    } else {
                                        current.add(repaint);
                                    }
                                }
                                g.setTransform(baseTransform);
                            }
                            GraphicsUtil.restore(g, backBuffer2);
                        }
                    }
                    PGRenderUtils.animationPainting = false;
                    int action = actionType;
                    // An effect's sound (AnimationInfo hands it on) plays only when the name array is
                    // longer than the index. If playTransitionSound throws, both fields stay set and it
                    // is tried again on the next frame. If no names are loaded, the fields are cleared
                    // without playing anything.
                    if (action > 1 || actionIndex != -1) {
                        try {
                            String[] names = this.labels;
                            if (names != null) {
                                int nameCount = names.length;
                                int index = actionIndex;
                                if (nameCount > index) {
                                    playTransitionSound(action, index != -1 ? names[index] : null, false);
                                }
                            }
                            actionType = -1;
                            actionIndex = -1;
                        } catch (Exception e) {
                            // 动作执行失败时不影响本帧绘制
                        }
                    }
                    // The frame index advances only when animations and a paint order exist.
                    // Without them the same frame number repeats.
                    this.currentFrame++;
                }
            }
            // Outside the slideshow, the last frame stops the animation before the viewport check.
            // In the slideshow, stopping happens after the view clip is set, and it also ends the
            // slide for play type 2 on a dirty repaint.
            if (lastFrame && !this.autoAdvance) {
                finishStep();
            }
            Rectangle rect = dirtyRect;
            // This keeps a copy of this frame's region before the union below mutates dirtyRect.
            // The next frame joins only this region, not the accumulated one, so the area a shape
            // just left is repainted once and the clip does not keep growing.
            Rectangle previous = rect != null
                    ? new Rectangle(rect.x, rect.y, rect.width, rect.height) : null;
            if (viewTransform == null) {
                finishStep();
                return;
            }
            Rectangle last = dirtyRect2;
            if (last != null) {
                Rectangle current = dirtyRect;
                if (current != null) {
                    current.add(last);
                }
            }
            PlayView view;
            Shape clip;
            // clearClip applies for one frame only. It gives the view a null clip and then resets
            // itself.
            if (clearClip) {
                clearClip = false;
                view = this.renderer2;
                clip = null;
            } else if (!wordPainted) {
                view = this.renderer2;
                clip = dirtyRect;
            } else {
                view = this.renderer2;
                clip = backBuffer2;
            }
            view.setShpeClip(clip);
            dirtyRect2 = previous;
            if (lastFrame && this.autoAdvance) {
                this.animationRunning = false;
                finishStep();
                if (dirty && presentation.getPresentationView().getPlayType() == 2) {
                    advanceAnimation(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void drawMediaFrames() {

        // Only a cast activity mirrors video. Each playing video's current TextureView frame is
        // painted onto the cast bitmap.
        if (isCastActivity()) {
            boolean isVideoPlaying = false;

            for (int i = 0; activePlayers != null && i < activePlayers.size(); i++) {
                MediaEntry entry = activePlayers.get(i);
                PGMedia media = entry.media;
                int type = media.getMediaType();

                // media type 1: video
                if (media.isPGMediaPlaying() && type == 1) {
                    TextureView textureView = media.getVideoTexture();

                    if (textureView != null) {
                        Canvas canvas = new Canvas(inkView.getCastBitmap());
                        drawMedia(media, canvas, textureView.getBitmap());

                        isVideoPlaying = true;
                    }
                }
            }

            if (!isVideoPlaying) {
                // No video frame was drawn: hand over the buffered image instead
                Bitmap b = renderer2.getBufferImg().getBitmap();
                setFrameBitmap(b, false);
            }
        }
    }

    protected void stopPlayback2() {
        this.dispatchStop(false);
    }

    public int getPlayIndex() {
        return this.canvasWidth;
    }

    protected void dispatchStop(boolean clearAll) {
        FoldClickListener effectManager = this.effectManager;
        if (effectManager != null) {
            ((PlayGestureListener) effectManager).clearCache(clearAll);
            ((PlayGestureListener) effectManager).getTempPath().reset();
        }
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public void clearPlayers() {
        if (effectCache != null) {
            // Each cache is cleared before the table is emptied, so no AnimationCache keeps its
            // contents after removal.
            Enumeration<AnimationCache> enumeration = effectCache.elements();
            while (enumeration.hasMoreElements()) {
                AnimationCache cache = enumeration.nextElement();
                cache.clear();
            }
            effectCache.clear();
        }
    }

    /**
     * 跳转到指定页
     *
     * @param index 下标
     */
    public void jumpTo(int index) {

        // Direction is judged against currentSlideIndex before showStep changes it. The listener
        // fires even when index is out of range and nothing is shown.
        if (index > currentSlideIndex) {
            if (playbackListener != null) {
                playbackListener.onEnd(false);
            }
        } else if (index < currentSlideIndex) {
            if (playbackListener != null) {
                playbackListener.onStart(false);
            }
        }

        if (index < slideIndices.length) {
            showStep(index, false);
        }

        if (index == 0) {
            if (playbackListener != null) {
                playbackListener.onStart(true);
            }
        } else if (index == slideIndices.length - 1) {
            // With a repeat or transition setting above zero, reaching the last step reports the
            // end only once playback has finished on the final step.
            if (stepTotal <= 0 || (isFinished() && isFinalStep())) {
                if (playbackListener != null) {
                    playbackListener.onEnd(true);
                }
            }
        }

    }

    public void showStep(int index, boolean asp) {//asp 幻灯片下标，还是增效下标

        hasSelection = false;
        hasPendingPlay = false;
        index = index > 0 ? index : 0;

        // With asp set, index is a slide index and is used as-is. Otherwise it is a step index,
        // and slideIndices holds 1-based slide numbers, so entry 4 means slide index 3.
        int endFrame = asp ? index : slideIndices[index] - 1;
        boolean mustWait = false;

        // The target slide is already on screen. It only needs redrawing when a transition exists,
        // and the transition then waits on the current view.
        if (currentSlideIndex < slideIndices.length && endFrame == displayedSlide) {
            setPendingStep(3);
            if (stepTotal == 0) {
                if (transitionType == 0 || transitionType == 17) {
                    return;
                }
            }
            if (renderer2 == null) {
                return;
            }
            // 在幻灯片当前页上跳转
            mustWait = true;
        }
        int pst = this.playState;
        if (pst == 1) {
            this.finishStep();
        } else if (pst == 3) {
            // 先停止动画播放
            renderer2.renderer.reset();
            this.alphaValues = null;
            this.clipShapes = null;
            this.alphaFactors = null;
            this.alphaSteps = null;
            this.alphaOffsets = null;
            this.elapsed = 0;
            this.frameDelay = 18;
            this.fadeOut = false;
            this.playState = 0;
        }
        // 重置当前帧位置
        this.currentFrame = 0;
        if (asp) {
            // 清除目标页之后各页的缓存
            if (currentSlideIndex >= 0) {
                for (int prev = index + 1; prev <= currentSlideIndex; prev++) {
                    Slide slide = presentation.getSlide(prev);
                    if (slide != null) {
                        int id = slide.hashCode();
                        if (effectCache != null && effectCache.get(id) != null) {
                            effectCache.remove(id);
                        }
                    }
                }
            }
            // If neither the target slide nor the displayed slide appears in slideIndices,
            // currentSlideIndex keeps its old value.
            for (int step = 0; step < slideIndices.length; step++) {
                // Find the step showing the target slide, else the one showing the displayed slide
                if (slideIndices[step] == index + 1) {
                    currentSlideIndex = step;
                    break;
                } else if (step == slideIndices.length - 1) {
                    for (int ex = 0; ex < slideIndices.length; ex++) {
                        if (slideIndices[ex] == displayedSlide + 1) {
                            currentSlideIndex = ex;
                            break;
                        }
                    }
                }
            }
        } else {
            this.currentSlideIndex = index;
        }

        Slide slide = presentation.getSlide(endFrame);
        if (slide == null) {
            return;
        }
        clickIndex = currentSlideIndex;
        canTransition(false, true, false);
        showSlide(slide, playMode, false);
        showFrame(null, bitmapBuffer, endFrame, mustWait);

    }

    /**
     * Returns true only when slideIndex >= 0 and every step from 0 through slideIndex shows a
     * hidden or absent slide. For -1 it returns false. slideIndex must be below
     * slideIndices.length.
     */
    public boolean isFirstVisible(int slideIndex) {
        for (int i = slideIndex; i >= 0; i--) {
            BasicSlide slide = this.presentation.getSlide(this.slideIndices[i] - 1);
            if (slide != null && !slide.isHide()) {
                return false;
            }
        }

        return slideIndex >= 0;
    }

    /**
     * 开始播放
     */
    public void startPlayback(boolean force) {
        // 如果是首页幻灯片不用上一步直接点击开始
        if (this.isFirstVisible(currentSlideIndex - 1)) {
            this.setStatus(R.string.yozo_play_first_tip);
            return;
        }
        // 如果幻灯片大小有变动
        if (this.boundsReady) {
            this.resetAndRedraw(clipBounds.width, clipBounds.height);
        }
        this.currentFrame = 0;
        this.stepEnd = 0;
        this.fullscreen = false;
        // 如果当前位置小于零
        if (currentSlideIndex < 0) {
            Math.min(currentSlideIndex + 1, slideIndices != null ? slideIndices.length : 1);
            return;
        }
        started = true;
        // 如果页面内存在增效
        if (!force && this.getShapeCount() > 0) {
            this.finishStep();
            this.canTransition(false, false, true);
            hasSelection = true;
            this.dirtyRect = null;
            this.restoreFrame();

            // 渲染
            renderer2.drawFrame();
            this.resetState2();
        } else {
            int index;
            BasicSlide slide;
            // 判定是否属于首页
            if (currentSlideIndex == 0) {
                this.resetState2();
                if (!inLoop || showEnded) {
                    this.setPendingStep(0);
                    // 播放开始
                    if (playbackListener != null) {
                        playbackListener.onStart(true);
                    }
                    return;
                }
                this.finishStep();
                clickIndex = currentSlideIndex;
                canTransition(false, true, true);
                hasSelection = true;
                hasPendingPlay = false;
                this.currentSlideIndex = slideIndices.length - 1;
                index = slideIndices[currentSlideIndex] - 1;
                slide = presentation.getSlide(index);
                // A hidden last slide is skipped backwards unless every slide is hidden, in which
                // case it is shown anyway so something is drawn.
                if (slide.isHide() && !animationPaused) {
                    if (!allSlidesHidden()) {
                        previous();
                    } else {
                        showSlide(slide, playMode);
                        showFrame(null, bitmapBuffer, index);
                    }
                    return;
                }
            } else {
                clickIndex = currentSlideIndex;
                canTransition(false, true, true);
                this.finishStep();
                hasSelection = true;
                hasPendingPlay = false;

                // Steps back one position before reading the slide, so currentSlideIndex now names
                // the slide being shown.
                index = slideIndices[--currentSlideIndex] - 1;
                slide = presentation.getSlide(index);
                resetState2();
                if (slide == null) {
                    this.quit();
                    return;
                } else if (!(showEnded && allSlidesHidden()) && slide.isHide() && !allSlidesHidden()) {
                    int prev = currentSlideIndex - 1;
                    //找到当前页幻灯片的上一个可见的幻灯片
                    while (true) {
                        BasicSlide previousSlide = presentation.getSlide(prev);
                        if (previousSlide == null || !previousSlide.isHide()) {
                            break;
                        }
                        prev--;
                    }
                    jumpTo(prev);
                    return;
                }
            }
            this.showSlide(slide, playMode);
            showFrame(null, bitmapBuffer, index);

        }
        MainApp.getInstance().callBack(30, currentSlideIndex, currentSlideIndex);
        if (playbackListener != null) {
            if (currentSlideIndex == 0 && currentStep == 0) {
                playbackListener.onStart(true);
            } else {
                playbackListener.onStart(false);
            }

        }
    }

    public synchronized void release(boolean force) {
        Activity activity = this.activity;
        // The observer is removed only while the activity is still alive. The released flag is set
        // before cleanup so later callbacks can see it.
        if (activity != null && !activity.isFinishing()) {
            this.activity.getLifecycle().removeObserver(this.mLifecycleObserver);
        }

        this.released = true;
        this.removeFinishedItems(true, true, false, false);
        this.stopPlay(force);
    }

    public void openLink(Context context, String link) {
        if (link != null && !link.equals("")) {
            // Lower-casing makes the scheme check match "HTTP" or "Mailto" as well. It applies to
            // the whole link.
            Uri uri = Uri.parse(link.toLowerCase().trim());
            String scheme = uri.getScheme();
            if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                String packageName = context.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // This extra lets the browser reuse one tab for links opened from this app.
                intent.putExtra("com.android.browser.application_id", packageName);
                context.startActivity(intent);
            } else if (TextUtils.equals("mailto", scheme)) {
                Intent intent = new Intent("android.intent.action.SENDTO", uri);
                Intent chooser = Intent.createChooser(intent, "Sending mail...");
                context.startActivity(chooser);
            } else {
                // Any scheme other than http, https or mailto shows the same error as a null or
                // empty link.
                this.showToast(R.string.a0001_w1_error_http_address);
            }
        } else {
            this.showToast(R.string.a0001_w1_error_http_address);
        }
    }

    public boolean isControllerReady() {
        return this.renderer2 != null && this.renderer2.isReady();
    }

    public void resizeMedia() {
        if (activePlayers != null) {
            for (int i = 0; i < activePlayers.size(); i++) {
                MediaEntry entry = activePlayers.get(i);
                PGMedia media = entry.getMedia();
                // The video size follows the zoom. With scaleX2 1.0 and baseZoom 1.5, the player
                // is scaled by 1.5.
                media.resizeVideoPlayer(animController, renderer2, scaleX2 * baseZoom, scaleY2 * baseZoom);
            }
        }
    }

    public void play() {
        this.playMedia(false);
    }

    @Override
    public int getPageCount() {
        return playMode;
    }

    /**
     * The result is true only when currentSlideIndex is 0, or when there is a single step and the
     * index is not negative. With 5 steps, index 0 gives 1 (true) and index 3 gives 4 (false).
     */
    public boolean isLastStep() {
        int stepCount = slideIndices != null ? slideIndices.length : 1;
        int cp = Math.min(this.currentSlideIndex + 1, stepCount);
        return cp == 1;
    }

    /**
     * 播放指定媒体
     *
     * @param previous 是否为上一步的媒体播放
     */
    public void playMedia(boolean previous) {
        this.drawingEnabled = false;
        // Playback starts only from state 1 with no play pending. A paused engine (autoResume) is
        // resumed in state 3. Otherwise it starts fresh in state 2.
        if (!this.hasPendingPlay && this.playState == 1) {
            if (autoResume) {
                autoResume = false;
                this.playState = 3;
                renderer2.renderer.resumeSeeking();
            } else {
                playState = 2;
                // Animation start states are applied only at frame 0 or after a lock, so a resumed
                // run keeps its current look.
                if (currentFrame == 0 || locked) {
                    locked = false;
                    saveFrame(currentStep - 1);
                }

                if (previous) {
                    renderer2.renderer.prepareJump();
                } else {
                    renderer2.renderer.prepareJump();
                }
            }
            // A paused animator is left paused here and only flagged as pending.
            if (canReverse) {
                ValueAnimator animator = this.animator;
                if (animator != null && animator.isPaused()) {
                    hasPendingAnimation = true;
                }
                canReverse = false;
            }
        }
    }

    // Draws the cached image of the object if there is one; otherwise returns a graphics that draws into a new cached image
    @Override
    public GraphicsContext layoutFont(ShapeObject shape, LayoutView v, GraphicsContext g, int index, float target, float host, float align) {
        // The key packs two numbers: index + 10 in the low 20 bits and the object ID + 10 above
        // them. For index 3 and object ID 5 it is 13 | (15 << 20) = 15728653. Keys stay distinct
        // only while index + 10 is below 1 << 20.
        int key = index + 10;
        key |= (shape.getObjectID() + 10) << 20;
        GraphicsContext graphicsContext;

        if (bitmapCache.containsKey(key)) {
            com.android.java.awt.image.BufferedImage cachedImage = bitmapCache.get(key);
            AffineTransform transform = g.getTransform();
            // This shift is the inverse of the one applied when the image was created. Content
            // drawn at (target*align, host*align) sits at (5, 15) inside the image, so the image
            // origin goes to (target*align - 5, host*align - 15). Returning null tells the caller
            // the object is already drawn.
            g.translate(target * align - 5.0F, host * align - 15.0F);
            drawBufferedImage(g, cachedImage);
            g.translate(-target * align + 5.0F, -host * align + 15.0F);
            g.setTransform(transform);
            return null;
        } else {
            // The 30 px of width and 15 px of height are padding for the 5 px and 15 px offsets
            // the image uses.
            int width = (int) (v.getWidth() * align + 30.0F);
            int height = (int) (v.getHeight() * align) + 15;
            if (shape.getDataByPointer() instanceof TextObject && v instanceof PageContainerView) {
                float contentWidth = ((PageContainerView) v).getContentWidth();
                if (v.getWidth() < contentWidth) {
                    width = (int) (contentWidth * align) + 30;
                }
            }

            // A float cast past the int range saturates at Integer.MAX_VALUE, so any width above
            // 2^30 - 1 falls back to the shape's own size, as does a negative one.
            if (width < 0 || width > 1073741823) {
                width = (int) shape.getWidth();
            }

            if (height < 0 || height > 1073741823) {
                height = (int) shape.getHeight();
            }

            com.android.java.awt.image.BufferedImage image = new com.android.java.awt.image.BufferedImage(width, height, 2);
            graphicsContext = GraphicsContext.createGraphics(animController.getContext(), image.getCanvas());
            bitmapCache.put(key, image);
            // Shifts drawing so the point (target*align, host*align) lands at (5, 15) in the new
            // image. The cached branch relies on this same offset.
            graphicsContext.translate(-target * align + 5.0F, -host * align + 15.0F);
            return graphicsContext;
        }
    }

    protected int getRepeatCount() {

        return stepTotal;
    }

    public void markSheetDirty(boolean dirty) {
        // 标记当前页面已修改
        if (presentation != null && presentation.getMainSheet() != null) {
            presentation.getMainSheet().mustSave(dirty);
        }
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlayEnabled;
    }

    public int getState() {
        return this.playState;
    }

    public boolean isAnimationsEnabled() {
        return animationsEnabled;
    }

    /**
     * Runs the action of the hit shape: kind 0 uses actionInfo, kind 1 uses moveAction, and any
     * other kind behaves as if there were no action. It returns -1 when nothing could be run and 0
     * otherwise, even when the action quietly does nothing.
     */
    protected int executeAction(int actionKind, boolean flag) {
        int failed = -1;
        if (actionKind == 0) {
            int hitShapeIndex = this.hitShapeIndex;
            // For kind 0 only, a hit shape whose attribute column 13 equals 1 ends the call at
            // once, before its media is stopped.
            if (hitShapeIndex != -1 && shapeAttributes[hitShapeIndex][13] == 1) {
                return -1;
            }
        }
        int hitShapeIndex = this.hitShapeIndex;
        // Media on the hit shape (object types 5 and 6) is detached from the video view and marked
        // not playing before any action or link runs, whatever the action turns out to be.
        if (hitShapeIndex != -1) {
            app.editor.ShapeObject shape = shapes[hitShapeIndex];
            if (shape.getObjectType() == 6 || shape.getObjectType() == 5) {
                PGMedia dataByPointer = (PGMedia) shape.getDataByPointer();
                if (dataByPointer != null) {
                    dataByPointer.removeVideoPlayer(getVideoView());
                    dataByPointer.setMediaPlaying(false);
                    dataByPointer.setPGMediaPlaying(false);
                }
            }
        }
        ActionInfo action;
        if (actionKind == 0) {
            action = this.actionInfo;
        } else if (actionKind == 1) {
            action = moveAction;
        } else {
            action = null;
        }
        int noAction;
        // noAction is 0 only when there is an action with a nonzero type, a highlight or a sound.
        // Otherwise it is 1, and the call falls back to this.hyperLink, treated as action type 1.
        if (action != null && (action.getActionType() != 0 || action.isHighLight() || action.isPlaySound())) {
            noAction = 0;
        } else {
            noAction = 1;
        }
        if (noAction == 0) {
            if (action.isPlaySound()) {
                action.getSoundOption();
                action.getSoundPath();
            }
            if (action.isHighLight()) {
                // A move action turns the highlight on and then off again. A click action only
                // clears a highlight that is already showing.
                if (actionKind == 1) {
                    setHighlight(true, actionKind);
                    // busy wait so the highlight stays visible for a moment
                    for (int i4 = 0; i4 < 40000000; i4++) {}
                    setHighlight(false, -1);
                } else if (highlighted) {
                    setHighlight(false, actionKind);
                }
            }
        }
        int actionType;
        if (noAction != 0) {
            actionType = 1;
        } else {
            actionType = action.getActionType();
        }
        PresentationList list;
        Projector projector;
        if (actionType == 1) {
            int actionOption;
            if (noAction == 0) {
                actionOption = action.getActionOption();
                // With option 11, a hyperlink whose index is 1 and type is 2 supplies the real
                // option through its action index. If that index is 4 it is turned into 5, so a
                // configured action never quits the show.
                if (actionOption == 11) {
                    HyperLink hyperLink = action.getHyperLink();
                    if (hyperLink != null && hyperLink.getHyperlinkIndex() == 1 && hyperLink.getHyperlinkType() == 2) {
                        actionOption = hyperLink.getActionIndex();
                    }
                    if (actionOption == 4) {
                        actionOption = 5;
                    }
                }
            } else {
                HyperLink hyperLink = this.hyperLink;
                if (hyperLink == null) {
                    return -1;
                }
                // A bare hyperlink only yields a navigation option when its index is 1 and its
                // type is 2. Any other link gets -1 and is opened as a plain link further down.
                if (hyperLink.getHyperlinkIndex() == 1 && this.hyperLink.getHyperlinkType() == 2) {
                    actionOption = this.hyperLink.getActionIndex();
                } else {
                    actionOption = -1;
                }
            }
            if (actionOption == 0) {
                // On the last slide with looping off, "next" returns 0 without moving.
                if (currentSlideIndex >= this.slideIndices.length - 1 && !inLoop) {
                    return 0;
                }
                setPendingStep(1);
                nextStep(true, -1);
                return 0;
            }
            if (actionOption == 1) {
                setPendingStep(1);
                startPlayback(true);
                return 0;
            }
            if (actionOption == 2) {
                setPendingStep(1);
                jumpTo(0);
                return 0;
            }
            if (actionOption == 3) {
                setPendingStep(1);
                jumpTo(this.slideIndices.length - 1);
                return 0;
            }
            if (actionOption == 4) {
                // Quitting happens only on the bare hyperlink path. An action's option 4 never
                // reaches here, because it was already mapped to 5.
                if (noAction != 0) {
                    quit();
                }
                return 0;
            }
            if (actionOption == 5) {
                return 0;
            }
            // Every option outside 0 to 5 and 7, including -1, opens the link. In both branches
            // the callback and the two log lines follow.
            if (actionOption != 7) {
                HyperLink link;
                if (noAction != 0) {
                    link = this.hyperLink;
                } else {
                    link = action.getHyperLink();
                }
                if (link == null) {
                    return -1;
                }
                int hyperlinkIndex = link.getHyperlinkIndex();
                int hyperlinkType = link.getHyperlinkType();
                if (hyperlinkIndex == 1 && hyperlinkType == 2) {
                    openLink(activity, link.getHyperlinkAddress());
                } else {
                    openLink(activity, link.getHyperlinkAddress());
                }
                MainApp.getInstance().callBack(691, link.getAbsoluteAddress(), link.getHyperlinkAddress());
                Log.d("\u8d85\u94fe\u63a5--AbsoluteAddress", link.getAbsoluteAddress());
                Log.d("\u8d85\u94fe\u63a5--HyperlinkAddress", link.getHyperlinkAddress());
                return 0;
            }
            HyperLink link;
            if (noAction != 0) {
                link = this.hyperLink;
            } else {
                link = action.getHyperLink();
            }
            if (link == null) {
                return -1;
            }
            // Option 7 jumps to a slide, possibly in another presentation. The checks run in
            // order: same presentation, then same file, then same sheet ID, then a search of the
            // presentations loaded from the current file.
            int slideSheetID = link.getSlideSheetID();
            emo.pg.view.PresentationView presentationView = this.presentation.getPresentationView();
            Presentation targetPresentation;
            if (presentationView == null) {
                targetPresentation = null;
            } else {
                targetPresentation = presentationView.getPresentation();
            }
            int slideID = link.getSlideID();
            int slideIndex;
            if (targetPresentation != null) {
                slideIndex = targetPresentation.getSlideIndex(slideID);
            } else {
                // When the target presentation cannot be resolved, the jump goes to slide index 0.
                slideIndex = 0;
            }
            Presentation current = this.presentation;
            if (current == targetPresentation) {
                setPendingStep(1);
                showStep(slideIndex, true);
                return 0;
            }
            emo.doors.DoorsSheet currentSheet;
            if (current == null) {
                currentSheet = null;
            } else {
                currentSheet = current.getMainSheet();
            }
            emo.doors.DoorsSheet targetSheet;
            if (targetPresentation == null) {
                targetSheet = null;
            } else {
                targetSheet = targetPresentation.getMainSheet();
            }
            if (currentSheet == null) {
                return 0;
            }
            emo.doors.DoorsWorkbook currentBook = currentSheet.getParent();
            emo.doors.DoorsWorkbook targetBook;
            if (targetSheet == null) {
                targetBook = null;
            } else {
                targetBook = targetSheet.getParent();
            }
            if (currentBook == null) {
                return 0;
            }
            setPendingStep(1);
            String currentFile = currentBook.getOnlyName();
            String targetFile;
            if (targetBook == null) {
                targetFile = null;
            } else {
                targetFile = targetBook.getOnlyName();
            }
            // This is false when targetFile is null, because equalsIgnoreCase returns false for a
            // null argument.
            if (currentFile.equalsIgnoreCase(targetFile)) {
                // A show is keyed as file name, "-", sheet name. For example "a.pg" with sheet
                // "Main" gives "a.pg-Main", matched without regard to case.
                String showName = targetFile + "-" + targetSheet.getName();
                SlideShowManager slideShowManager = emo.pg.view.PresentationView.getSlideShowManager();
                int count = slideShowManager == null ? 0 : slideShowManager.getViewCount();
                int found = -1;
                // There is no break here, so the last matching open show wins, not the first.
                for (int index = 0; index < count; index++) {
                    if (showName.equalsIgnoreCase(slideShowManager.getFileName(index))) {
                        found = index;
                    }
                }
                if (found != -1) {
                    SlideShowView view = slideShowManager.getView(found);
                    view.requestFocus();
                    Projector openProjector = view.getProjector();
                    int openSlideId;
                    if (openProjector == null) {
                        openSlideId = -1;
                    } else {
                        openSlideId = openProjector.getCurrentSlideId();
                    }
                    // An already open show is moved only when it reports a valid slide ID and is
                    // either on another slide or has ended. Otherwise it is just focused.
                    if (openSlideId != -1 && (openSlideId != slideID || openProjector.ended)) {
                        openProjector.showStep(slideIndex, true);
                    }
                    return 0;
                }
                Projector openProjector = new Projector(targetPresentation, 0);
                SlideShowView view = openProjector.getVideoView();
                view.setStartSlide(slideIndex);
                view.setSlideShowFileName(showName);
                openProjector.setStateListener(true, null);
                return 0;
            }
            if (currentSheet.getID() == slideSheetID) {
                showStep(this.presentation.getSlideIndex(slideID), true);
                return 0;
            }
            // The list is disposed on the not-found and already-open paths. On the new-show path
            // it is handed to startShow instead.
            list = new PresentationList(currentFile);
            Presentation[] presentations = list.getPresentations();
            int count = presentations == null ? 0 : presentations.length;
            int found = 0;
            while (true) {
                if (found >= count) {
                    found = -1;
                    break;
                }
                if (presentations[found] != null) {
                    emo.doors.DoorsSheet mainSheet = presentations[found].getMainSheet();
                    if ((mainSheet == null ? 0 : mainSheet.getID()) == slideSheetID) {
                        break;
                    }
                }
                found++;
            }
            if (found == -1) {
                list.dispose();
                setStatus(R.string.a0000_w10705);
                return 0;
            }
            SlideShowManager slideShowManager = emo.pg.view.PresentationView.getSlideShowManager();
            emo.doors.DoorsWorkbook foundBook = presentations[found].getMainSheet().getParent();
            if (foundBook == null) {
                return 0;
            }
            String showName = foundBook.getOnlyName() + "-" + presentations[found].getMainSheet().getName();
            int showCount = slideShowManager == null ? 0 : slideShowManager.getViewCount();
            int openIndex = -1;
            for (int index = 0; index < showCount; index++) {
                if (showName.equalsIgnoreCase(slideShowManager.getFileName(index))) {
                    openIndex = index;
                }
            }
            if (openIndex != -1) {
                SlideShowView view = slideShowManager.getView(openIndex);
                view.requestFocus();
                Projector openProjector = view.getProjector();
                int openSlideId;
                if (openProjector == null) {
                    openSlideId = -1;
                } else {
                    openSlideId = openProjector.getCurrentSlideId();
                }
                if (openSlideId != -1 && (openSlideId != slideID || openProjector.ended)) {
                    openProjector.showStep(presentations[found].getSlideIndex(slideID), true);
                }
                list.dispose();
                return 0;
            }
            projector = new Projector(presentations[found], 0);
            SlideShowView view = projector.getVideoView();
            // Only this path makes the new view the current show view.
            emo.pg.view.PresentationView.slideShow = view;
            view.setStartSlide(presentations[found].getSlideIndex(slideID));
            view.setSlideShowFileName(showName);
        } else {
            // Apart from type 1, only type 4 with the play-media action string and a hit shape
            // does anything. Everything else returns 0 untouched.
            if (actionType != 4 || this.hitShapeIndex == -1 || !app.slide.strings.HyperlinkStrings.objectComboTitle.equals(action.getActionString())) {
                return 0;
            }
            app.editor.ShapeObject shape = shapes[this.hitShapeIndex];
            // mediaTriggered is set before any checks, so it stays set even when the shape is null
            // and -1 is returned.
            if (shape == null || shape.getObjectType() != 17) {
                mediaTriggered = true;
                if (shape != null) {
                    ShapeEditor dataByPointer = shape.getDataByPointer();
                    if (dataByPointer instanceof PGMedia) {
                        Media media = (PGMedia) dataByPointer;
                        String fileName = media.getFileName();
                        try {
                            // The file name is URL-decoded as UTF-8, so "my%20clip.mp4" becomes
                            // "my clip.mp4". If decoding throws, the raw name is kept.
                            fileName = URLDecoder.decode(fileName, "utf-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                            e1.printStackTrace();
                        }
                        File file = new File(fileName);
                        if (!file.exists()) {
                            try {
                                file = findMediaFile(dataByPointer, fileName, true);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            if (file == null || !file.exists()) {
                                // When the file cannot be found or resolved, media type 2 still
                                // reports 0. Every other type reports -1.
                                return media.getMediaType() == 2 ? 0 : failed;
                            }
                        }
                    }
                    // Data that is not a PGMedia skips the file check and is played directly.
                    startShapeMedia(this.hitShapeIndex, false, -1, false);
                    return 0;
                }
                return -1;
            }
            ShapeEditor dataByPointer = shape.getDataByPointer();
            if (dataByPointer == null) {
                return -1;
            }
            String metaFile = ((OleObject) dataByPointer).getMetaFile();
            // Type-17 shapes are read as an OleObject, and their meta file is opened as a show
            // starting at slide 0. An empty or null result disposes the list and returns -1.
            list = new PresentationList(metaFile);
            Presentation[] presentations = list.getPresentations();
            if (presentations == null || presentations.length == 0) {
                list.dispose();
                return -1;
            }
            setPendingStep(1);
            projector = new Projector(presentations[0], 0);
            SlideShowView view = projector.getVideoView();
            view.setStartSlide(0);
            view.setSlideShowFileName(metaFile);
        }
        // The list is not disposed here. It goes to startShow together with the new show.
        projector.setStateListener(true, list);
        return 0;
    }

    @Override
    public Hashtable<Integer, Integer> getIndexMap() {
        // Created lazily, so this never returns null.
        if (actionTable == null) {
            actionTable = new Hashtable<>();
        }
        return actionTable;
    }

    public PlayView getTimeline() {
        return renderer2;
    }

    /**
     * A shape counts as clickable if it has a hyperlink area, or a click or move action with a
     * positive type, a highlight or a sound, or a hyperlink. Any exception counts as not
     * clickable.
     */
    public boolean isClickable(app.editor.ShapeObject shape) {
        boolean z = false;
        try {
            if (TextAnimUtilities.getHyperlinkArea(shape) != null) {
                return true;
            }
            ActionInfo actionClickByPointer = shape.getActionClickByPointer();
            if (actionClickByPointer != null) {
                int actionType = actionClickByPointer.getActionType();
                int hasEffect = !actionClickByPointer.isHighLight() && !actionClickByPointer.isPlaySound() ? 0 : 1;
                if (actionType > 0 || hasEffect != 0) {
                    return true;
                }
            }
            ActionInfo actionMoveByPointer = shape.getActionMoveByPointer();
            if (actionMoveByPointer != null) {
                int actionType = actionMoveByPointer.getActionType();
                int hasEffect = !actionMoveByPointer.isHighLight() && !actionMoveByPointer.isPlaySound() ? 0 : 1;
                if (actionType > 0 || hasEffect != 0) {
                    return true;
                }
            }
            return shape.getHyperLinkByPointer() != null ? true : z;
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
    }

    public void setPendingStep(int pendingStep) {
        this.pendingStep = pendingStep;
    }

    @Override
    public int mapIndex(int index) {
        // Unmapped object IDs give -1.
        Integer integer = indexMap.get(index);
        return integer == null ? -1 : integer.intValue();
    }

    public PlaybackListener getListener() {
        return playbackListener;
    }

    public boolean canPlay() {
        return true;
    }

    @Override
    public void setObjectListener(PlaybackListener listener) {
        this.playbackListener = listener;
        // The listener is forwarded to bitmapHolder only if one exists at this moment.
        emo.commonkit.isf.SlideInkView bitmapHolder = this.inkView;
        if (bitmapHolder != null) {
            bitmapHolder.setSlideChangedCallBack(listener);
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentFrame;
    }

    /**
     * A null slideIndices counts as a single slide, which is never "last". Otherwise this is true
     * only with more than one slide and the current index at length - 1 or beyond. With 5 slides,
     * index 4 gives min(5, 5) = 5, so true; index 3 gives 4, so false.
     */
    public boolean isLastSlide() {
        int[] slideIndices = this.slideIndices;
        boolean result = true;
        int length;
        if (slideIndices != null) {
            length = slideIndices.length;
        } else {
            length = 1;
        }
        int nextSlide = Math.min(currentSlideIndex + 1, length);
        return length <= 1 || nextSlide != length ? false : result;
    }

    public void backupAutoFlag() {
        lastAutoFlag = autoAdvance;
    }

    @Override
    public app.editor.ShapeObject[] getObjects3() {
        return shapes;
    }

    public int getShapeCount() {
        return currentStep;
    }

    public boolean isFinalStep() {
        int currentFrame = this.currentFrame;
        int animCounter = this.stepEnd;
        // This is also true whenever animCounter equals 1073741823, whatever the frame.
        return currentFrame >= animCounter - 1 || animCounter == 1073741823;
    }

    @Override
    public View getParent() {
        return animController;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public BasicSlide getCurrentSlide() {
        return currentSlide;
    }

    protected boolean hasInteraction(app.editor.ShapeObject shape) {
        if (shape != null) {
            int index = mapIndex(shape.getObjectID());
            int[][] data = this.shapeData;
            // A shape with no data row counts as interactive.
            if (data[index] == null) {
                return true;
            }
            int enterFlags = data[index][0];
            // Enter flags give false when they are 65280, when they are not 61440 and have neither
            // bit 0x01 nor bit 0x20, or when bit 0x20 is set without bit 0x08. For example 0x21
            // gives false, because 0x21 & 0x28 = 32, while 0x29 goes on to the exit check.
            if (enterFlags == 65280 || enterFlags != 61440 && (enterFlags & 0x21) == 0 || (enterFlags & 0x28) == 32) {
                return false;
            }
            int exitFlags = data[index][10];
            // Exit flags give true when they are -1 or 61440, when bit 0x01 is set, or when both
            // 0x20 and 0x08 are set. Anything else gives false.
            if (exitFlags == -1 || exitFlags == 61440 || (exitFlags & 0x21) == 1 || (exitFlags & 0x28) == 40) {
                return true;
            }
        }
        return false;
    }

    public void layoutSlide(int width, int height, boolean flag) {
        // Slide size is divided by 1000 and multiplied by pixelScale. For example a width of
        // 254000 at scale 2.0 gives 508.
        double widthUnits = presentation.getSlideWidth() / 1000.0;
        float pixelScale = emo.commonkit.Units.pixelScale;
        double slideWidth = widthUnits * pixelScale;
        double slideHeight = presentation.getSlideHeight() / 1000.0 * pixelScale;
        fitToView(width, height, slideWidth, slideHeight, false);
        com.android.java.awt.image.BufferedImage currentImage = this.currentImage;
        // baseZoom is the bitmap-to-image width ratio only when the image size differs from the
        // bitmap. For example 800 / 1600 gives 0.5.
        if (currentImage != null && (bitmapWidth != currentImage.getWidth() || bitmapHeight != this.currentImage.getHeight())) {
            baseZoom = bitmapWidth * 1.0F / this.currentImage.getWidth();
        } else {
            baseZoom = 1.0F;
        }
        // Zoom is taken after fitToView and rounded to two decimals. For example 1234 / 508 =
        // 2.4291 gives 2.43.
        scaleX2 = Math.round(getScaledWidth() / slideWidth * 100.0) / 100.0;
        scaleY2 = Math.round(getScaledHeight() / slideHeight * 100.0) / 100.0;
        Rectangle rect = bounds;
        // Bounds are reused when present. They always start at 0,0, with the scaled size truncated
        // to int.
        if (rect == null) {
            bounds = new Rectangle(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
        } else {
            rect.setBounds(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
        }
    }

    public boolean isTablet() {
        if (2 == DeviceInfo.getCurrentDeviceType()) {
            return true;
        } else {
            return false;
        }
    }


    /** The show's pen or eraser is on (the ink kit's mode 0 or 1). */
    public boolean isPenMode() {
        int mode = MainApp.getInstance().getIsfKit().getMode();
        return mode == 0 || mode == 1;
    }

    /** Turns the pen on over the current slide, or leaves drawing (the ink stays on the slides). */
    public void setPenMode(boolean on) {
        if (on == isPenMode()) {
            return;
        }
        if (on) {
            MainApp.getInstance().getIsfKit().startInk(getCurrentSlide(), getFrameCount());
        } else {
            MainApp.getInstance().getIsfKit().stopInk(false);
        }
    }

    public int getFrameCount() {
        // While a play is pending this reports 0 frames, whatever currentSlideIndex holds.
        if (hasPendingPlay) {
            return 0;
        }
        return currentSlideIndex;
    }

    /**
     * Only applies once a step of the slide has been started. The result is capped at stepEnd, so
     * a hit beyond it lands on the last counted frame.
     */
    protected void clampHitIndex(int hitIndex) {
        if (currentStep != 0) {
            currentFrame = Math.min(hitIndex, stepEnd);
        }
    }

    @Override
    public Graphics transformShape(ShapeObject shapeObject, Graphics graphics, int note, double scaleX, double scaleY, Point2D viewTransform) {
        // The doubles are compared exactly. Any other scale bypasses the cache rather than reusing
        // a raster rendered at a different size.
        if(scaleX != scaleX2 || scaleY != scaleY2){
            return graphics;
        }
        int objectId = shapeObject.getObjectID();
        // cache key packs the object id and the text run
        int key = ((objectId + 10) << 20) | ((note + 10) << 10);
        // The id must be in objectIndexMap. Unboxing a missing entry throws NullPointerException.
        int shapeIndex = indexMap.get(objectId).intValue();
        Rectangle rect = objectBounds.get(shapeIndex);
        Rectangle rect0 = shapeBounds.get(shapeIndex);
        Graphics2D g = (Graphics2D) graphics;
        if(bitmapCache.containsKey(key)){
            AffineTransform oldTxf = g.getTransform();
            BufferedImage image = bitmapCache.get(key);
            g.translate(viewTransform.getX() + rect.x, viewTransform.getY() + rect.y);
            drawBufferedImage(g, image);
            g.translate(-(viewTransform.getX() + rect.x), -(viewTransform.getY() + rect.y));
            Shape clipShape = g.getClip();
            // Effects are only composited when a clip is set.
            if (clipShape != null) {
                if (haloRadius <= 0) {
                    // Without glow, the stored bitmap is added inside the animationPlayer clip.
                    // ADD mode brightens what is already drawn rather than covering it.
                    if (hasFilter && filterImage != null) {
                        g.clip(filterShape);
                        // One Paint is created on first use and shared by both effect branches.
                        // Its xfermode and shader are cleared after each draw, so the next use
                        // starts plain.
                        if (glowPaint == null) {
                            this.glowPaint = new Paint();
                            this.glowPaint.setAntiAlias(false);
                            this.addMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                        }
                        this.glowPaint.setXfermode(addMode);
                        if (g instanceof GraphicsContext) {
                            Canvas canvas = ((GraphicsContext) g).getCanvas();
                            canvas.drawBitmap(filterImage, filterX, filterY, glowPaint);
                        } else if (g instanceof com.android.java.awt.GraphicsContext) {
                            Canvas canvas = ((com.android.java.awt.GraphicsContext) g).getCanvas();
                            canvas.drawBitmap(filterImage, filterX, filterY, glowPaint);
                        } else {
                            // Other graphics types get a plain image draw, without the ADD blend.
                            g.drawImage(new BufferedImage(filterImage, filterImage.getWidth(), filterImage.getHeight(), 2), null, (int) (filterX), (int) (filterY));
                        }
                        glowPaint.setXfermode(null);
                    }
                } else if (haloRadius > 0) {
                    float cx = (float) clipShape.getBounds().getCenterX();
                    float cy = (float) clipShape.getBounds().getCenterY();
                    GraphicsUtil.applyBounds(g, rect);
                    if (this.glowPaint == null) {
                        this.glowPaint = new Paint();
                        this.glowPaint.setAntiAlias(false);
                        this.addMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                    }
                    RadialGradient shader = new RadialGradient(
                            cx, cy,
                            haloRadius,
                            SHADOW_COLORS,
                            GRADIENT_STOPS,
                            Shader.TileMode.CLAMP

                    );
                    glowPaint.setShader(shader);
                    this.glowPaint.setXfermode(addMode);

                    if (g instanceof GraphicsContext) {
                        Canvas canvas = ((GraphicsContext) g).getCanvas();
                        canvas.drawCircle(cx, cy, haloRadius, glowPaint);
                    } else if (g instanceof com.android.java.awt.GraphicsContext) {
                        Canvas canvas = ((com.android.java.awt.GraphicsContext) g).getCanvas();
                        canvas.drawCircle(cx, cy, haloRadius, glowPaint);
                    } else {
                        g.drawOval((int) cx, (int) cy, (int) haloRadius, (int) haloRadius);
                    }
                    glowPaint.setShader(null);
                    glowPaint.setXfermode(null);
                    // Setting the radius to -1 makes the glow one-shot. Later calls skip it until
                    // a positive radius is set again.
                    haloRadius = -1;
                }
            }
            // Restores the transform saved before drawing, so the clip and bounds changes above do
            // not leak to the caller.
            g.setTransform(oldTxf);
            return null;
        }else {
            // The raster is sized to the larger of the two bounds so either fits. A shape with an
            // animation path uses only its own bounds.
            int w = Math.max(rect0.width, rect.width);
            int h = Math.max(rect0.height, rect.height);
            if(AttrUtil.isValidIndex(shapeObject.getAnimationPathPointer())){
                w = rect0.width;
                h = rect0.height;
            }
            // The extra 5 pixels give a margin at the right and bottom edges.
            BufferedImage image = new BufferedImage(w + 5, h + 5, 2);
            GraphicsContext context = GraphicsContext.createGraphics(animController.getContext(), image.getCanvas());
            graphics = context;
            // The image is cached before anything is drawn. The next call with the same key blits
            // whatever the caller drew into this context.
            bitmapCache.put(key, image);
            // Shifts drawing so the shape's corner at rect.x, rect.y lands at the raster origin.
            context.translate(-rect.x, -rect.y);
            return graphics;
        }
    }

    @Override
    public boolean isPaused() {
        return playState == 1;
    }

    public Shape getLayoutShape() {
        if (animController != null && effectManager != null) {
            return ((PlayGestureListener) effectManager).getTempPath();
        }
        return null;
    }

    /**
     * Each shapeData row keeps global flags at [0] and 10 ints per text run from index 20. The
     * bound textRun < length / 10 - 2 keeps textRun * 10 + 20 inside the row. Example: a row of 40
     * allows runs 0 and 1, at indexes 20 and 30.
     */
    protected boolean isClickable(ShapeObject shapeObject, int textRun) {
        if (shapeObject != null) {
            int shapeIndex = mapIndex(shapeObject.getObjectID());

            if (shapeData != null && shapeIndex >= 0 && shapeIndex < shapeData.length && shapeData[shapeIndex] != null && textRun < (shapeData[shapeIndex].length / 10 - 2)) {
                int animFlags = shapeData[shapeIndex][textRun * 10 + 20];

                // A flag counts as clickable when it is -1 or 61440, has bit 0 without bit 5, or
                // has both bits 3 and 5. Anything else blocks the run.
                if (animFlags != -1 && animFlags != 61440 &&
                        (animFlags & 0x21) != 1 &&
                        (animFlags & 0x28) != 40) {
                    return false;
                }

                // A run flag of -1 defers to the shape's global flag.
                if (animFlags == -1) {
                    int globalFlags = shapeData[shapeIndex][0];
                    if (globalFlags != -1 && globalFlags != 61440 &&
                            (globalFlags & 0x21) != 1 &&
                            (globalFlags & 0x28) != 40) {
                        return false;
                    }
                }
            }
            // Shapes with no row, and runs out of range, count as clickable.
            return true;
        }
        return false;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        if (renderer2 != null) {
            renderer2.handleKey(keyCode, event);
        }
    }

    public int getCurrentIndex2() {
        return canvasHeight;
    }

    public boolean isLocked() {
        return this.alignedLeft;
    }

    public float getZoomFactor() {
        return baseZoom;
    }

    public boolean isAutoPlay2() {
        return autoPlay3;
    }

    public void setVisible(boolean visible) {
        landscape = visible;
        animView.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    public boolean isEnabled() {
        return hasAnimations;
    }

    public void setVisibleAnimated(boolean visible, int oldSelSize, int newSelSize) {
        // The switcher is created on first use. Animation set 3 is used when the selection
        // shrinks, otherwise set 1.
        if (animator2 == null) animator2 = new AnimationSwitcher(this.animView, null);
        animator2.loadAnimations(oldSelSize > newSelSize ? 3 : 1);
        landscape = visible;
        if (visible) {
            // The animated transition only runs when visibility actually changes. The slide is
            // still refreshed on every visible call.
            if (animView.getVisibility() == View.GONE) {
                animator2.setAnimatedVisibility(View.VISIBLE, !isTablet() && canSkip());
            }
            animView.showNote(presentation, currentSlideIndex);
        } else if (animView.getVisibility() == View.VISIBLE) {
            animator2.setAnimatedVisibility(View.GONE, !isTablet() && canSkip());
        }
    }

    /**
     * Finds the action under the given point. Returns 0 for none, 1 for a click action or hyperlink,
     * 2 or 3 for a hover action, 4 and 5 for repeated hovers and 7 for a move action.
     */
    protected int hitTest(int type, int x, int y) {
        // Per-call results are reset first, so an early return never leaves a previous hit behind.
        dirtyFlag = false;
        int shapeCount = shapes != null ? shapes.length : 0;
        hitShapeIndex = -1;
        hyperLink = null;
        actionInfo = null;
        moveAction = null;
        int hitX, hitY;
        // With no offset every point is accepted. Otherwise the point must lie in the renderer
        // bounds. Example: offset (100, 50), zoom 2, point (150, 80) maps to (100, 60).
        if ((offsetX == 0 && offsetY == 0) || getRendererBounds().contains(x, y)) {
            hitX = (int) ((x - offsetX) * baseZoom);
            hitY = (int) ((y - offsetY) * baseZoom);

        } else {
            autoPlay2 = true;
            return 0;
        }
        // Walks from the last shape down, so the last matching shape in the array wins.
        for (int i = shapeCount - 1; i >= 0; i--) {
            hyperLink = null;
            actionInfo = null;
            moveAction = null;
            // Shapes marked 1 in column 13 are tested as a whole. A move action outranks a click.
            // A hidden one ends the whole search with 0.
            if (shapeAttributes[i][13] == 1) {
                if (!isShapeVisible(i)) {
                    return 0;
                }
                Shape srcShape = transformShape(shapes[i].getFinalShape(), scaleX2, scaleY2, viewTransform);
                if (srcShape.contains(hitX, hitY)) {
                    ActionInfo actionRun = shapes[i].getActionClickByPointer();
                    ActionInfo moveAction = shapes[i].getActionMoveByPointer();
                    if ((moveAction != null) && (moveAction.getActionType() != 0)) {
                        return 7;
                    }
                    if ((actionRun != null) && (actionRun.getActionType() != 0)) {
                        hitShapeIndex = i;
                        return 1;
                    }
                    return 0;
                }
            }
            // Column 0 holds 0 for shapes without hit behaviour, and its value is returned on an
            // action-less hit.
            if (shapeAttributes[i][0] == 0) {
                continue;
            }
            ShapeObject[] itemArray = null;
            int itemCount = 1;
            // Groups and type 21 are tested child by child. A single child is treated as the shape
            // itself.
            if (shapes[i].isGroup() || shapes[i].getObjectType() == 21) {
                itemArray = shapes[i].getObjects();
                if (itemArray == null) {
                    itemCount = 0;
                } else {
                    itemCount = itemArray.length;
                }
                if (itemCount == 1) {
                    itemArray = null;
                }
            }
            for (int j = itemCount - 1; j >= 0; j--) {
                ShapeObject item = itemArray == null ? shapes[i] : itemArray[j];
                Shape rcvShape = transformShape(item.getFinalShape(), scaleX2, scaleY2, viewTransform);
                Vector links = TextAnimUtilities.getHyperlinkArea(item);
                if (links != null) {
                    for (int k = 0; k < links.size(); k++) {
                        // Each link entry is an Object[] holding the area [0], click action [1],
                        // move action [2], hyperlink [3] and text run [4].
                        int run = (Integer) ((Object[]) links.get(k))[4];
                        if (itemCount == 1 && isClickable(item, run) == false) {
                            continue;
                        }
                        if(itemCount > 1 && isShapeVisible(i) == false) {
                            continue;
                        }
                        Shape linkShape = (Shape) ((Object[]) links.get(k))[0];
                        // Rotated text needs its link area rotated about the item centre. A
                        // vertical flip adds 180 degrees.
                        if (TextAttrUtil.rotatesText(item.getShareAttLib(), item.getTextAttRow(), item.getTextAttLib())) {
                            double totalAngle = item.getTotalAngle();
                            if (item.isVerticalFlip()) {
                                totalAngle += 180;
                            }
                            if (totalAngle != 0) {
                                Point2D p = item.getFinalCenterPoint(1.0, 1.0, null);
                                // The shared rotationTransform is overwritten on each use.
                                AffineTransform txf = this.rotationTransform;
                                txf.setToRotation(totalAngle * Math.PI / 180, p.getX(), p.getY());
                                linkShape = txf.createTransformedShape(linkShape);
                            }
                        }
                        linkShape = transformShape(linkShape, scaleX2, scaleY2, viewTransform);
                        hyperLink = (HyperLink) ((Object[]) links.get(k))[3];
                        this.actionInfo = (ActionInfo) ((Object[]) links.get(k))[1];
                        this.moveAction = (ActionInfo) ((Object[]) links.get(k))[2];
                        if (hyperLink != null) {
                            // Columns 6 and 7 offset the point into the shape's animated position.
                            if (!linkShape.contains(hitX - (shapeAttributes[i][6]), hitY - (shapeAttributes[i][7]))) {
                                continue;
                            }
                            // A hyperlink wins outright only when the move action has no action
                            // type, highlight or sound.
                            if (moveAction == null || (moveAction.getActionType() == 0 && !moveAction.isHighLight() && !moveAction.isPlaySound())) {
                                return 1;
                            }
                        }

                        int actionType = actionInfo.getActionType();
                        boolean isClick = actionInfo.isHighLight() || actionInfo.isPlaySound();
                        // 2 means no click action or effect, 1 a click only, and 3 a click plus a
                        // hover effect.
                        int result = actionType <= 0 && !isClick ? 2 : 1;
                        if (result == 1) {
                            boolean isEnter = moveAction.isHighLight() || moveAction.isPlaySound();
                            result = moveAction.getActionType() <= 0 && !isEnter ? 1 : 3;
                        }
                        boolean hasAction = (actionInfo != null && (actionInfo.getActionType() != 0 || actionInfo.isPlaySound()))
                                || (moveAction != null && (moveAction.getActionType() != 0 || moveAction.isPlaySound()));
                        if (hasAction && linkShape.contains(hitX - (shapeAttributes[i][6]), hitY - (shapeAttributes[i][7]))) {
                            // While a hit is held (autoPlay2 false), a type 1 call only reports
                            // the repeat codes 4 and 5.
                            if (type != 0 && !autoPlay2) {
                                if (type == 1 && result == 3) {
                                    hitShapeIndex = i;
                                    return 4;
                                }
                                if (type == 1 && result == 1) {
                                    hitShapeIndex = i;
                                    return 5;
                                }
                                return 0;
                            }
                            // Marks a hit as held. Only a call that hits nothing clears it again.
                            autoPlay2 = false;
                            hitShapeIndex = i;
                            return result;
                        }

                    }
                    hyperLink = null;
                }

                // Link areas are tried before visibility is checked. The shape's own actions need
                // it visible.
                if(isShapeVisible(i) == false) {
                    continue;
                }


                actionInfo = item.getActionClickByPointer();
                if (actionInfo == null) {
                    hyperLink = (HyperLink) item.getHyperLinkByPointer();
                    if (hyperLink != null && rcvShape.contains(hitX - (shapeAttributes[i][6]), hitY - (shapeAttributes[i][7]))) {
                        return 1;
                    } else {
                        continue;
                    }
                }
                int actionType = actionInfo.getActionType();
                boolean isClick = actionInfo.isHighLight() || actionInfo.isPlaySound();
                moveAction = item.getActionMoveByPointer();
                boolean hasEffect = isClick || moveAction.isHighLight() || moveAction.isPlaySound();
                int actionType2 = moveAction.getActionType();
                if (actionType == 0 && actionType2 == 0 && !hasEffect) {
                    hyperLink = (HyperLink) item.getHyperLinkByPointer();
                    if (hyperLink != null && rcvShape.contains(hitX, hitY)) {
                        return 1;
                    } else {
                        continue;
                    }
                }
                int result = actionType <= 0 && !isClick ? 2 : 1;
                if (result == 1) {
                    boolean isEnter = moveAction.isHighLight() || moveAction.isPlaySound();
                    result = moveAction.getActionType() <= 0 && !isEnter ? 1 : 3;
                }
                boolean contains;
                // Shapes with a 3-D effect go through the object hit tester, where 13 means a hit.
                if (PathUtil.hasThreeDEffect(item)) {
                    Point pt = new Point(hitX - shapeAttributes[i][6], hitY - shapeAttributes[i][7]);
                    Point2D dstPt = ShapeHandleUtil.toLocalPoint(pt, scaleX2, scaleY2, null);
                    contains = ObjectHitTester.hitTestObject(presentation.getMediator(), item, dstPt, pt, scaleX2, scaleY2, null, null) == 13;
                } else if (item.getShapeByPointer() instanceof Line) {
                    Shape shape = item.getFinalShape();
                    contains = ObjectHitTester.hitShape(item, shape, hitX - shapeAttributes[i][6], hitY - shapeAttributes[i][7], scaleX2, scaleY2, null);
                } else {
                    ShapeEditor data = item.getDataByPointer();
                    if (item != null && data instanceof PGMedia) {
                        PGMedia media = (PGMedia) data;
                        int mediaType = media.getMediaType();
                        if (mediaType == 1) {
                            // hit area of the centered sound icon
                            int x0 = media.getDrawX();
                            int y0 = media.getDrawY();
                            int w0 = media.getWidth();
                            int h0 = media.getHeight();
                            int side0 = Math.min(h0, w0) / 4;
                            int cx = x0 + w0 / 2;
                            int cy = y0 + h0 / 2 - side0 / 2;
                            Rectangle mediaRect = new Rectangle();
                            mediaRect.x = cx - side0 / 2 - 15;
                            mediaRect.y = cy - 15;
                            mediaRect.height = mediaRect.width = side0 + 30;
                            dirtyFlag = mediaRect.contains(hitX - shapeAttributes[i][6], hitY - shapeAttributes[i][7]);
                        }
                    }
                    contains = rcvShape.contains(hitX - (shapeAttributes[i][6]), hitY - (shapeAttributes[i][7]));
                }
                if (contains) {
                    if (result != 0) {
                        if (type != 0 && !autoPlay2) {
                            if (type == 1 && result == 3) {
                                // frameStep keeps the hit child index, or -1 for a single shape. A
                                // repeat hover on the same shape and child returns 4 without
                                // changing the held hit.
                                if (lastHitIndex == i && (frameStep == -1 || frameStep == j)) {
                                    hitShapeIndex = i;
                                    lastHitIndex = i;
                                    frameStep = itemCount > 1 ? j : -1;
                                    return 4;
                                }
                                autoPlay2 = false;
                                hitShapeIndex = i;
                                lastHitIndex = i;
                                frameStep = itemCount > 1 ? j : -1;
                                return result;
                            }
                            if (type == 1 && result == 1) {
                                hitShapeIndex = i;
                                lastHitIndex = i;
                                frameStep = itemCount > 1 ? j : -1;
                                return 5;
                            }
                            // Moving again over the same shape and child returns 0, so the action
                            // does not fire twice.
                            if (lastHitIndex == i && (frameStep == -1 || frameStep == j)) {
                                return 0;
                            }
                            autoPlay2 = false;
                            hitShapeIndex = i;
                            lastHitIndex = i;
                            frameStep = itemCount > 1 ? j : -1;
                            return result;
                        }
                        autoPlay2 = false;
                        hitShapeIndex = i;
                        lastHitIndex = i;
                        frameStep = itemCount > 1 ? j : -1;
                        return result;
                    }
                    return shapeAttributes[i][0];
                }
            }
        }
        // A miss releases any held hit.
        autoPlay2 = true;
        return 0;
    }

    @Override
    public void next() {
        // the show ends when the last slide has no further steps, or the next position is an end position
        if (currentSlideIndex + 1 >= slideIndices.length && (stepTotal <= 0 || (isFinished() && isFinalStep()))
                || hasVisibleSlideFrom(currentSlideIndex + 1)) {
            if (playbackListener != null) {
                playbackListener.onEnd(true);
            }
            return;
        }
        nextStep(false, -1);
        // suppressEndNotice silences the notice for one call only, since it is reset right after.
        if (playbackListener != null && !suppressEndNotice) {
            playbackListener.onEnd(false);
        }
        suppressEndNotice = false;
    }

    public SlideInkView getInkData() {
        return inkView;
    }

    public boolean isShapeReady() {
        if (renderer2 == null) {
            return false;
        }
        PlayAnimator animator = renderer2.renderer;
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
        scaleX2 = Math.round(getScaledWidth() / slideWidth * 100.0) / 100.0;
        scaleY2 = Math.round(getScaledHeight() / slideHeight * 100.0) / 100.0;
        // The existing rectangle is reused, so the object returned by getBounds stays current
        // after a resize.
        if (bounds == null) {
            bounds = new Rectangle(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
        } else {
            bounds.setBounds(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
        }
    }

    @Override
    public void previous() {
        startPlayback(false);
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
        setStateListener(false, null);
        TextAnimUtilities.setObjPaintProxy(this);
        presentation.getPresentationView().setPj(this);
    }

    public Rectangle getBounds() {
        return bounds;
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
                    if (indexMap != null) {
                        Integer astep = indexMap.get(index);
                        if (astep != null && layers != null) {
                            // The layer is moved by the accumulated totals in attributes 6 and 7,
                            // not just by this step's offset.
                            layers[astep] = AffineTransform.getTranslateInstance(shapeAttributes[index][6], shapeAttributes[index][7]).createTransformedShape(layers[astep]);
                        }
                    }
                }
                if (animationPoints != null && animationPoints.size() > 0) {
                    int blockCount = shape.length > 20 ? (shape.length / 10 - 2) : 0;
                    for (int j = 0; j < blockCount; j++) {
                        // Keys are index * 1000 + block number, so shape 3, block 2 is 3002. Block
                        // numbers must stay below 1000, or the keys of neighbouring shapes
                        // collide.
                        int[] ps = animationPoints.get(index * 1000 + j);
                        if (ps != null) {
                            // The shape data gets the offset divided by scaleX. The bounds
                            // rectangle below gets the raw offset.
                            shape[j * 10 + 28] = (int) (shape[j * 10 + 28] + ps[0] / scaleX2);
                            shape[j * 10 + 29] = (int) (shape[j * 10 + 29] + ps[1] / scaleX2);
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
                pageMasks.put(currentStep - 1, sd);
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
        int size = Units.dpToPx(MainTool.getContext(), 36.0F);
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

    public void showSlide(BasicSlide slide, int enterMode, boolean refresh) {
        // Inks are loaded for slideIndex, not for the slide's page number.
        MainApp.getInstance().getIsfKit().getIsfManager().setDrawingsForPage((List) slide.getList(), currentSlideIndex, true);
        PlaybackListener listener = this.playbackListener;
        if (listener != null) {
            listener.onProgress(currentSlideIndex);
            this.playbackListener.onStepChanged(slide.getPageNumber(), true);
        }
        int mode = playMode;
        if ((mode == 0 || mode == 2) && effectCache == null) {
            effectCache = new Hashtable<>();
        }
        BasicSlide previousSlide = currentSlide;
        if (previousSlide != null) {
            int previousMode = playMode;
            // State is cached only in modes 0 and 2. It is skipped when a looping show wraps to
            // index 0 from a hidden slide.
            if ((previousMode == 0 || previousMode == 2)
                    && (!inLoop || currentSlideIndex != 0 || !previousSlide.isHide())) {
                // remember the animation state of the slide being left
                int hashCode = currentSlide.hashCode();
                AnimationCache cache = effectCache.get(hashCode);
                if (cache == null) {
                    cache = new AnimationCache();
                }
                cache.setIndexMap(durationMap);
                cache.setReverseIndexMap(frameMap);
                cache.setCurrentPage(currentStep);
                cache.setTotalPages(playedCount);
                cache.setTimeout(clickIndex);
                cache.setOffsetTable(frameTimes);
                cache.setFrameCount(stepEnd);
                cache.setSegmentMap(this.animEntries);
                cache.setPathMap(pageMasks);
                cache.setPointMap(maskCache);
                cache.setMatrixMap(matrixCache);
                cache.setColorMap(entryPoints);
                cache.setTimingMap(drawOrderMap);
                cache.setTransformMatrix(stepMatrix);
                cache.setPageOrder(stepFlags);
                cache.setAnimationHolder(this.animationModel);
                effectCache.put(hashCode, cache);
                if (inLoop) {
                    clearPlayers();
                }
            }
        }
        PlayAnimator overlay = this.renderer2.renderer;
        if (overlay != null) {
            overlay.reset();
        }
        if (currentSlide != null) {
            // The canvas is cleared and refilled from the buffered image of the slide being left.
            clearCanvas(this.graphics.getCanvas());
            GraphicsContext graphics;
            com.android.java.awt.image.BufferedImage bufferImg;
            // With builds, the last frame comes from the play view buffer. If that buffer is
            // missing or recycled, the slide image is redrawn with drawing turned off and turned
            // on again afterwards.
            if (stepTotal > 0) {
                PlayView playView = this.renderer2;
                if (playView == null || playView.getBufferImg() == null || this.renderer2.getBufferImg().j() == null
                        || this.renderer2.getBufferImg().j().isRecycled()) {
                    if (this.bitmapBuffer.j() != null && !this.bitmapBuffer.j().isRecycled()) {
                        drawingEnabled = false;
                        GraphicsUtil.d(this.graphics, bounds);
                        this.graphics.drawImage(this.bitmapBuffer, 0, 0, null);
                        drawSlide(this.graphics, false);
                        drawingEnabled = true;
                    }
                } else {
                    graphics = this.graphics;
                    bufferImg = this.renderer2.getBufferImg();
                    graphics.drawImage(bufferImg, 0, 0, null);
                }
            } else if (currentImage.j() != null && !currentImage.j().isRecycled()) {
                graphics = this.graphics;
                bufferImg = currentImage;
                graphics.drawImage(bufferImg, 0, 0, null);
            }
        }
        labels = slide.getParent().getOtherSoundPath();
        if (enterMode == 0) {
            SlideChangeObserver slideObserver = this.slideObserver;
            if (slideObserver != null) {
                slideObserver.onSlideChanged((Slide) slide);
            }
            slide.isTransitionClick();
            // Play type 2 forces auto advance whatever the slide or pause flag says.
            // disableAutoAdvance overrides both. The value is recomputed only when enterMode is 0.
            autoAdvance = !disableAutoAdvance && (this.presentation.getPresentationView().getPlayType() == 2
                    || slide.isTransitionAuto() && !pauseAutoAdvance);
        }
        delayMs = -1;
        if (autoAdvance) {
            // Play type 2 uses a fixed 2000 ms. Otherwise the slide's own transition time is used.
            delayMs = this.presentation.getPresentationView().getPlayType() == 2 ? 2000 : slide.getTransitionTime();
        }
        // The previous slide is slimmed only when a different slide replaces it.
        BasicSlide oldSlide = currentSlide;
        if (oldSlide != null && oldSlide != slide) {
            oldSlide.slim();
        }
        currentSlide = slide;
        // Without keepCache, any cached plan for the incoming slide is discarded so it plays from
        // the start. Temporary info on each animation is cleared before the plan is disposed.
        if (!keepCache && effectCache != null) {
            int cacheMode = playMode;
            if (cacheMode == 0 || cacheMode == 2) {
                int hashCode = slide.hashCode();
                AnimationCache cache = effectCache.get(hashCode);
                if (cache != null) {
                    AnimationPlan plan = cache.getAnimationHolder();
                    if (plan != null) {
                        Vector<AnimationInfo> vector = plan.getAnimInfos();
                        int size = vector.size();
                        for (int index = 0; index < size; index++) {
                            vector.get(index).tempInfoClear();
                        }
                        plan.clear();
                    }
                    cache.clear();
                    effectCache.remove(Integer.valueOf(hashCode));
                }
            }
        }
        if (animController != null) {
            showWithAnimation = this.presentation.isShowWithAnimation();
        }
        // Playback is stopped before the plan and step tables are dropped below.
        stopPlayback();
        int currentMode = playMode;
        // In modes 0 and 2 the plan belongs to the slide's cache entry and must not be disposed
        // here. It is disposed only in the other modes.
        if (currentMode != 0 && currentMode != 2) {
            AnimationPlan animationPlan = this.animationModel;
            if (animationPlan != null) {
                animationPlan.clear();
            }
        }
        this.animationModel = null;
        stepMatrix = null;
        animations = null;
        backupShapes = null;
        indexMap = null;
        currentStep = 0;
        stepEnd = 0;
        playedCount = 0;
        layers = null;
        this.animEntries = null;
        stepFlags = null;
        int resetMode = playMode;
        // In modes 0 and 2 these tables are also referenced by the cached state of the slide being
        // left, so they are only dropped there, not cleared. In other modes nothing else holds
        // them and they are emptied.
        if (resetMode != 0 && resetMode != 2) {
            Hashtable<Integer, int[][]> startTable = pageMasks;
            if (startTable != null) {
                startTable.clear();
            }
            Hashtable<Integer, int[][]> endTable = maskCache;
            if (endTable != null) {
                endTable.clear();
            }
            Hashtable<Integer, float[][]> transformTable = matrixCache;
            if (transformTable != null) {
                transformTable.clear();
            }
        }
        pageMasks = null;
        maskCache = null;
        matrixCache = null;
        if (delayMap == null) {
            delayMap = new Hashtable<>();
        }
        Presentation presentation = this.presentation;
        // mustSave is read before the slide is prepared and laid out. markSheetDirty(false) further
        // down then clears only the changes made by loading, and leaves a document that already
        // needed saving marked as modified.
        boolean mustSave = presentation != null && presentation.getMainSheet() != null
                ? this.presentation.getMainSheet().isMustSave() : false;
        clearAnimationCache();
        PgModelUtil.prepareSlide(slide);
        try {
            // Layout failures are ignored, and playback goes on with the slide as it is.
            TextAnimUtilities.dolayoutObject(slide);
        } catch (Exception ignored) {}
        // detach the master shapes borrowed by the previous slide
        if (masterParent != null) {
            ShapeObject[] oldShapes = shapes;
            if (oldShapes != null && activeIndexes != null) {
                int length = oldShapes.length;
                for (int index = 0; index < length; index++) {
                    if (activeIndexes[index] == 1) {
                        PgModelUtil.bindObjectToSlide(shapes[index], masterParent);
                        activeIndexes[index] = 0;
                    }
                }
            }
        }
        masterParent = null;
        Object[] collected = AnimationPathHelper.getSlideObjects(slide, includeHidden);
        if (collected != null) {
            shapes = (ShapeObject[]) collected[0];
            indexMap = (Hashtable) collected[1];
        }
        // If the collector gave no index map, object ID is mapped to array position here.
        if (indexMap == null && shapes != null) {
            indexMap = new Hashtable<>();
            int length = shapes.length;
            for (int index = 0; index < length; index++) {
                indexMap.put(shapes[index].getObjectID(), index);
            }
        }
        ShapeObject[] loadedShapes = shapes;
        int shapeCount;
        if (loadedShapes == null) {
            shapeCount = 0;
        } else {
            shapeCount = loadedShapes.length;
        }
        // shapeStates is shapeCount by 24. With no shapes every array is empty and the loop does
        // not run.
        int[] dimensions = new int[2];
        dimensions[1] = 24;
        dimensions[0] = shapeCount;
        shapeAttributes = (int[][]) Array.newInstance(int.class, dimensions);
        this.shapeData = new int[shapeCount][];
        activeIndexes = new int[shapeCount];
        String[] values = headerFooterValues;
        // Only the first three header and footer values are cleared. The fourth is kept.
        values[2] = "";
        values[1] = "";
        values[0] = "";
        // per shape: rotation, text rotation, center x, center y
        this.timeStamps = new double[shapeCount * 4];
        alphaMap = new float[shapeCount][];
        for (int index = 0; index < shapeCount; index++) {
            ShapeObject shape = shapes[index];
            shape.setObjPaintProxy(this);
            // The content size is reset only on a shape's first paint.
            if (shape.isFirstPaint()) {
                shape.resetContentSize(this.presentation.getMediator());
                shape.setFirstPaint(false);
            }
            updateShapeHeaderFooter(shape);
            // In mode 0, ink marks are shown deselected.
            if (playMode == 0 && shape.isInkMark()) {
                shape.setSelected(false);
            }
            int objectType = shape.getObjectType();
            if (objectBounds == null) {
                objectBounds = new Hashtable<>();
            }
            if (shapeBounds == null) {
                shapeBounds = new Hashtable<>();
            }
            boolean pgFreeTable = shape.isPGFreeTable();
            // Column 15 is -1 for free tables. It is 1 for types 7 and 1, and outside simple mode
            // type 1 counts only when it has content. The same value is computed again after
            // reparenting, and the second result is the one kept.
            if (pgFreeTable) {
                shapeAttributes[index][15] = -1;
            } else if (isSimpleMode()) {
                shapeAttributes[index][15] = objectType != 7 && objectType != 1 ? -1 : 1;
            } else {
                shapeAttributes[index][15] = objectType != 7 && (objectType != 1 || !shape.hasContent()) ? -1 : 1;
            }
            // Bounds and geometry are filled only for an index with no stored bounds yet.
            if (objectBounds.get(index) == null) {
                if (shape.getTotalAngle() != 0.0F) {
                    shape.setShowBoundsChanged(true);
                }
                Rectangle rectangle = getShapeBounds(shape);
                // The bounds are padded by 5 on every side. For example, 100x50 at (10,20) becomes
                // 110x60 at (5,15).
                rectangle.setFrame(rectangle.getX() - 5.0, rectangle.getY() - 5.0, rectangle.getWidth() + 10.0,
                        rectangle.getHeight() + 10.0);
                objectBounds.put(index, rectangle);
                shape.setShowBoundsChanged(true);
                // Free tables and type 22 keep the padded show bounds. Other shapes use their
                // object bounds scaled by scaleX2 and scaleY2 about origin.
                if (!pgFreeTable && objectType != 22) {
                    rectangle = ShapeHelper.transformShape(shape.getObjectShapeBounds(), scaleX2, scaleY2, viewTransform)
                            .getBounds();
                }
                shape.setShowBoundsChanged(true);
                shapeBounds.put(index, rectangle);
                double[] geometry = this.timeStamps;
                int base = index * 4;
                // Degrees are converted to radians, so 90 becomes about 1.5708.
                geometry[base] = shape.getTotalAngle() * 3.141592653589793 / 180.0;
                if (shapeAttributes[index][15] == 1) {
                    int direction = TextAttrUtil.getTextDirection(shape.getShareAttLib(), shape.getTextAttRow(),
                            shape.getTextAttLib());
                    double[] textGeometry = this.timeStamps;
                    int textAngleIndex = base + 1;
                    textGeometry[textAngleIndex] = textGeometry[base];
                    // Directions 1, 2 and 3 turn the text a further 90, 180 and 270 degrees. Any
                    // other value leaves the text angle equal to the shape angle.
                    if (direction != 0) {
                        if (direction == 1) {
                            textGeometry[textAngleIndex] += 1.5707963267948966;
                        } else if (direction == 2) {
                            textGeometry[textAngleIndex] += 3.141592653589793;
                        } else if (direction == 3) {
                            textGeometry[textAngleIndex] += 4.71238898038469;
                        }
                    }
                    // A flip turns both angles by 180 degrees. This happens only for shapes whose
                    // column 15 is 1.
                    if (shape.getFlip() > 0) {
                        double[] flipGeometry = this.timeStamps;
                        flipGeometry[base] += 3.141592653589793;
                        flipGeometry[textAngleIndex] += 3.141592653589793;
                    }
                }
                Point2D finalCenterPoint = shape.getFinalCenterPoint(scaleX2, scaleY2, new Point2D.Float(0.0F, 0.0F));
                if (finalCenterPoint != null) {
                    this.timeStamps[base + 2] = (float) finalCenterPoint.getX();
                    double[] centerGeometry = this.timeStamps;
                    // base + 2 holds the center x and base + 3 the center y. Both pass through
                    // float, so they lose double precision.
                    base += 3;
                    centerGeometry[base] = (float) finalCenterPoint.getY();
                }
            }
            // Column 18 is 1 for type 8 shapes, or for groups with a type 8 child, only in mode 0.
            // It is 2 for narration media, and any type 5 shape is read as PGMedia.
            if (playMode == 0 && objectType == 8) {
                shapeAttributes[index][18] = 1;
            } else if (objectType == 5 && ((PGMedia) shape.getDataByPointer()).isNarration()) {
                shapeAttributes[index][18] = 2;
            } else if (playMode == 0 && shape.isGroup()) {
                ShapeObject[] objects = shape.getObjects();
                for (ShapeObject child : objects) {
                    if (child.getObjectType() == 8) {
                        shapeAttributes[index][18] = 1;
                        break;
                    }
                }
            }
            if (pgFreeTable || objectType == 3 || objectType == 14 || objectType == 9 || objectType == 13
                    || objectType == 21 || shape.isGroup()) {
                shapeAttributes[index][5] = 1;
            }
            int modelType = shape.getParent().getModelType();
            // Shapes from model types 0 and 1 are moved onto the current slide for playback. The
            // first such parent is remembered, and the flag marks the shape to be handed back on
            // the next slide.
            if (modelType == 0 || modelType == 1) {
                if (masterParent == null) {
                    masterParent = shape.getParent();
                }
                activeIndexes[index] = 1;
                PgModelUtil.bindObjectToSlide(shape, currentSlide);
            }
            if (pgFreeTable) {
                shapeAttributes[index][15] = -1;
            } else if (isSimpleMode()) {
                shapeAttributes[index][15] = objectType != 7 && objectType != 1 ? -1 : 1;
            } else {
                shapeAttributes[index][15] = objectType != 7 && (objectType != 1 || !shape.hasContent()) ? -1 : 1;
            }
            boolean group = shape.isGroup();
            // Playable pictures are registered only when enterMode is 0. For a group, the first
            // picture child that can play is taken. If none can play, the last picture seen fails
            // the check below.
            if ((objectType == 0 || group) && enterMode == 0) {
                Picture picture;
                if (group) {
                    ShapeObject[] objects = shape.getObjects();
                    if (objects != null) {
                        int length = objects.length;
                        picture = null;
                        for (int child = 0; child < length; child++) {
                            if (objects[child].getObjectType() == 0) {
                                ShapeEditor dataByPointer = objects[child].getDataByPointer();
                                if (dataByPointer instanceof Picture) {
                                    picture = (Picture) dataByPointer;
                                    if (picture != null && picture.canPlay()) {
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        picture = null;
                    }
                } else {
                    picture = (Picture) shape.getDataByPointer();
                }
                if (picture != null && picture.canPlay()) {
                    if (animatedIndices == null) {
                        animatedIndices = new Vector<>();
                        animatedIndexMap = new Hashtable<>();
                    }
                    int[][] mediaStates = this.shapeData;
                    // A media row is created once per index. It holds 20 entries of -1, with
                    // columns 4, 5, 14 and 15 set to 721.
                    if (mediaStates[index] == null) {
                        mediaStates[index] = new int[20];
                        Arrays.fill(mediaStates[index], -1);
                        int[][] states = this.shapeData;
                        int[] first = states[index];
                        int[] second = states[index];
                        int[] third = states[index];
                        states[index][15] = 721;
                        third[14] = 721;
                        second[5] = 721;
                        first[4] = 721;
                    }
                    animatedIndices.add(Integer.valueOf(index));
                    animatedIndexMap.put(index, index);
                }
            }
            if (shape.isGroup()) {
                ShapeObject[] objects = shape.getObjects();
                int count = objects == null ? 0 : objects.length;
                for (int child = 0; child < count; child++) {
                    if (objects[child].isInkMark()) {
                        objects[child].setSelected(false);
                    }
                    int[][] states = shapeAttributes;
                    // For groups and type 21, column 0 becomes 1 as soon as any child has an
                    // action and then stays 1.
                    if (states[index][0] != 1) {
                        states[index][0] = isClickable(objects[child]) ? 1 : 0;
                    }
                }
            } else if (objectType == 21) {
                ShapeObject[] objects = shape.getObjects();
                int count = objects == null ? 0 : objects.length;
                for (int child = 0; child < count; child++) {
                    if (objects[child].isInkMark()) {
                        objects[child].setSelected(false);
                    }
                    int[][] states = shapeAttributes;
                    if (states[index][0] != 1) {
                        states[index][0] = isClickable(objects[child]) ? 1 : 0;
                    }
                }
            } else {
                shapeAttributes[index][0] = isClickable(shape) ? 1 : 0;
            }
        }
        if (!mustSave) {
            markSheetDirty(false);
        }
        SharedAttrLib sharedAttrLib = currentSlide.getSharedAttrLib();
        int fill = currentSlide.getFill();
        // A background pattern fill of type 2 is built through FillPaintKit. Every other
        // background comes from the slide.
        if (sharedAttrLib != null && FillPaintKit.isFillOn(sharedAttrLib, 268435479, fill)
                && FillPaintKit.getFillType(sharedAttrLib, 268435479, fill) == 3
                && FillPaintKit.getPatternType(sharedAttrLib, 268435479, fill) == 2) {
            renderer = FillPaintKit.createFillPaintForShape(sharedAttrLib, 268435479, fill,
                    new Rectangle(0, 0, (int) getSlideWidth(), (int) getSlideHeight()));
        } else {
            renderer = currentSlide.getBackground(
                    new Rectangle(0, 0, (int) getSlideWidth(), (int) getSlideHeight()));
        }
        transitionType = currentSlide.getTransitionType();
        AnimationPlan plan = this.animationModel = new AnimationPlan(currentSlide, this, shapeAttributes, this.shapeData,
                bounds, scaleX2, scaleY2, objectBounds, shapeBounds, includeHidden, viewportSize, instanceCount);
        // Showing without animation forces zero builds even when the plan has some.
        stepTotal = showWithAnimation ? plan.getStepCount() : 0;
        boolean animated;
        // The slide counts as animated if it has builds, triggers or playable pictures.
        if (stepTotal + this.animationModel.getRowCount() <= 0 && animatedIndices == null) {
            animated = false;
        } else {
            animated = true;
        }
        this.hasAnimations = animated;
        prepareAnimations();
        if (animated) {
            loadSlideAnimation(-1);
            // The media states are handed to the plan again after loadSlideAnimation(-1).
            this.animationModel.setAnimData(this.shapeData);
            if (autoAdvance) {
                int builds = stepTotal;
                if (builds != 0) {
                    // split the slide time across its builds
                    delayMs /= builds + 1;
                }
            }
            dirtyRect = null;
            Hashtable<Integer, Integer> hashtable = drawOrderMap;
            if (hashtable != null) {
                hashtable.clear();
                drawOrderMap = null;
            }
        }
        // On resume the leaving state saved earlier is restored. playedCount is always 0 here
        // because resumed is already true in this branch.
        if (hasSelection) {
            BasicSlide resumedSlide = currentSlide;
            if (resumedSlide != null && effectCache != null) {
                int resumeMode = playMode;
                if (resumeMode == 0 || resumeMode == 2) {
                    int hashCode = resumedSlide.hashCode();
                    AnimationCache cache = effectCache.get(hashCode);
                    if (keepCache) {
                        if (cache != null) {
                            durationMap = cache.getIndexMap();
                            frameMap = cache.getReverseIndexMapValue();
                            currentStep = cache.getCurrentPage();
                            playedCount = hasSelection ? 0 : cache.getTotalPages();
                            clickIndex = cache.getTimeout();
                            frameTimes = cache.getOffsetTable();
                            stepEnd = cache.getFrameCount();
                            pageMasks = cache.getPathMap();
                            maskCache = cache.getPointMap();
                            matrixCache = cache.getMatrixMap();
                            entryPoints = cache.getColorMap();
                            drawOrderMap = cache.getReverseIndexMap();
                            stepMatrix = cache.getTransformMatrix();
                            stepFlags = cache.getPageOrder();
                            this.animEntries = (this.animationModel = cache.getAnimationHolder()).getFrameTable();
                            animations = this.animationModel.getFrameInfos();
                            hasSelection = true;
                            reapplyPendingSteps();
                        } else {
                            paintSlide(true);
                        }
                    }
                }
            }
        }
        // When autoAdvance is set, a resumed slide is repainted as well, even after restoreStep.
        if (autoAdvance || !hasSelection) {
            paintSlide(true);
        }
        resetFrameCounter();
        if (animView.isShown()) {
            animView.showNote(this.presentation, currentSlideIndex);
        }
    }

    public void layoutSideButtons(RelativeLayout leftLayout, RelativeLayout rightLayout, int height, int leftMargin,
            int rightMargin) {
        // All three arguments set to -1 remove both button layouts and return.
        if (height == -1 && leftMargin == -1 && rightMargin == -1) {
            if (animController.indexOfChild(leftLayout) != -1) {
                animController.removeView(leftLayout);
            }
            if (animController.indexOfChild(rightLayout) != -1) {
                animController.removeView(rightLayout);
            }
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 6 aligns the top with the play view, and rule 9 pins the layout to the parent's
        // left.
        params.addRule(6, renderer2.getId());
        params.addRule(9);
        // The buttons are centered vertically on the play view. For example, height 600 with
        // buttons 80 high gives topMargin 260.
        int centerY = renderer2.getBounds().height / 2;
        int halfHeight = height / 2;
        params.topMargin = centerY - halfHeight;
        params.leftMargin = leftMargin;
        if (animController.indexOfChild(leftLayout) == -1) {
            animController.addView(leftLayout, params);
        } else {
            leftLayout.setLayoutParams(params);
        }
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-2, -2);
        params1.addRule(6, renderer2.getId());
        // Rule 11 pins this layout to the parent's right edge.
        params1.addRule(11);
        params1.topMargin = renderer2.getBounds().height / 2 - halfHeight;
        params1.rightMargin = rightMargin;
        if (animController.indexOfChild(rightLayout) == -1) {
            animController.addView(rightLayout, params1);
        } else {
            rightLayout.setLayoutParams(params1);
        }
    }

    public int getSlideIndex2() {
        return remarksHeight;
    }

    public int getStepCount() {
        return remarksWidth;
    }

    /**
     * While playing, the arguments are ignored and the size is taken from sharedRects[1].
     */
    public void setCanvasSize(int width, int height) {
        if (toolbarShown) {
            Rectangle[] rectangles = sharedRects;
            canvasWidth = rectangles[1].width;
            canvasHeight = rectangles[1].height;
        } else {
            canvasWidth = width;
            canvasHeight = height;
        }
    }

    /**
     * Passes the current landscape flag, so the orientation-change branch in adjustShowBounds2 is
     * not taken.
     */
    public void adjustBounds(int width, int height) {
        adjustShowBounds2(width, height, landscape);
    }

    protected boolean removeFinishedItems(boolean isLast, boolean isHit, boolean isFirst, boolean hasSkip) {

        boolean flag = false;


        // A null player list gives -1 here, so the loop is skipped and false is returned.
        int lastIndex = (activePlayers != null ? activePlayers.size() : 0) - 1;
        MediaEntry playerItem;
        PGMedia mediaItem;
        PGCDTrack neOut;
        // Walks backwards so that removeElementAt never shifts an entry that has not been visited
        // yet.
        for (; lastIndex >= 0; lastIndex--) {
            playerItem = activePlayers.get(lastIndex);
            mediaItem = playerItem.getMedia();

            // The counter only advances on a hit. Otherwise count stays 0, so it only counts hits.
            int count = isHit ? playerItem.incrementCounter() : 0;
            int endFrame = playerItem.endFrame;
            int index = playerItem.index;
            // The last step stops and removes every entry, whatever its index or end frame.
            if (isLast) {
                // 如果不是多媒体
                if (mediaItem == null) {
                    /// 停、释放
                    neOut = playerItem.getTrack();
                    neOut.stop();
                    neOut.setMediaPlaying(false);

                } else {
                    mediaItem.setMediaPlaying(false); // 释放
                    mediaItem.setPGMediaPlaying(false); // 释放
                    mediaItem.stop(); // stop
                    mediaItem.removeVideoPlayer(animController);
                }

                activePlayers.removeElementAt(lastIndex);
                if (mediaItem != null) {
                    // Only media entries have their object ID taken out of the step history. Track
                    // entries leave it unchanged.
                    stepHistory.removeElement(mediaItem.getSolidObject().getObjectID());
                }
                flag = true;
            } else {
                if (!isHit) {
                    // Without a hit, only entries with index 0 are stopped. Later-indexed entries
                    // wait for a hit.
                    if (index != 0) {
                        continue;
                    } else if (mediaItem == null) {
                        neOut = playerItem.getTrack();
                        neOut.stop(); // stop, 释放
                        neOut.setMediaPlaying(false); // 释放
                    } else {
                        /// 停、释放、stop、释放
                        mediaItem.setMediaPlaying(false); // 释放
                        mediaItem.setPGMediaPlaying(false); // 释放
                        mediaItem.stop(); // stop
                        mediaItem.removeVideoPlayer(animController);
                    }
                    activePlayers.removeElementAt(lastIndex); // 使播放结束后不能再播放
                    if (mediaItem != null) {
                        stepHistory.removeElement(mediaItem.getSolidObject().getObjectID());
                    }
                    flag = true;
                } else if (index == 0) {
                    if (mediaItem == null) {
                        neOut = playerItem.getTrack();
                        neOut.stop(); // stop, 释放
                        neOut.setMediaPlaying(false); // 释放
                    } else {
                        /// 停、释放、stop、释放
                        mediaItem.setMediaPlaying(false); // 释放
                        mediaItem.setPGMediaPlaying(false); // 释放
                        mediaItem.stop(); // stop
                        mediaItem.removeVideoPlayer(animController);
                    }
                    activePlayers.removeElementAt(lastIndex);
                    if (mediaItem != null) {
                        stepHistory.removeElement(mediaItem.getSolidObject().getObjectID());
                    }
                    flag = true;
                } else if (clickIndex >= endFrame + index) {
                    if (mediaItem == null) {
                        neOut = playerItem.getTrack();
                        neOut.stop(); // stop, 释放
                        neOut.setMediaPlaying(false);
                    } else {
                        /// 停、释放、stop、释放
                        mediaItem.setMediaPlaying(false); // 释放
                        mediaItem.setPGMediaPlaying(false); // 释放
                        mediaItem.stop(); // stop
                        mediaItem.removeVideoPlayer(animController);
                    }
                    activePlayers.removeElementAt(lastIndex); // 使播放结束后不能再播放
                    if (mediaItem != null) {
                        stepHistory.removeElement(mediaItem.getSolidObject().getObjectID());
                    }

                    flag = true;
                } else if (count <= 0) {
                    continue;
                } else {
                    // 尚未到结束步数，保留播放项
                    flag = true;
                }
            }
        }

        return flag;
    }

    public void setStateListener(boolean flag, PresentationList list) {
        this.listening = flag;
        this.controller = list;

        this.animController.showStartSlide();

        // This local shadows the field and is only used for the null check and redraw.
        RelativeLayout animController = this.animController;
        if (animController != null) {
            animController.invalidate();
        }

    }

    public void adjustShowBounds2(int width, int height, boolean isLandscape) {
        Log.d("播放视图改变：", "adjustShowBounds()--screenW=" + width + ", screenH=" + height);

        // A zero size would give an empty clip rectangle, so it is ignored and the previous bounds
        // stay.
        if ((width == 0 || height == 0)) {
            return;
        }

        // 视图尚未准备好时先记录尺寸
        if (renderer2 != null && !renderer2.isReady()) {

            // The size is stored until the view is ready, with height passed before width. The
            // method returns before boundsReady is set.
            renderer2.setPendingSize(height, width);

            return;

        }

        clipBounds = new Rectangle(0, 0, width, height);
        updateRemarksSize(width, height);

        // The animated switch only runs when the orientation differs from the stored flag.
        if (landscape != isLandscape) {
            setVisibleAnimated(isLandscape, width, height);
        }

        // Folded landscape always hides the remarks view. Portrait leaves its visibility as it
        // was.
        if (isFoldedLandscape()) {
            animView.setVisibility(View.GONE);
        } else if (isLandscape) {
            animView.setVisibility(View.VISIBLE);
        }

        updateRegion(width, height);

        // Set only after the clip, remarks and region have been updated. The early returns leave
        // it unchanged.
        boundsReady = true;


        // A running renderer is reset to the new clip size so that it does not keep drawing at the
        // old size.
        if (!renderer2.renderer.isIdle()) {
            Rectangle rectangle = clipBounds;
            resetAndRedraw(rectangle.width, rectangle.height);
        }
        updateInkView();

        // Pushes the current buffer image without forcing, so the frame shows the new bounds.
        setFrameBitmap(renderer2.getBufferImg().getBitmap(), false);

    }

    public SlideShowView getVideoView() {
        return animController;
    }

    public void setStatus(int messageId) {

        emo.utils.ToastUtil2.show(messageId);
    }

    /** Notified when the show moves to another slide. */
    interface SlideChangeObserver {
        void onSlideChanged(Slide slide);
    }

    private void refreshView() {
        if (renderer2 != null) {
            renderer2.refresh();
        }
    }

    /** Plays the slide transition: the renderer redraws drawFrame until it reports the end. */
    private void startTransition() {
        playState = 3;
        if (renderer2 != null && renderer2.renderer != null) {
            renderer2.renderer.resumeAnimator();
        }
    }

    private void setHighlight(boolean highlight, int actionKind) {
        highlighted = highlight;
        refreshView();
    }

    public int getCurrentSlideId() {
        return currentSlide == null ? -1 : currentSlide.getID();
    }

    private void closeSlideShowView() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Preview playback (mode 1) animates every text shape, with or without content. */
    private boolean isSimpleMode() {
        return playMode == 1;
    }

    private double getSlideWidth() {
        return presentation.getSlideWidth() / 1000.0 * Units.pixelScale;
    }

    private double getSlideHeight() {
        return presentation.getSlideHeight() / 1000.0 * Units.pixelScale;
    }
}
