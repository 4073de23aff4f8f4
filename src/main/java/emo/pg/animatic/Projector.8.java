package emo.pg.animatic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import androidx.appcompat.app.AppCompatActivity;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.k;
import com.android.java.awt.u;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.wp.control.TextObject;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Projector implements PlaybackHost, AnimaticTransformer {
    private static Hashtable<Integer, u[]> frameCache;
    private static Rectangle[] sharedRects;
    public Color strokeColor;
    private int canvasWidth;
    private int[] stepFlags;
    public boolean active;
    private int canvasHeight;
    private Hashtable<Integer, int[][]> pageMasks;
    private boolean transitionPending;
    public boolean cleared;
    private int offsetX;
    private boolean slideChanged;
    public Color fillColor;
    private int offsetY;
    private Hashtable<Integer, float[][]> matrixCache;
    private int lastOffset;
    private boolean ended;
    public String title;
    private boolean drawing;
    public int displayMode;
    private boolean boundsReady;
    private boolean started;
    private int currentSlideIndex;
    private float scaledHeight;
    private float scaledWidth;
    private boolean videoPlaying;
    private int[] activeIndexes;
    private Hashtable<Integer, Integer> drawOrderMap;
    private u backBuffer2;
    private transient boolean suspended;
    private Vector<MediaEntry> activePlayers;
    private BasicSlide currentSlide;
    private Vector<Integer> stepHistory;
    private List<Integer> hiddenSlideList;
    private ShapeObject[] shapes;
    private Rectangle dirtyRect;
    public int frameIndex;
    private Rectangle dirtyRect2;
    private String statusText;
    private int bufferLayers;
    private u backupClip;
    private k viewTransform;
    private ShapeObject[] backupShapes;
    private Vector<TextObject> textObjects;
    private int[][] shapeAttributes;
    private int playMode;
    private Presentation presentation;
    private SlideShowView animController;
    private boolean drawingEnabled;
    private PlayView renderer2;
    private boolean animationsEnabled;
    private emo.commonkit.isf.SlideInkView bitmapHolder;
    public double scaleY;
    private int transitionType;
    private Hashtable<Integer, Integer> delayCache;
    private RemarksLayout animView;
    public boolean dirty;
    private int remarksWidth;
    public boolean autoAdvance;
    private int currentState;
    private int cellCount;
    private int remarksHeight;
    private int animCounter;
    private boolean landscape;
    private Hashtable<Integer, int[]> pointMap;
    private com.android.java.awt.image.e bitmapBuffer;
    private int clipIndex;
    private GraphicsContext drawCanvas;
    private Hashtable<Integer, Integer> actionTable;
    private com.android.java.awt.image.e currentImage;
    private GraphicsContext canvasHolder;
    private com.android.java.awt.image.e bitmap2;
    private float[][] alphaMap;
    private Vector<AnimationInfo> animations;
    private Hashtable<Integer, Rectangle> objectBounds;
    private boolean editMode;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private boolean repaintPending;
    private double[] zoomFactors;
    private int pendingStep;
    private int[] slideIndices;
    protected emo.commonkit.media.sound.SoundPlayer mediaPlayer;
    private boolean firstShown;
    private boolean animated2;
    private Hashtable<Integer, int[][]> animEntries;
    public int selectedIndex3 = -1;
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    private boolean enabled = true;
    private String[] headerFooterValues = new String[4];
    public int selectedIndex = -1;
    private boolean listening = false;
    private List<Integer> hiddenIndices = new ArrayList<>();
    private boolean hideSkipped;
    private AppCompatActivity activity;

    /**
     * An entry holds either a CD track or a PGMedia, and the other field stays null. The counter
     * starts at 0, so the first increment returns 1.
     */
    private class MediaEntry {
        private PGCDTrack track;
        private int stopMode;
        private int playCount;
        private int slideIndex;
        private PGMedia media;

        public MediaEntry(PGCDTrack track, int stopMode, int slideIndex) {
            this.track = track;
            this.stopMode = stopMode;
            playCount = 0;
            this.slideIndex = slideIndex;
        }

        public MediaEntry(PGMedia media, int stopMode, int slideIndex) {
            this.media = media;
            this.stopMode = stopMode;
            playCount = 0;
            this.slideIndex = slideIndex;
        }

        private PGMedia getMedia() {
            return media;
        }

        private int incrementCounter() {
            return ++playCount;
        }

        private PGCDTrack getTrack() {
            return track;
        }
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
                    new k.b_2().setLocation(actionShape.getLocationPoint().getX() + offsetX,
                            actionShape.getLocationPoint().getY() + offsetY);
                    PGMedia pgMedia = (PGMedia) editor;
                    lastMediaPlaying = !pgMedia.isClosed;
                    playMedia(pgMedia, stopFlag);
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
                if (Projector.this.isPresenting() && Projector.this.renderer2 != null
                        && Projector.this.currentState != 2) {
                    Canvas canvas = new Canvas(Projector.this.bitmapHolder.getCastBitmap());
                    Projector.this.drawMedia(media, canvas, bitmap);
                }
            }

            @Override
            public void onPlayCompleted(PGMedia media) {
                if (Projector.this.isPresenting()) {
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

    private boolean canTransition(boolean var1, boolean var2, boolean var3) {
        return removeFinishedItems(var1, var2, var3, false);
    }

    public static Hashtable<Integer, u[]> getFrameCache() {
        return frameCache;
    }

    private void refreshAnimation(boolean forward) {
        advanceSlide(forward, -1);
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
        return !(this.frameIndex < this.bufferLayers);
    }

    public void resetAndRedraw(int width, int height) {
        drawing = true;
        resetPlayback();
        resetState();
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
        fitToBounds(viewWidth, viewHeight);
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
            int targetFrame = frameIndex;
            showSlide(presentation.getSlide(slideIndices[currentSlideIndex] - 1), playMode);
            // Drawing is switched off while the earlier steps are replayed, so intermediate frames
            // are not shown. It is restored afterwards.
            this.drawingEnabled = false;
            // replay the steps already shown before the resize
            while (frameIndex < targetFrame) {
                advanceStep();
                applyAnimStates();
                applyStepIndex(animCounter);
                renderBuffer(renderer2.getBufferG2d(), false);
                applyStepOffsets();
            }
            if (animEntries != null && stepFlags != null) {
                renderBuffer(renderer2.getBufferG2d(), false);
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
                prepareSlide(target, playMode, false);
                transitionType = currentSlide.getTransitionType();
                prepareTransition();
                drawFrame(null, bitmapBuffer, slideNumber);
            } else if (!listening && !enabled && target.isHide() && !allSlidesHidden()) {
                refreshAnimation(true);
            } else {
                showSlide(target, playMode);
                transitionType = currentSlide.getTransitionType();
                prepareTransition();
                drawFrame(null, bitmapBuffer, slideNumber);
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
            if (this.currentState == 2) {
                this.backupAutoFlag();
            }
            this.next();
        } else {
            this.previous();
        }
    }

    public void stopPlayback() {
        // Drawing stops first. Without an animation, the renderer is paused only on the first
        // call, since state 3 is checked.
        drawingEnabled = false;
        if (animated2) {
            advanceAnimation(false);
        } else if (currentState != 3) {
            currentState = 3;
            renderer2.renderer.pause();
        }
    }

    public RemarksLayout getPresenter() {
        return animView;
    }
}
