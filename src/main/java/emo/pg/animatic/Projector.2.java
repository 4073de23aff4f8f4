package emo.pg.animatic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;

import emo.pg.animatic.TransitionTable;
import app.editor.ShapeObject;
import emo.pg.animatic.CaretState;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.image.RasterImage;
import com.syrotro.office.base.R;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.isf.SlideInkView;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGMedia;
import emo.commonkit.media.sound.SoundPlayer;
import emo.doors.DoorsRegistry;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainTool;
import emo.main.Utils;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.wp.control.TextObject;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class Projector implements PlaybackHost, AnimaticTransformer {
    public Color fillColor;
    private int[] stepFlags;
    private ValueAnimator animator;
    public boolean dirty;
    private boolean hasPendingAnimation;
    private RasterImage previousImage;
    private int offsetX;
    public Color lineColor;
    private int offsetY;
    public Color fontColor;
    private int bitmapWidth;
    private Hashtable<Integer, int[]> animationPoints;
    private boolean transitionPending;
    public String fontName;
    private int bitmapHeight;
    private Hashtable<Integer, int[]> pointMap;
    public float fontSize;
    private Hashtable<Integer, float[]> floatAnimParams;
    private boolean showingOverlay;
    public int fontStyle;
    private boolean holdingFrame;
    public boolean rotating;
    public int cachedAnimIndex;
    private int frameCounter;
    private float lastX;
    public int slideCount;
    private float lastY;
    public Matrix matrix2;
    private int frameIndex;
    private Slide2 listener;
    private boolean defaultsSet;
    public boolean stepping;
    private int[] hiddenShapeIds;
    private int defaultEffectFlags;
    private Hashtable<Integer, Integer> stepIndexMap;
    private Shape defaultEffectPaint;
    protected boolean dirty4;
    private Shape defaultEffectLinePaint;
    private transient boolean playing;
    private Color defaultFillColor;
    private BasicSlide currentSlide;
    private boolean defaultDirty;
    private boolean hasAnimations;
    private Color defaultLineColor;
    private ShapeObject[] shapes;
    private Color defaultFontColor;
    public int currentLayer;
    private String defaultFontName;
    private int bufferLayers;
    private float defaultFontSize;
    private int defaultFontStyle;
    public float rotation;
    private Vector<ECompoundEdit> tempEdits;
    public float scaleX;
    private Vector<TextObject> textObjects;
    public float alpha;
    private int[][] stepRanges;
    private Vector<CaretState> caretStates;
    public PlaybackListener listener2;
    public float pivotX;
    private int[][] shapeData;
    private int playMode;
    public float mPivotX;
    private Presentation presentation;
    public double angle;
    public boolean autoAdvance3;
    private boolean started;
    public double lastTime;
    public boolean loopShow;
    private SlideShowView animController;
    public float pivotX2;
    private boolean dirty3;
    private boolean stepFinished;
    private PlayView renderer2;
    public float pivotY;
    private SlideInkView bitmapHolder;
    public double scaleY;
    private int transitionEffect;
    private SlideLoader slideLoader;
    public double offsetY2;
    public boolean active;
    private int currentState;
    private int pendingSlideIndex;
    public boolean isLoading;
    private int nextStepDelay;
    protected boolean forceRefresh;
    public boolean isReversed;
    private Hashtable<Integer, int[]> entryPoints;
    protected boolean transitionRunning;
    private ProjectionTarget projectionTarget;
    public boolean useMatrix;
    public boolean useBitmap;
    public float effectAlpha;
    private RasterImage frontImage;
    private boolean forceMediaPlay;
    public Bitmap bitmap;
    private RasterImage backImage;
    public Shape clipShape;
    private boolean slideChanged;
    private GraphicsContext canvasHolder;
    private RasterImage currentImage;
    private int lastStep;
    private Hashtable<Integer, Integer> shapeStepMap;
    private SolidObject background2;
    public Shape effectPaint;
    private Vector<Integer> animatedIndices;
    private int[][] animationSteps;
    public Shape effectLinePaint;
    private Hashtable<Integer, Integer> animatedIndexMap;
    private float[][] stepFractions;
    private Vector<AnimationInfo> stepAnimations;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private boolean dirty5;
    private Hashtable<Integer, Rectangle> textBounds;
    private boolean waitingForClick;
    private AnimationPlan animationModel;
    private double[] shapeOffsets;
    protected SoundPlayer mediaPlayer;
    public int effectFlags;
    private Hashtable<Integer, int[][]> animEntries;
    private int delayMs = -1;
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    private int displayedIndex = -1;
    private String[] headerFooterValues = new String[4];
    public int selectedIndex = -1;
    private float baseZoom = 1.0F;
    private Map<Integer, RasterImage> layerImages;
    private AppCompatActivity activity;

    public interface PlaybackListener {
        void onPlayStateChanged(boolean playing);

        void onCancel();

        void onRefresh();

        void onSlideChanged(int index);

        void onStepChanged(int index, boolean forward);

        void onFrameReady(Bitmap frame, boolean shown);

        void onQuit();

        void onEnd(boolean fromLast);

        void onStart(boolean fromStart);
    }

    /**
     * Does nothing while currentState is 1 or 3. A first animation with a positive start condition
     * and no cached frame only sets dirty5 or dirty3. Any other case rebuilds the animation state.
     */
    private void advanceAnimation(boolean forceAdvance) {
        int state = this.currentState;
        if (state != 3 && state != 1) {
            if (animationModel.getStepCount() > 0 && hasAnimations
                    && animationModel.getAnimInfos().get(0).getStartCondition() > 0
                    && !hasCachedFrame()) {
                if (!autoAdvance3) {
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
                if (autoAdvance3 && forceAdvance && bufferLayers > 0) {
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
            String documentPath = DoorsRegistry.getInstance().getFilePath();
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
            int nameStart = path.lastIndexOf("/");
            if (nameStart == -1) {
                return null;
            }
            String fileName = path.substring(nameStart + 1, length);
            String documentPath = DoorsRegistry.getInstance().getFilePath();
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
            bitmapHolder.setOriBitmap(frameBitmap);
        }
        PlaybackListener playbackListener = this.listener2;
        if (playbackListener != null) {
            playbackListener.onFrameReady(!onPlayFrameBitmap ? null : frameBitmap, onPlayFrameBitmap);
        }
    }

    private void applyTransform(Graphics2D g) {
        // dirty is not reset, so its translation repeats on every call. active, isLoading and
        // isReversed are one-shot and clear themselves after being applied.
        if (dirty) {
            g.translate(angle, lastTime);
        }
        if (active) {
            active = false;
            g.rotate(rotation, pivotX2, pivotY);
        }
        if (isLoading) {
            // Scales about (pivotX2, pivotY) by moving that point to the origin, scaling, and
            // moving it back.
            isLoading = false;
            g.translate(pivotX2, pivotY);
            g.scale(scaleX, alpha);
            g.translate(-pivotX2, -pivotY);
        }
        if (isReversed) {
            isReversed = false;
            g.translate(pivotX2, pivotY);
            g.shear(pivotX, mPivotX);
            g.translate(scaleY, offsetY2);
        }
        slideCount = -1;
        cachedAnimIndex = -1;
    }

    // Fills every unset effect value from its default.
    private void applyDefaults() {
        if (effectFlags == 0) {
            effectFlags = defaultEffectFlags;
        }
        if (effectPaint == null) {
            effectPaint = defaultEffectPaint;
        }
        if (effectLinePaint == null) {
            effectLinePaint = defaultEffectLinePaint;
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
        if (!dirty) {
            dirty = defaultDirty;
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
                textObjects.get(index).getView().restoreCaretState(caretStates.get(index));
                textObjects.get(index).getView().refreshView();
            }
            caretStates.clear();
            // All three lists end up null, so a second call does nothing.
            caretStates = null;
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
            entryPoints.put(step, new int[]{step + 1, candidate});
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
                attachVideoCallback(media);
            } else {
                if (!media.isPGMediaPlaying()) {
                    media.addVideoPlayer(animController, renderer2, scaleX2, scaleY2, Uri.fromFile(file), getActivity());
                    attachVideoCallback(media);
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
        renderer2.setBackImage(backImage);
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
                Rect source = new Rect(0, 0, backImage.getBitmap().getWidth(), backImage.getBitmap().getHeight());
                Rect target = new Rect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
                canvas.drawBitmap(backImage.getBitmap(), source, target, renderer2.getFilterPaint());
            } else {
                canvas.drawBitmap(backImage.getBitmap(), 0.0F, 0.0F, null);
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
            animationSteps = animationModel.getStepTable();
            stepAnimations = animationModel.getStepAnimations();
            if (!autoAdvance3) {
                // 2^30 - 1 is used when autoAdvance3 is off. With autoAdvance3 and buffered
                // layers, the previous value is kept.
                nextStepDelay = 1073741823;
            } else if (bufferLayers < 1) {
                nextStepDelay = delayMs;
            }
            Hashtable<Integer, int[][]> entries = this.animEntries;
            if (entries != null) {
                entries.clear();
            }
            this.animEntries = null;
            stepFlags = null;
            Hashtable<Integer, int[]> points = animationPoints;
            if (points == null) {
                animationPoints = new Hashtable<>();
            } else {
                points.clear();
            }
            Hashtable<Integer, int[]> mappedPoints = pointMap;
            if (mappedPoints == null) {
                pointMap = new Hashtable<>();
            } else {
                mappedPoints.clear();
            }
            Hashtable<Integer, float[]> floatParams = floatAnimParams;
            if (floatParams == null) {
                floatAnimParams = new Hashtable<>();
            } else {
                floatParams.clear();
            }
            this.animEntries = animationModel.buildEntries(animationSteps);
            stepFlags = animationModel.getStepFlags();
            rebuildHiddenState();
            this.currentState = 1;
            beginAnimation();
        }
    }

    private void showFrame(Graphics2D g, RasterImage image, int index) {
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
        Hashtable<Integer, Rectangle> bounds = this.shapeBounds;
        if (bounds != null) {
            bounds.clear();
            shapeOffsets = null;
        }
        Hashtable<Integer, Rectangle> textAreas = this.textBounds;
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
        Map<Integer, RasterImage> images = this.layerImages;
        if (images != null && images.size() > 0) {
            // The keys are copied first so that entries can be removed and flushed without
            // iterating over the live key set.
            Object[] keys = this.layerImages.keySet().toArray();
            if (keys != null) {
                for (Object key : keys) {
                    this.layerImages.remove(key).flush();
                }
            }
            this.layerImages.clear();
        }
        if (stepFractions != null) {
            stepFractions = null;
        }
    }

    private void showFrame(Graphics2D g, RasterImage image, int index, boolean keepProjection) {
        // previousImage is taken before anything else, so it always holds the frame shown before
        // this call, even on the early returns.
        previousImage = currentImage;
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
            ProjectionTarget target = this.projectionTarget;
            if (target != null) {
                ((ScreenProjection) target).attachView(this.animController);
            }
        }
        // A null image ends the show. It clears the surface, stops the sound, resets state and
        // paints state 2, then returns before any transition starts.
        if (image == null) {
            slideChanged = false;
            resetView();
            this.displayedIndex = -1;
            canvasHolder.clearRect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
            clearCanvas(canvasHolder.getCanvas());
            SoundPlayer player = mediaPlayer;
            if (player != null) {
                player.stop();
            }
            this.dirty3 = false;
            resetSlideState();
            currentLayer = 0;
            SlideShowView view = this.animController;
            view.paintState(2, view.getGraphics());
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
        this.displayedIndex = index;
        // The table holds three values per effect. Any index past the last effect is clamped to
        // the last one.
        int effectCount = TransitionTable.EFFECT_PARAMS.length / 3;
        int lastEffect = effectCount - 1;
        if (this.transitionEffect > lastEffect) {
            this.transitionEffect = lastEffect;
        }
        // 58 picks a random transition, avoiding 20 and 21.
        if (this.transitionEffect == 58) {
            int randomEffect = (int) (Math.random() * 57.0);
            this.transitionEffect = randomEffect;
            if (randomEffect == 20 || randomEffect == 21) {
                this.transitionEffect = 7;
            }
        }
        if (hasCachedFrame()) {
            drawBackImage();
        } else {
            startTransition();
        }
    }

    private void resetEffects() {
        effectFlags = 0;
        effectPaint = null;
        effectLinePaint = null;
        fillColor = null;
        lineColor = null;
        fontColor = null;
        fontSize = -1.0F;
        fontStyle = 0;
        fontName = null;
        dirty = false;
        alpha = 1.0F;
        scaleX = 1.0F;
        rotating = false;
        rotation = 0.0F;
        selectedIndex = -1;
        matrix2 = null;
        useBitmap = false;
        useMatrix = false;
        effectAlpha = -1.0F;
        clipShape = null;
        if (bitmap != null) {
            bitmap = null;
        }
    }

    private void playTransitionSound(int soundIndex, String soundPath, boolean loop) {
        String[] otherSoundPath = presentation.getOtherSoundPath();
        // Indices at or past the built-in list select from the document's own sounds. For example,
        // with 20 built-in names, index 22 reads otherSoundPath[2]. An index past both lists falls
        // back to the last built-in sound.
        if (otherSoundPath != null) {
            String[] builtInSounds = SoundPlayer.SOUND_NAMES;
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
                mediaPlayer.setSoundPath(soundPath);
                mediaPlayer.load(getClass().getResource(soundPath));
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
            mediaPlayer.loadBuiltIn(soundIndex);
        }
        // Looping is refused when playMode is 1.
        if (loop && playMode != 1) {
            mediaPlayer.playLoop();
        } else {
            mediaPlayer.playOnce();
        }
    }

    private void resetDefaults() {
        defaultsSet = false;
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
        int count = bufferLayers;
        // Plays the buffered layer at currentLayer, then advances the index. It returns false once
        // all bufferLayers have been played.
        if (count > 0) {
            int step = currentLayer;
            if (step < count) {
                playPendingStep(step);
                currentLayer++;
                return true;
            }
        }
        return false;
    }
}
