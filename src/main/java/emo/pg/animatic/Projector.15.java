package emo.pg.animatic;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.android.java.awt.Rectangle;
import com.android.java.awt.b_2;
import com.android.java.awt.geom.k;
import com.android.java.awt.r;
import com.android.java.awt.u;
import app.editor.ShapeData;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.doors.SharedAttrLib;
import emo.interfaces.pg.Slide2;
import emo.main.MainApp;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.TextAnimUtilities;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Projector implements PlaybackHost, AnimaticTransformer {
    private static Rectangle[] sharedRects;
    private static int instanceCount;
    private int canvasWidth;
    private int[] stepFlags;
    private int canvasHeight;
    private Hashtable<Integer, int[][]> startStates;
    private Hashtable<Integer, int[][]> endStates;
    private Hashtable<Integer, float[][]> transformStates;
    private Hashtable<Integer, int[]> entryPoints;
    private boolean isPlaying;
    private boolean inkVisible;
    public int viewMode;
    private int slideIndex;
    private float heightScale;
    private float widthScale;
    private int clickIndex;
    private Slide2 masterParent;
    private boolean mediaActive;
    private int[] masterFlags;
    private int inkMode;
    private boolean resumed;
    private Hashtable<Integer, Integer> pendingMap;
    private r backgroundPaint;
    private BasicSlide currentSlide;
    private boolean showWithAnimation;
    private ShapeObject[] shapes;
    private Rectangle dirtyRect;
    public int currentStep;
    private Rectangle clipRect;
    private boolean disableAutoAdvance;
    private int buildCount;
    private u clipShape;
    private k origin;
    private int[] stepTimes;
    private ShapeObject[] stepShapes;
    private u[] shapeOutlines;
    private int[][] shapeStates;
    public PlaybackListener playbackListener;
    private int[][] mediaStates;
    private int playMode;
    public float opacity;
    private float[] scaleHistory;
    private Presentation presentation;
    public double progress;
    public boolean autoAdvance;
    private boolean loopShow;
    private SlideShowView slideShowView;
    private boolean drawingEnabled;
    private PlayView playView;
    private int frameCount;
    private boolean hasAnimations;
    public double elapsedTime;
    private int transitionType;
    private ThumbnailPanel thumbnailPanel;
    private Hashtable<Integer, Integer> indexMap;
    private int remarksWidth;
    public boolean stopRequested;
    private int startPageIndex;
    private int remarksHeight;
    public boolean exitRequested;
    private int finishedCount;
    private boolean keyHandled;
    private PlaybackObserver slideObserver;
    private Hashtable<Integer, AnimationCache> effectCache;
    private int playedCount;
    private com.android.java.awt.image.e slideImage;
    private GraphicsContext canvasHolder;
    public Bitmap bitmap;
    private com.android.java.awt.image.e backBuffer;
    public u focusShape;
    private Hashtable<Integer, Integer> stepShapeMap;
    private Hashtable<Integer, Integer> shapeStepMap;
    private GraphicsContext graphics;
    private Vector<Integer> animatedIndices;
    private Hashtable<Integer, Integer> delayMap;
    private int[][] stepMatrix;
    public u hoverShape;
    private Hashtable<Integer, Integer> animatedIndexMap;
    private float[][] alphaMap;
    private Vector<AnimationInfo> animations;
    private Hashtable<Integer, Rectangle> objectBounds;
    private boolean paintPending;
    private boolean pauseAutoAdvance;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private AnimationPlan animationPlan;
    private String[] soundPaths;
    private double[] shapeGeometry;
    private int viewportSize;
    private boolean includeHidden;
    private Rectangle bounds;
    private Hashtable<Integer, int[][]> animEntries;
    public int selectedIndex = -1;
    private int delayMs = -1;
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    private String[] headerFooterValues = new String[4];
    boolean muted = false;
    public int targetIndex = -1;
    private boolean keepCache = true;
    private float zoom = 1.0F;

    public interface PlaybackListener {
        void onPlayStateChanged(boolean isRunning);

        void onCancel();

        void onReset();

        void onProgress(int slideIndex);

        void onStepChanged(int currentStep, boolean play);

        void onFrameReady(Bitmap frame, boolean isLastFrame);

        void onPause2();

        void onEnd(boolean isAnimationCancelled);

        void onStart(boolean playSmil);
    }

    public void showSlide(BasicSlide slide, int enterMode, boolean refresh) {
        // Inks are loaded for slideIndex, not for the slide's page number.
        MainApp.getInstance().getIsfKit().getInkManager().loadSlideInks((List) slide.getList(), slideIndex, true);
        PlaybackListener listener = this.playbackListener;
        if (listener != null) {
            listener.onProgress(slideIndex);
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
                    && (!loopShow || slideIndex != 0 || !previousSlide.isHide())) {
                // remember the animation state of the slide being left
                int hashCode = currentSlide.hashCode();
                AnimationCache cache = effectCache.get(hashCode);
                if (cache == null) {
                    cache = new AnimationCache();
                }
                cache.setShapeStepMap(shapeStepMap);
                cache.setStepShapeMap(stepShapeMap);
                cache.setCurrentStep(currentStep);
                cache.setPlayedCount(playedCount);
                cache.setClickIndex(clickIndex);
                cache.setStepTimes(stepTimes);
                cache.setFinishedCount(finishedCount);
                cache.setAnimEntries(this.animEntries);
                cache.setStartStates(startStates);
                cache.setEndStates(endStates);
                cache.setTransformStates(transformStates);
                cache.setEntryPoints(entryPoints);
                cache.setPendingMap(pendingMap);
                cache.setStepMatrix(stepMatrix);
                cache.setStepFlags(stepFlags);
                cache.setAnimationPlan(this.animationPlan);
                effectCache.put(hashCode, cache);
                if (loopShow) {
                    resetShowState();
                }
            }
        }
        PlayOverlay overlay = this.playView.overlay;
        if (overlay != null) {
            overlay.reset();
        }
        if (currentSlide != null) {
            // The canvas is cleared and refilled from the buffered image of the slide being left.
            clearCanvas(this.graphics.getCanvas());
            GraphicsContext graphics;
            com.android.java.awt.image.e bufferImg;
            // With builds, the last frame comes from the play view buffer. If that buffer is
            // missing or recycled, the slide image is redrawn with drawing turned off and turned
            // on again afterwards.
            if (buildCount > 0) {
                PlayView playView = this.playView;
                if (playView == null || playView.getBufferImg() == null || this.playView.getBufferImg().j() == null
                        || this.playView.getBufferImg().j().isRecycled()) {
                    if (this.slideImage.j() != null && !this.slideImage.j().isRecycled()) {
                        drawingEnabled = false;
                        b_2.d(this.graphics, bounds);
                        this.graphics.drawImage(this.slideImage, 0, 0, null);
                        renderSlide(this.graphics, false);
                        drawingEnabled = true;
                    }
                } else {
                    graphics = this.graphics;
                    bufferImg = this.playView.getBufferImg();
                    graphics.drawImage(bufferImg, 0, 0, null);
                }
            } else if (backBuffer.j() != null && !backBuffer.j().isRecycled()) {
                graphics = this.graphics;
                bufferImg = backBuffer;
                graphics.drawImage(bufferImg, 0, 0, null);
            }
        }
        soundPaths = slide.getParent().getOtherSoundPath();
        if (enterMode == 0) {
            PlaybackObserver slideObserver = this.slideObserver;
            if (slideObserver != null) {
                ((SlideChangeObserver) slideObserver).onSlideChanged((Slide) slide);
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
                    AnimationPlan plan = cache.getAnimationPlan();
                    if (plan != null) {
                        Vector<AnimationInfo> vector = plan.getAllAnimations();
                        int size = vector.size();
                        for (int index = 0; index < size; index++) {
                            vector.get(index).tempInfoClear();
                        }
                        plan.dispose();
                    }
                    cache.clear();
                    effectCache.remove(Integer.valueOf(hashCode));
                }
            }
        }
        if (slideShowView != null) {
            showWithAnimation = this.presentation.isShowWithAnimation();
        }
        // Playback is stopped before the plan and step tables are dropped below.
        stopPlayback();
        int currentMode = playMode;
        // In modes 0 and 2 the plan belongs to the slide's cache entry and must not be disposed
        // here. It is disposed only in the other modes.
        if (currentMode != 0 && currentMode != 2) {
            AnimationPlan animationPlan = this.animationPlan;
            if (animationPlan != null) {
                animationPlan.dispose();
            }
        }
        this.animationPlan = null;
        stepMatrix = null;
        animations = null;
        stepShapes = null;
        indexMap = null;
        currentStep = 0;
        finishedCount = 0;
        playedCount = 0;
        shapeOutlines = null;
        this.animEntries = null;
        stepFlags = null;
        int resetMode = playMode;
        // In modes 0 and 2 these tables are also referenced by the cached state of the slide being
        // left, so they are only dropped there, not cleared. In other modes nothing else holds
        // them and they are emptied.
        if (resetMode != 0 && resetMode != 2) {
            Hashtable<Integer, int[][]> startTable = startStates;
            if (startTable != null) {
                startTable.clear();
            }
            Hashtable<Integer, int[][]> endTable = endStates;
            if (endTable != null) {
                endTable.clear();
            }
            Hashtable<Integer, float[][]> transformTable = transformStates;
            if (transformTable != null) {
                transformTable.clear();
            }
        }
        startStates = null;
        endStates = null;
        transformStates = null;
        if (delayMap == null) {
            delayMap = new Hashtable<>();
        }
        Presentation presentation = this.presentation;
        // mustSave is read before the slide is prepared and laid out. setModified(false) further
        // down then clears only the changes made by loading, and leaves a document that already
        // needed saving marked as modified.
        boolean mustSave = presentation != null && presentation.getMainSheet() != null
                ? this.presentation.getMainSheet().isMustSave() : false;
        resetPlayState();
        PgModelUtil.prepareSlide(slide);
        try {
            // Layout failures are ignored, and playback goes on with the slide as it is.
            TextAnimUtilities.dolayoutObject(slide);
        } catch (Exception ignored) {}
        // detach the master shapes borrowed by the previous slide
        if (masterParent != null) {
            ShapeObject[] oldShapes = shapes;
            if (oldShapes != null && masterFlags != null) {
                int length = oldShapes.length;
                for (int index = 0; index < length; index++) {
                    if (masterFlags[index] == 1) {
                        PgModelUtil.setShapeParent(shapes[index], masterParent);
                        masterFlags[index] = 0;
                    }
                }
            }
        }
        masterParent = null;
        Object[] collected = ShapeCollector.collectShapes(slide, includeHidden);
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
        shapeStates = (int[][]) Array.newInstance(int.class, dimensions);
        this.mediaStates = new int[shapeCount][];
        masterFlags = new int[shapeCount];
        String[] values = headerFooterValues;
        // Only the first three header and footer values are cleared. The fourth is kept.
        values[2] = "";
        values[1] = "";
        values[0] = "";
        // per shape: rotation, text rotation, center x, center y
        this.shapeGeometry = new double[shapeCount * 4];
        alphaMap = new float[shapeCount][];
        for (int index = 0; index < shapeCount; index++) {
            ShapeObject shape = shapes[index];
            shape.setObjPaintProxy(this);
            // The content size is reset only on a shape's first paint.
            if (shape.isFirstPaint()) {
                shape.resetContentSize(this.presentation.getMediator());
                shape.setFirstPaint(false);
            }
            updateHeaderFooter(shape);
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
                shapeStates[index][15] = -1;
            } else if (isSimpleMode()) {
                shapeStates[index][15] = objectType != 7 && objectType != 1 ? -1 : 1;
            } else {
                shapeStates[index][15] = objectType != 7 && (objectType != 1 || !shape.hasContent()) ? -1 : 1;
            }
            // Bounds and geometry are filled only for an index with no stored bounds yet.
            if (objectBounds.get(index) == null) {
                if (shape.getTotalAngle() != 0.0F) {
                    shape.setShowBoundsChanged(true);
                }
                Rectangle rectangle = getShowBounds(shape);
                // The bounds are padded by 5 on every side. For example, 100x50 at (10,20) becomes
                // 110x60 at (5,15).
                rectangle.setFrame(rectangle.getX() - 5.0, rectangle.getY() - 5.0, rectangle.getWidth() + 10.0,
                        rectangle.getHeight() + 10.0);
                objectBounds.put(index, rectangle);
                shape.setShowBoundsChanged(true);
                // Free tables and type 22 keep the padded show bounds. Other shapes use their
                // object bounds scaled by scaleX2 and scaleY2 about origin.
                if (!pgFreeTable && objectType != 22) {
                    rectangle = ShapeHelper.transform(shape.getObjectShapeBounds(), scaleX2, scaleY2, origin)
                            .getBounds();
                }
                shape.setShowBoundsChanged(true);
                shapeBounds.put(index, rectangle);
                double[] geometry = this.shapeGeometry;
                int base = index * 4;
                // Degrees are converted to radians, so 90 becomes about 1.5708.
                geometry[base] = shape.getTotalAngle() * 3.141592653589793 / 180.0;
                if (shapeStates[index][15] == 1) {
                    int direction = TextAttrUtil.getTextDirection(shape.getShareAttLib(), shape.getTextAttRow(),
                            shape.getTextAttLib());
                    double[] textGeometry = this.shapeGeometry;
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
                        double[] flipGeometry = this.shapeGeometry;
                        flipGeometry[base] += 3.141592653589793;
                        flipGeometry[textAngleIndex] += 3.141592653589793;
                    }
                }
                k finalCenterPoint = shape.getFinalCenterPoint(scaleX2, scaleY2, new k.b_2(0.0F, 0.0F));
                if (finalCenterPoint != null) {
                    this.shapeGeometry[base + 2] = (float) finalCenterPoint.getX();
                    double[] centerGeometry = this.shapeGeometry;
                    // base + 2 holds the center x and base + 3 the center y. Both pass through
                    // float, so they lose double precision.
                    base += 3;
                    centerGeometry[base] = (float) finalCenterPoint.getY();
                }
            }
            // Column 18 is 1 for type 8 shapes, or for groups with a type 8 child, only in mode 0.
            // It is 2 for narration media, and any type 5 shape is read as PGMedia.
            if (playMode == 0 && objectType == 8) {
                shapeStates[index][18] = 1;
            } else if (objectType == 5 && ((PGMedia) shape.getDataByPointer()).isNarration()) {
                shapeStates[index][18] = 2;
            } else if (playMode == 0 && shape.isGroup()) {
                ShapeObject[] objects = shape.getObjects();
                for (ShapeObject child : objects) {
                    if (child.getObjectType() == 8) {
                        shapeStates[index][18] = 1;
                        break;
                    }
                }
            }
            if (pgFreeTable || objectType == 3 || objectType == 14 || objectType == 9 || objectType == 13
                    || objectType == 21 || shape.isGroup()) {
                shapeStates[index][5] = 1;
            }
            int modelType = shape.getParent().getModelType();
            // Shapes from model types 0 and 1 are moved onto the current slide for playback. The
            // first such parent is remembered, and the flag marks the shape to be handed back on
            // the next slide.
            if (modelType == 0 || modelType == 1) {
                if (masterParent == null) {
                    masterParent = shape.getParent();
                }
                masterFlags[index] = 1;
                PgModelUtil.setShapeParent(shape, currentSlide);
            }
            if (pgFreeTable) {
                shapeStates[index][15] = -1;
            } else if (isSimpleMode()) {
                shapeStates[index][15] = objectType != 7 && objectType != 1 ? -1 : 1;
            } else {
                shapeStates[index][15] = objectType != 7 && (objectType != 1 || !shape.hasContent()) ? -1 : 1;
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
                                ShapeData dataByPointer = objects[child].getDataByPointer();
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
                    int[][] mediaStates = this.mediaStates;
                    // A media row is created once per index. It holds 20 entries of -1, with
                    // columns 4, 5, 14 and 15 set to 721.
                    if (mediaStates[index] == null) {
                        mediaStates[index] = new int[20];
                        Arrays.fill(mediaStates[index], -1);
                        int[][] states = this.mediaStates;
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
                    int[][] states = shapeStates;
                    // For groups and type 21, column 0 becomes 1 as soon as any child has an
                    // action and then stays 1.
                    if (states[index][0] != 1) {
                        states[index][0] = hasAction(objects[child]) ? 1 : 0;
                    }
                }
            } else if (objectType == 21) {
                ShapeObject[] objects = shape.getObjects();
                int count = objects == null ? 0 : objects.length;
                for (int child = 0; child < count; child++) {
                    if (objects[child].isInkMark()) {
                        objects[child].setSelected(false);
                    }
                    int[][] states = shapeStates;
                    if (states[index][0] != 1) {
                        states[index][0] = hasAction(objects[child]) ? 1 : 0;
                    }
                }
            } else {
                shapeStates[index][0] = hasAction(shape) ? 1 : 0;
            }
        }
        if (!mustSave) {
            setModified(false);
        }
        SharedAttrLib sharedAttrLib = currentSlide.getSharedAttrLib();
        int fill = currentSlide.getFill();
        // A background pattern fill of type 2 is built through FillPaintKit. Every other
        // background comes from the slide.
        if (sharedAttrLib != null && FillPaintKit.hasAttribute(sharedAttrLib, 268435479, fill)
                && FillPaintKit.getFillStyle(sharedAttrLib, 268435479, fill) == 3
                && FillPaintKit.getPatternType(sharedAttrLib, 268435479, fill) == 2) {
            backgroundPaint = FillPaintKit.createFillPaint(sharedAttrLib, 268435479, fill,
                    new Rectangle(0, 0, (int) getSlideWidth(), (int) getSlideHeight()));
        } else {
            backgroundPaint = currentSlide.getBackground(
                    new Rectangle(0, 0, (int) getSlideWidth(), (int) getSlideHeight()));
        }
        transitionType = currentSlide.getTransitionType();
        AnimationPlan plan = this.animationPlan = new AnimationPlan(currentSlide, this, shapeStates, this.mediaStates,
                bounds, scaleX2, scaleY2, objectBounds, shapeBounds, includeHidden, viewportSize, instanceCount);
        // Showing without animation forces zero builds even when the plan has some.
        buildCount = showWithAnimation ? plan.getBuildCount() : 0;
        prepareShapes();
        boolean animated;
        // The slide counts as animated if it has builds, triggers or playable pictures.
        if (buildCount + this.animationPlan.getTriggerCount() <= 0 && animatedIndices == null) {
            animated = false;
        } else {
            animated = true;
        }
        this.hasAnimations = animated;
        if (animated) {
            buildFrames(-1);
            // The media states are handed to the plan again after buildFrames(-1).
            this.animationPlan.setMediaStates(this.mediaStates);
            if (autoAdvance) {
                int builds = buildCount;
                if (builds != 0) {
                    // split the slide time across its builds
                    delayMs /= builds + 1;
                }
            }
            dirtyRect = null;
            Hashtable<Integer, Integer> hashtable = pendingMap;
            if (hashtable != null) {
                hashtable.clear();
                pendingMap = null;
            }
        }
        // On resume the leaving state saved earlier is restored. The cached step is advanced by
        // one. playedCount is always 0 here because resumed is already true in this branch.
        if (resumed) {
            BasicSlide resumedSlide = currentSlide;
            if (resumedSlide != null && effectCache != null) {
                int resumeMode = playMode;
                if (resumeMode == 0 || resumeMode == 2) {
                    int hashCode = resumedSlide.hashCode();
                    AnimationCache cache = effectCache.get(hashCode);
                    if (keepCache) {
                        if (cache != null) {
                            shapeStepMap = cache.getShapeStepMap();
                            stepShapeMap = cache.getStepShapeMap();
                            currentStep = cache.getCurrentStep() + 1;
                            playedCount = resumed ? 0 : cache.getPlayedCount();
                            clickIndex = cache.getClickIndex();
                            stepTimes = cache.getStepTimes();
                            finishedCount = cache.getFinishedCount();
                            startStates = cache.getStartStates();
                            endStates = cache.getEndStates();
                            transformStates = cache.getTransformStates();
                            entryPoints = cache.getEntryPoints();
                            pendingMap = cache.getPendingMap();
                            stepMatrix = cache.getStepMatrix();
                            stepFlags = cache.getStepFlags();
                            this.animEntries = (this.animationPlan = cache.getAnimationPlan()).getEntries();
                            animations = this.animationPlan.getAnimations();
                            resumed = true;
                            restoreStep();
                        } else {
                            repaintSlide(true);
                        }
                    }
                }
            }
        }
        // When autoAdvance is set, a resumed slide is repainted as well, even after restoreStep.
        if (autoAdvance || !resumed) {
            repaintSlide(true);
        }
        afterSlideLoaded();
        if (thumbnailPanel.isShown()) {
            thumbnailPanel.refresh(this.presentation, slideIndex);
        }
    }

    public void layoutSideButtons(RelativeLayout leftLayout, RelativeLayout rightLayout, int height, int leftMargin,
            int rightMargin) {
        // All three arguments set to -1 remove both button layouts and return.
        if (height == -1 && leftMargin == -1 && rightMargin == -1) {
            if (slideShowView.indexOfChild(leftLayout) != -1) {
                slideShowView.removeView(leftLayout);
            }
            if (slideShowView.indexOfChild(rightLayout) != -1) {
                slideShowView.removeView(rightLayout);
            }
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 6 aligns the top with the play view, and rule 9 pins the layout to the parent's
        // left.
        params.addRule(6, playView.getId());
        params.addRule(9);
        // The buttons are centered vertically on the play view. For example, height 600 with
        // buttons 80 high gives topMargin 260.
        int centerY = playView.getBounds().height / 2;
        int halfHeight = height / 2;
        params.topMargin = centerY - halfHeight;
        params.leftMargin = leftMargin;
        if (slideShowView.indexOfChild(leftLayout) == -1) {
            slideShowView.addView(leftLayout, params);
        } else {
            leftLayout.setLayoutParams(params);
        }
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-2, -2);
        params1.addRule(6, playView.getId());
        // Rule 11 pins this layout to the parent's right edge.
        params1.addRule(11);
        params1.topMargin = playView.getBounds().height / 2 - halfHeight;
        params1.rightMargin = rightMargin;
        if (slideShowView.indexOfChild(rightLayout) == -1) {
            slideShowView.addView(rightLayout, params1);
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
        if (isPlaying) {
            Rectangle[] rectangles = sharedRects;
            canvasWidth = rectangles[1].width;
            canvasHeight = rectangles[1].height;
        } else {
            canvasWidth = width;
            canvasHeight = height;
        }
    }
}
