package emo.pg.animatic;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import layout.view.LayoutView;
import app.layout.PageContainerView;
import com.android.java.awt.AnimShape;
import com.android.java.awt.PaintSource;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeomTransform;
import com.syrotro.office.base.R;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonkit.media.sound.SoundPlayer;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.wp.control.TextObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class Projector implements PlayHost, ShapeRenderHost {
    private int playIndex;
    private ValueAnimator animator;
    private boolean hasPendingAnimation;
    public boolean active;
    private boolean canReverse;
    private boolean ended;
    private Rectangle clipBounds;
    public int pageNumber;
    private boolean boundsReady;
    private int currentSlideIndex;
    private boolean locked;
    public int stepCount;
    private boolean loading;
    public Matrix transformMatrix;
    private int pageIndex;
    private emo.interfaces.pg.PlayCallback playCallback;
    private boolean dirty;
    public boolean hasPendingPlay;
    private int[] activeIndexes;
    private boolean hasSelection;
    private Hashtable<Integer, Integer> drawOrderMap;
    private PaintSource paintSource;
    private Vector<MediaEntry> activePlayers;
    private Vector<Integer> stepHistory;
    private Rectangle dirtyRect;
    public int frameIndex;
    private Rectangle dirtyRect2;
    private boolean started;
    private String title;
    private int transitionType;
    private float zoom;
    private GeomTransform viewTransform;
    private boolean autoResume;
    private ShapeObject[] backupShapes;
    public float scaleX;
    private AnimShape[] layers;
    private Vector<TextObject> textObjects;
    private float[] alphaValues;
    public float scaleY;
    private int[][] shapeData;
    private Vector<Document2> documents;
    private AnimShape[] clipShapes;
    public PlaybackListener playbackListener;
    private int[][] activeRanges;
    private boolean hasPendingSteps;
    private float[] mFloatsA;
    private int playMode;
    public float alpha;
    private int[][] slideRanges;
    private Presentation presentation;
    public double angle;
    public boolean showing;
    private float[] alphaSteps;
    private boolean inLoop;
    private boolean animationPaused;
    private float[] mFloatsD;
    private SlideShowView animController;
    private boolean autoPlayEnabled;
    private boolean drawingEnabled;
    private PlayView playView;
    private int frameCount;
    private boolean animationsEnabled;
    private emo.commonkit.isf.SlideInkView inkView;
    public double rotation;
    private int transitionEffect;
    private boolean fadeOut;
    public boolean autoAdvance;
    private int currentState;
    private int activeTouchState;
    public boolean previewMode;
    protected boolean fullscreen;
    private int elapsed;
    private FoldClickListener effectManager;
    private Hashtable<Integer, AnimationCache> effectCache;
    private int currentFrame;
    private com.android.java.awt.image.RasterImage bitmapBuffer;
    public Bitmap bitmap;
    public AnimShape currentShape;
    private float[][] alphaMap;
    private int clickIndex;
    private boolean dirty2;
    private boolean released;
    private double[] timeStamps;
    private int[] slideIndices;
    protected SoundPlayer mediaPlayer;
    private boolean paused;
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    /**
     * -1 means no slide has been displayed yet, so the first showStep never takes the same-slide
     * path.
     */
    private int displayedSlide = -1;
    private int previousIndex = -1;
    public int lastIndex = -1;
    private boolean autoPlay = true;
    private int depth = 0;
    private float baseZoom = 1.0F;
    private int frameDelay;
    private Map<Integer, com.android.java.awt.image.RasterImage> bitmapCache;
    // 生命周期
    private final DefaultLifecycleObserver mLifecycleObserver;
    private AppCompatActivity activity;

    // 播放器包装类
    private class MediaEntry {
        private PGCDTrack track;
        private int index;
        private int counter;
        private int endFrame;
        private PGMedia media;

        public MediaEntry(PGCDTrack track, int i, int endFrame) {
            this.track = track;
            this.index = i;
            this.counter = 0;
            this.endFrame = endFrame;
        }

        public MediaEntry(PGMedia media, int i, int endFrame) {
            this.media = media;
            this.index = i;
            this.counter = 0;
            this.endFrame = endFrame;
        }

        private PGMedia getMedia() {
            return this.media;
        }

        /**
         * Pre-increment: the first call returns 1.
         */
        private int incrementCounter() {
            return ++this.counter;
        }

        private PGCDTrack getTrack() {
            return this.track;
        }
    }

    public interface PlaybackListener {
        public void onPlayStateChanged(boolean playing);

        public void onReset();

        public void onPause();

        public void onProgress(int pageNumber);

        public void onStepChanged(int step, boolean forward);

        public void onFrameReady(Bitmap bitmap, boolean ready);

        public void onCancel();

        public void onEnd(boolean last);

        public void onStart(boolean first);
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
                Bitmap b = playView.getBufferImg().getBitmap();
                setFrameBitmap(b, false);
            }
        }
    }

    protected void stopPlayback2() {
        this.dispatchStop(false);
    }

    public int getPlayIndex() {
        return this.playIndex;
    }

    protected void dispatchStop(boolean clearAll) {
        FoldClickListener effectManager = this.effectManager;
        if (effectManager != null) {
            ((PlayGestureListener) effectManager).clearCache(clearAll);
            this.getLayoutShape().refresh();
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
            if (transitionType <= 0 || (isFinished() && isFinalStep())) {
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
            if (transitionType == 0) {
                if (transitionEffect == 0 || transitionEffect == 17) {
                    return;
                }
            }
            if (playView == null) {
                return;
            }
            // 在幻灯片当前页上跳转
            mustWait = true;
        }
        int pst = this.currentState;
        if (pst == 1) {
            this.resetPlayback();
        } else if (pst == 3) {
            // 先停止动画播放
            playView.engine.stop();
            this.alphaValues = null;
            this.clipShapes = null;
            this.mFloatsA = null;
            this.alphaSteps = null;
            this.mFloatsD = null;
            this.elapsed = 0;
            this.frameDelay = 18;
            this.fadeOut = false;
            this.currentState = 0;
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
        transitionTo(null, bitmapBuffer, endFrame, mustWait);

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
        this.frameCount = 0;
        this.fullscreen = false;
        // 如果当前位置小于零
        if (currentSlideIndex < 0) {
            Math.min(currentSlideIndex + 1, slideIndices != null ? slideIndices.length : 1);
            return;
        }
        started = true;
        // 如果页面内存在增效
        if (!force && this.getShapeCount() > 0) {
            this.resetPlayback();
            this.canTransition(false, false, true);
            hasSelection = true;
            this.dirtyRect = null;
            this.restoreFrame();

            // 渲染
            this.renderFrame();
            this.resetState2();
        } else {
            int index;
            BasicSlide slide;
            // 判定是否属于首页
            if (currentSlideIndex == 0) {
                this.resetState2();
                if (!inLoop || animController.ending) {
                    this.setPendingStep(0);
                    // 播放开始
                    if (playbackListener != null) {
                        playbackListener.onStart(true);
                    }
                    return;
                }
                this.resetPlayback();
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
                        drawFrame(null, bitmapBuffer, index);
                    }
                    return;
                }
            } else {
                clickIndex = currentSlideIndex;
                canTransition(false, true, true);
                this.resetPlayback();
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
                } else if (!(animController.ending && allSlidesHidden()) && slide.isHide() && !allSlidesHidden()) {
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
            drawFrame(null, bitmapBuffer, index);

        }
        MainApp.getInstance().callBack(30, currentSlideIndex, currentSlideIndex);
        if (playbackListener != null) {
            if (currentSlideIndex == 0 && frameIndex == 0) {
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
        return this.playView != null && this.playView.isReady();
    }

    public void resizeMedia() {
        if (activePlayers != null) {
            for (int i = 0; i < activePlayers.size(); i++) {
                MediaEntry entry = activePlayers.get(i);
                PGMedia media = entry.getMedia();
                // The video size follows the zoom. With scaleX2 1.0 and baseZoom 1.5, the player
                // is scaled by 1.5.
                media.resizeVideoPlayer(animController, playView, scaleX2 * baseZoom, scaleY2 * baseZoom);
            }
        }
    }

    public void play() {
        this.playMedia(false);
    }

    @Override
    public int getPlayMode() {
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
        if (!this.hasPendingPlay && this.currentState == 1) {
            if (autoResume) {
                autoResume = false;
                this.currentState = 3;
                playView.engine.resume();
            } else {
                currentState = 2;
                paused = true;
                // Animation start states are applied only at frame 0 or after a lock, so a resumed
                // run keeps its current look.
                if (currentFrame == 0 || locked) {
                    locked = false;
                    applyAnimStates();
                }

                if (previous) {
                    playView.engine.playReverse();
                } else {
                    playView.engine.play();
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
            com.android.java.awt.image.RasterImage cachedImage = bitmapCache.get(key);
            AffineTransform transform = g.getTransform();
            // This shift is the inverse of the one applied when the image was created. Content
            // drawn at (target*align, host*align) sits at (5, 15) inside the image, so the image
            // origin goes to (target*align - 5, host*align - 15). Returning null tells the caller
            // the object is already drawn.
            g.translate(target * align - 5.0F, host * align - 15.0F);
            drawImageWithEffects(g, cachedImage);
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

            com.android.java.awt.image.RasterImage image = new com.android.java.awt.image.RasterImage(width, height, 2);
            graphicsContext = GraphicsContext.createGraphics(animController.getContext(), image.getRasterBitmap());
            bitmapCache.put(key, image);
            // Shifts drawing so the point (target*align, host*align) lands at (5, 15) in the new
            // image. The cached branch relies on this same offset.
            graphicsContext.translate(-target * align + 5.0F, -host * align + 15.0F);
            return graphicsContext;
        }
    }

    protected int getRepeatCount() {

        return transitionType;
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
        return this.currentState;
    }

    public boolean isAnimationsEnabled() {
        return animationsEnabled;
    }
}
