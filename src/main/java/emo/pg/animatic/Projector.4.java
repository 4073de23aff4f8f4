package emo.pg.animatic;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import doc.model.api.Document2;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.k;
import com.android.java.awt.r;
import com.android.java.awt.u;
import app.editor.ShapeObject;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.isf.SlideInkView;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonkit.media.sound.SoundPlayer;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.Slide2;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideView;
import emo.wp.control.TextObject;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * 动画播放类
 */

public class Projector implements PlaybackHost, AnimaticTransformer {
    /**
     * Static, so shared by all instances and cleared when any one of them is released.
     */
    private static Hashtable<Integer, u[]> frameCache;
    private static Rectangle[] sharedRects;
    private static Projector currentProjector;
    /**
     * Kept per thread, separately from the static currentProjector.
     */
    private static final ThreadLocal<Projector> threadProjector = new ThreadLocal<>();
    public Color fillColor;
    private int[] stepFlags;
    private ValueAnimator animator;
    private Hashtable<Integer, int[][]> pageMasks;
    private com.android.java.awt.image.e backBuffer;
    private Hashtable<Integer, int[][]> maskCache;
    public Color defaultD;
    private Hashtable<Integer, float[][]> matrixCache;
    public Color accentColor;
    private Hashtable<Integer, int[]> entryPoints;
    public String title;
    private Hashtable<Integer, int[]> animationPoints;
    private Rectangle bounds;
    private Hashtable<Integer, float[]> floatAnimParams;
    public int displayMode;
    private SlideView presentationView;
    private Slide2 listener;
    private boolean paused;
    private int[] activeIndexes;
    private int animationIndex;
    private boolean hasSelection;
    private Hashtable<Integer, Integer> drawOrderMap;
    private u backupClip;
    private r renderer;
    private u backdrop;
    private Vector<MediaEntry> activePlayers;
    private Color background;
    private BasicSlide currentSlide;
    private Vector<Integer> stepHistory;
    private Color foreground;
    private ShapeObject[] shapes;
    private Rectangle dirtyRect;
    private Color defaultE;
    public int frameIndex;
    private Rectangle dirtyRect2;
    private String defaultF;
    private int scrollPosition;
    private u backBuffer2;
    private k viewTransform;
    private AffineTransform baseTransform;
    private ShapeObject[] backupShapes;
    private Vector<ECompoundEdit> undoEdits;
    private u[] layers;
    private Vector<TextObject> textObjects;
    private int[][] shapeAttributes;
    private Vector<Document2> documents;
    private int[][] shapeData;
    private int playMode;
    private int[][] activeRanges;
    private Presentation presentation;
    public double angle;
    private Vector<int[]> clickPaths;
    private SlideShowView animController;
    private PlayView renderer2;
    private SlideInkView bitmapHolder;
    public double scaleY;
    private Hashtable<Integer, Integer> delayCache;
    private RemarksLayout animView;
    private Hashtable<Integer, Integer> indexMap;
    public boolean active;
    private boolean landscape;
    private Hashtable<Integer, int[]> pointMap;
    private FoldClickListener effectManager;
    private com.android.java.awt.image.e bitmapBuffer;
    private GraphicsContext drawCanvas;
    private Hashtable<Integer, Integer> actionTable;
    private com.android.java.awt.image.e currentImage;
    private GraphicsContext canvasHolder;
    private Hashtable<Integer, Integer> frameMap;
    private com.android.java.awt.image.e bitmap2;
    private Hashtable<Integer, Integer> durationMap;
    private SolidObject amiDrawObject;
    private GraphicsContext graphics;
    public u border;
    private Vector<Integer> animatedIndices;
    private Hashtable<Integer, Integer> delayMap;
    private int[][] frameMap2;
    public u animator3;
    private Hashtable<Integer, Integer> animatedIndexMap;
    private float[][] alphaMap;
    private Vector<AnimationInfo> animations;
    private Hashtable<Integer, Rectangle> objectBounds;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private AnimationPlan animationModel;
    private String[] labels;
    private double[] clipBounds;
    private int[] slideIndices;
    protected SoundPlayer mediaPlayer;
    private Paint glowPaint;
    private Rectangle viewBounds;
    private Hashtable<Integer, int[][]> animEntries;
    /**
     * Both scales start at 1.0 and are passed to getOriViewShape when media bounds are computed.
     */
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    private String[] headerFooterValues = new String[4];
    /**
     * Stays -1 until a master index is recorded. quitIfMasterChanged compares it with the
     * presentation's current one.
     */
    private int lastIndex = -1;
    public int selectedIndex = -1;
    private Paint bitmapPaint;
    private Map<Integer, com.android.java.awt.image.e> bitmapCache;

    /**
     * Tracks one media item, either a CD track or a PGMedia, depending on the constructor; the
     * other field stays null.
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
        clearCaches();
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
        clipBounds = null;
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
        listener = null;
        activeIndexes = null;
        if (drawOrderMap != null) {
            drawOrderMap.clear();
            drawOrderMap = null;
        }
        dirtyRect = null;
        dirtyRect2 = null;
        backBuffer2 = null;
        baseTransform = null;
        if (undoEdits != null) {
            undoEdits.clear();
            undoEdits = null;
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
        activeRanges = null;
        clickPaths = null;
        frameMap2 = null;
        animations = null;
        slideIndices = null;
        fillColor = null;
        defaultD = null;
        accentColor = null;
        title = null;
        border = null;
        animator3 = null;
        background = null;
        foreground = null;
        defaultE = null;
        defaultF = null;
        backupClip = null;
        backdrop = null;
        viewBounds = null;
        renderer = null;
        currentSlide = null;
        amiDrawObject = null;
        shapes = null;
        bounds = null;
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
        int frameId = frameIndex - 1;
        frameIndex = frameId;
        if (hasSelection) {
            // Only pageMasks is checked, while maskCache and matrixCache are read without a check.
            // This holds because saveFrame always creates all three tables together.
            if (pageMasks != null) {
                int[][] prevShapeData = pageMasks.get(frameId - 1);
                int[][] prevShapeAttrs = maskCache.get(frameIndex);
                float[][] prevAlphaMap = matrixCache.get(frameIndex);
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
        Rectangle rectangle = solidObject2.getOriViewShape(scaleX2, scaleY2, new k.b_2(0.0F, 0.0F)).getBounds();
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
        setFrameBitmap(bitmapHolder.getCastBitmap(), true);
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
}
