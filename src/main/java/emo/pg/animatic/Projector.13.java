package emo.pg.animatic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.View;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.AttrFilter;
import com.android.java.awt.ColorUtil;
import com.android.java.awt.FontConstants;
import com.android.java.awt.HtmlWriter;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.BaseExporter;
import com.android.java.awt.geom.PathShape;
import com.android.java.awt.image.RasterImage;
import com.syrotro.architecture.DeviceInfo;

import emo.commonkit.TextAttrUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.AndroidCanvasPainter;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.media.PGMedia;
import emo.commonkit.media.sound.SoundPlayer;
import emo.commonobj.pg.ActionInfo;
import emo.doors.AttrUtil;
import emo.graphics.ObjectHitTester;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.line.Line;
import emo.pg.animatic.transition.AnimationSwitcher;
import emo.pg.model.Presentation;
import emo.pg.ptext.TextAnimUtilities;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Draws animated shapes through a per-run raster cache and finds the action under a touch point.
 * The int[][] tables are indexed by shape position, not by object id. objectIndexMap turns an id
 * into that position.
 */
public class Projector implements PlaybackHost, AnimaticTransformer {
    private  static final int[] SHADOW_COLORS = new int[]{0xFF000000, 0xFF000000, 0x77AAAAAA};
    private  static final float[] GRADIENT_STOPS = new float[]{0.f, 0.8f, 1.0f};
    public Bitmap bitmap;
    public boolean loaded;
    public float bitmapX, bitmapY;
    public HtmlWriter animationPlayer;
    public AffineTransform rotationTransform;
    public HtmlWriter animator3;
    public boolean active;
    public boolean allowClick;
    public int zIndex;
    public double scaleY;
    public double angle;
    public boolean autoAdvance3;
    public boolean hasPendingPlay;
    public boolean isReversed;
    public boolean isLoading;
    public boolean glowEnabled;
    public boolean animated;
    public float glowRadius;
    public Presentation presentation;
    protected boolean dirty4;
    public boolean isTablet() {
        if (2 == DeviceInfo.getCurrentDeviceType()) {
            return true;
        } else {
            return false;
        }
    }
    private int currentSlideIndex;
    private int canvasHeight;
    private int offsetX;
    private int offsetY;
    private Hashtable<Integer, int[][]> runAnimTable;
    private boolean suspended;
    private int pageIndex;
    private boolean hasAnimations;
    private ShapeObject[] shapes;
    private float fadeRatio;
    private BaseExporter viewTransform;
    private int[][] shapeAttributes;
    private int[][] shapeData;
    private AnimationController animController;
    private boolean finished;
    private SlideRenderer renderer2;
    private Hashtable<Integer, Integer> objectIndexMap;
    private Hashtable<Integer, int[]> runTable;
    private Hashtable<Integer, Integer> orderMap;
    private Hashtable<Integer, EffectEntry> effectTable;
    private float[][] pathPoints;
    private Hashtable<Integer, Rectangle> objectBounds;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private boolean autoPlay3;
    private Paint glowPaint;
    private PorterDuffXfermode addMode;
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    private boolean landscape;
    private int startIndex;
    private int currentFrame;
    private int animCounter;
    private int mode;
    private boolean alignedLeft;
    private boolean animationsEnabled;
    private int frameIndex2;
    private int frameStep;
    public int selectedIndex = -1;
    private int frameStepTmp;
    private int clipIndex;
    private int endIndex;
    private int lastHitIndex;
    private int lastHitIndexTmp;
    private AnimationSwitcher animator2 = null;
    private FoldClickListener effectManager;
    public interface PlaybackListener {
        void onFrameReady(Bitmap frame, boolean isLast);

        void onProgress(int progress);

        void onReset();

        void onStart(boolean isPlaying);

        void onPause2();

        void onCancel();

        void onEnd(boolean isCompleted);

        void onPlayStateChanged(boolean isPlaying);

        void onStepChanged(int step, boolean isAnimStep);

    }

    public int getFrameCount() {
        // While a play is pending this reports 0 frames, whatever currentSlideIndex holds.
        if (hasPendingPlay) {
            return 0;
        }
        return currentSlideIndex;
    }

    private Map<Integer, RasterImage> bitmapCache;

    /**
     * Only applies when mode is non-zero. The result is capped at animCounter, so a hit beyond it
     * lands on the last counted frame.
     */
    protected void clampHitIndex(int hitIndex) {
        if (mode != 0) {
            currentFrame = Math.min(hitIndex, animCounter);
        }
    }

    @Override
    public ColorUtil transformShape(ShapeObject shapeObject, ColorUtil graphics, int note, double scaleX, double scaleY, BaseExporter viewTransform) {
        // The doubles are compared exactly. Any other scale bypasses the cache rather than reusing
        // a raster rendered at a different size.
        if(scaleX != scaleX2 || scaleY != scaleY2){
            return graphics;
        }
        int objectId = shapeObject.getObjectID();
        // cache key packs the object id and the text run
        int key = ((objectId + 10) << 20) | ((note + 10) << 10);
        // The id must be in objectIndexMap. Unboxing a missing entry throws NullPointerException.
        int shapeIndex = objectIndexMap.get(objectId).intValue();
        Rectangle rect = objectBounds.get(shapeIndex);
        Rectangle rect0 = shapeBounds.get(shapeIndex);
        FontConstants g = (FontConstants) graphics;
        if(bitmapCache.containsKey(key)){
            AffineTransform oldTxf = g.getTransform();
            RasterImage image = bitmapCache.get(key);
            g.translate(viewTransform.getX() + rect.x, viewTransform.getY() + rect.y);
            drawImageWithEffects(g, image);
            g.translate(-(viewTransform.getX() + rect.x), -(viewTransform.getY() + rect.y));
            HtmlWriter clipShape = g.getClip();
            // Effects are only composited when a clip is set.
            if (clipShape != null) {
                if (!glowEnabled) {
                    // Without glow, the stored bitmap is added inside the animationPlayer clip.
                    // ADD mode brightens what is already drawn rather than covering it.
                    if (loaded && bitmap != null) {
                        g.clip(animationPlayer);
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
                            canvas.drawBitmap(bitmap, bitmapX, bitmapY, glowPaint);
                        } else if (g instanceof AndroidCanvasPainter) {
                            Canvas canvas = ((AndroidCanvasPainter) g).getAndroidCanvas();
                            canvas.drawBitmap(bitmap, bitmapX, bitmapY, glowPaint);
                        } else {
                            // Other graphics types get a plain image draw, without the ADD blend.
                            g.drawImage(new RasterImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), 2), null, (int) (bitmapX), (int) (bitmapY));
                        }
                        glowPaint.setXfermode(null);
                    }
                } else if (glowRadius > 0) {
                    float cx = (float) clipShape.getBounds().getCenterX();
                    float cy = (float) clipShape.getBounds().getCenterY();
                    AttrFilter.applyBounds(g, rect);
                    if (this.glowPaint == null) {
                        this.glowPaint = new Paint();
                        this.glowPaint.setAntiAlias(false);
                        this.addMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                    }
                    RadialGradient shader = new RadialGradient(
                            cx, cy,
                            glowRadius,
                            SHADOW_COLORS,
                            GRADIENT_STOPS,
                            Shader.TileMode.CLAMP

                    );
                    glowPaint.setShader(shader);
                    this.glowPaint.setXfermode(addMode);

                    if (g instanceof GraphicsContext) {
                        Canvas canvas = ((GraphicsContext) g).getCanvas();
                        canvas.drawCircle(cx, cy, glowRadius, glowPaint);
                    } else if (g instanceof AndroidCanvasPainter) {
                        Canvas canvas = ((AndroidCanvasPainter) g).getAndroidCanvas();
                        canvas.drawCircle(cx, cy, glowRadius, glowPaint);
                    } else {
                        g.drawOval((int) cx, (int) cy, (int) glowRadius, (int) glowRadius);
                    }
                    glowPaint.setShader(null);
                    glowPaint.setXfermode(null);
                    // Setting the radius to -1 makes the glow one-shot. Later calls skip it until
                    // a positive radius is set again.
                    glowRadius = -1;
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
            if(AttrUtil.hasPath(shapeObject.getAnimationPathPointer())){
                w = rect0.width;
                h = rect0.height;
            }
            // The extra 5 pixels give a margin at the right and bottom edges.
            RasterImage image = new RasterImage(w + 5, h + 5, 2);
            GraphicsContext context = GraphicsContext.createGraphics(animController.getContext(), image.getBitmap());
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
    public boolean isActive() {
        return active;
    }

    public PathShape getLayoutShape() {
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
            renderer2.dispatchKey(keyCode, event);
        }
    }

    public int getCurrentIndex2() {
        return canvasHeight;
    }

    @Override
    public int getState() {
        return 0;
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

    private ActionInfo actionInfo;
    private ActionInfo moveAction;
    private int hitShapeIndex;
    private HyperLink hyperLink;
    private boolean autoPlay2 = true;
    private boolean dirtyFlag;
    protected SoundPlayer mediaPlayer;
    private float baseZoom = 1.0f;
    private RemarksLayout animView;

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
            animView.showSlide(presentation, currentSlideIndex);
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
                if (!isSlideVisible(i)) {
                    return 0;
                }
                HtmlWriter srcShape = toViewShape(shapes[i].getFinalShape(), scaleX2, scaleY2, viewTransform);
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
                HtmlWriter rcvShape = toViewShape(item.getFinalShape(), scaleX2, scaleY2, viewTransform);
                Vector links = TextAnimUtilities.getHyperlinkArea(item);
                if (links != null) {
                    for (int k = 0; k < links.size(); k++) {
                        // Each link entry is an Object[] holding the area [0], click action [1],
                        // move action [2], hyperlink [3] and text run [4].
                        int run = (Integer) ((Object[]) links.get(k))[4];
                        if (itemCount == 1 && isClickable(item, run) == false) {
                            continue;
                        }
                        if(itemCount > 1 && isSlideVisible(i) == false) {
                            continue;
                        }
                        HtmlWriter linkShape = (HtmlWriter) ((Object[]) links.get(k))[0];
                        // Rotated text needs its link area rotated about the item centre. A
                        // vertical flip adds 180 degrees.
                        if (TextAttrUtil.rotatesText(item.getShareAttLib(), item.getTextAttRow(), item.getTextAttLib())) {
                            double totalAngle = item.getTotalAngle();
                            if (item.isVerticalFlip()) {
                                totalAngle += 180;
                            }
                            if (totalAngle != 0) {
                                BaseExporter p = item.getFinalCenterPoint(1.0, 1.0, null);
                                // The shared rotationTransform is overwritten on each use.
                                AffineTransform txf = this.rotationTransform;
                                txf.setToRotation(totalAngle * Math.PI / 180, p.getX(), p.getY());
                                linkShape = txf.createTransformedShape(linkShape);
                            }
                        }
                        linkShape = toViewShape(linkShape, scaleX2, scaleY2, viewTransform);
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
                if(isSlideVisible(i) == false) {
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
                    BaseExporter.Point pt = new BaseExporter.Point(hitX - shapeAttributes[i][6], hitY - shapeAttributes[i][7]);
                    BaseExporter dstPt = ShapeHandleUtil.toLocalPoint(pt, scaleX2, scaleY2, null);
                    contains = ObjectHitTester.hitTestObject(presentation.getMediator(), item, dstPt, pt, scaleX2, scaleY2, null, null) == 13;
                } else if (item.getShapeByPointer() instanceof Line) {
                    HtmlWriter shape = item.getFinalShape();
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
}
