package emo.pg.animatic;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.AttrFilter;
import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.image.RasterImage;
import emo.pg.animatic.TransitionData;
import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.pg.ActionInfo;
import emo.pg.animatic.transition.AnimationSwitcher;
import emo.pg.model.Presentation;
import emo.pg.view.SlideView;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 动画展示
 *
 */
public class Projector implements PlaybackHost, AnimaticTransformer {

    private int canvasWidth;
    private ValueAnimator animator;
    private int canvasHeight;
    private RasterImage backBuffer;
    private boolean canReverse;
    private Hashtable<Integer, int[]> entryPoints;
    public String title;
    private int displayMode;
    private Hashtable<Integer, int[]> animationPoints;
    private boolean isPlaying;
    private Rectangle bitmapRect;
    public int selectedIndex;
    private boolean enabled;
    private SlideView presentationView;
    private float scaledHeight;
    private float scaledWidth;
    private Vector<MediaEntry> activePlayers;
    private int bufferLayers;
    private Point2D viewTransform;
    private boolean autoResume;
    private ShapeObject[] backupShapes;
    private int effectFlags;
    private Shape[] layers;
    private float[] alphaValues;
    private int[][] indexTable;
    private Shape[] clipShapes;
    private float[] mFloatsA;
    private float[] cachedScales;
    private Presentation presentation;
    public boolean autoAdvance3;
    private float[] alphaSteps;
    public boolean allowClick;
    private float[] mFloatsD;
    private SlideShowView animController;
    private boolean autoPlayChecked;
    private boolean drawingEnabled;
    private RenderConfig renderer2;
    private int frameCount;
    private int endIndex;
    public double scaleY;
    private int transitionType;
    private boolean fadeOut;
    private int effectBase;
    public boolean active;
    private int currentState;
    private int clipIndex;
    private Rectangle slideBounds;
    private boolean landscape;
    private Hashtable<Integer, int[]> pointMap;
    private int elapsed;
    private boolean ready;
    private RasterImage bitmapBuffer;
    private ActionInfo actionInfo;
    private RasterImage currentImage;
    private GraphicsContext graphics;
    private Vector<Integer> animatedIndices;
    private Hashtable<Integer, Integer> animatedIndexMap;
    private float[][] alphaMap;
    private int drawMode;
    private Hashtable<Integer, Rectangle> shapeBounds;
    private boolean autoPlay3;
    private Rectangle bounds;
    private AnimationSwitcher animator2 = null;
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    private int lastIndex = -1;
    private boolean withSlideAnim = true;
    public int currentIndex = -1;
    private int frameDelay;
    public final Point2D defaultOffset;
    public GeomShape clipPath;
    public AffineTransform rotationTransform;

    public interface PlaybackListener {

        void onPlayStateChanged(boolean play);

        void onCancel();

        void onEnd(boolean backward);

        void onStepChanged(int index, boolean value);

        void onStart(boolean markAdvance);

        void onPause2();

        void onReset();

        void onProgress(int progress);

        void onFrameReady(Bitmap img, boolean flip);

    }

    public synchronized void drawFrame(GraphicsContext target) {
        // Runs only outside autoPlay3 and when not already inside a frame; ready stays true until
        // the frame ends. If the renderer is not ready, nothing changes.
        if (!autoPlay3 && !ready) {

            if (!renderer2.isReady()) {
                return;
            }

            ready = true;

            if (currentState == 3) {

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
                                mFloatsD = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                // The result holds an x,y pair per frame, read at elapsed * 2 and
                                // elapsed * 2 + 1.
                                mFloatsD = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, mFloatsD, frameDelay, false);
                            }

                            // 填充变量
                            if ((effectFlags & 0x0001) != 0) {
                                if (transitionType == 7) {
                                    pts = TransitionData.pathTable[1];
                                    alphaValues = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    alphaValues = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, alphaValues, frameDelay, false);
                                    pts = TransitionData.pathTable[2];
                                    mFloatsD = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    mFloatsD = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, mFloatsD, frameDelay, false);
                                } else if (transitionType == 8) {
                                    pts = TransitionData.pathTable[3];
                                    alphaValues = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    alphaValues = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, alphaValues, frameDelay, false);
                                    pts = TransitionData.pathTable[0];
                                    mFloatsD = AnimationPathHelper.computeRectValues(pts, 3, slideBounds, slideBounds);
                                    mFloatsD = AnimationPathHelper.getPoints(slideBounds.x, slideBounds.y, 0, 100, mFloatsD, frameDelay, false);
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
                                mFloatsA = new float[frameDelay];
                                // Two full turns over the effect. With 36 frames the step is π/9,
                                // and frame i is at (i+1)π/9.
                                double step = Math.PI * 4.0 / frameDelay;
                                for (int i = 0; i < frameDelay; i++) {
                                    mFloatsA[i] = (float) ((i + 1) * step);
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
                                    final Object oldClip = AttrFilter.save(tg);
                                    // The end-entry offset path is not applied when drawMode is 3.
                                    if (clipIndex != 0 && drawMode != 3) {
                                        if (mFloatsD != null) {
                                            tg.translate(mFloatsD[elapsed * 2], mFloatsD[elapsed * 2 + 1]);
                                        }
                                        AttrFilter.clip(tg, bounds);
                                    }

                                    if (alphaValues != null) {
                                        tg.translate(alphaValues[elapsed * 2], alphaValues[elapsed * 2 + 1]);
                                        AttrFilter.clip(tg, bounds);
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
                                        AttrFilter.clip(tg, clip);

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
                                                    AttrFilter.clipRect(tg, (int) clip.getBounds().getX(), (int) clip.getBounds().getY(), (int) clip.getBounds().getWidth(),
                                                            h + 1);
                                                }
                                            } else if (TransitionData.effectTable[effectBase + 2] == 3) {
                                                // Reads clipShapes[elapsed + 1], so this stops two
                                                // frames before the end to stay in range.
                                                if (elapsed < frameDelay - 2) {
                                                    final Shape next = clipShapes[(elapsed + 1)];
                                                    final Rectangle bounds = clip.getBounds();
                                                    final int w = (int) (Math.abs((bounds.getX() - next.getBounds().getX())));
                                                    AttrFilter.clipRect(tg, (int) bounds.getX(), (int) bounds.getY(), w + 1, (int) bounds.getHeight());
                                                }
                                            } else if (TransitionData.effectTable[effectBase + 2] == 4) {
                                                if (elapsed > 0) {
                                                    final Shape prev = clipShapes[elapsed - 1];
                                                    final Rectangle bounds = clip.getBounds();
                                                    final int w = (int) (Math.abs((bounds.getX() - prev.getBounds().getX())));
                                                    AttrFilter.clipRect(tg, (int) bounds.getX(), (int) bounds.getY(), w + 1, (int) bounds.getHeight());
                                                }
                                            } else if (TransitionData.effectTable[effectBase + 2] == 5) {
                                                if (elapsed < frameDelay - 2) {
                                                    final Shape next = clipShapes[(elapsed + 1)];
                                                    final Rectangle bounds = clip.getBounds();
                                                    final int h = (int) (Math.abs((bounds.getY() - next.getBounds().getY())));
                                                    AttrFilter.clipRect(tg, (int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth(), h + 1);
                                                }
                                            }
                                        }
                                    }

                                    if (mFloatsA != null) { // 旋转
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
                                            tg.rotate(mFloatsA[elapsed], slideBounds.getCenterX(), slideBounds.getCenterY());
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
                                    AttrFilter.restore(tg, oldClip);
                                }
                            } else if (elapsed < frameDelay && elapsed != 0 && alphaValues != null && mFloatsD != null) {
                                final AffineTransform oldXf = tg.getTransform();
                                final Object oldClip = AttrFilter.save(tg);

                                tg.translate(alphaValues[elapsed * 2], alphaValues[elapsed * 2 + 1]);

                                AttrFilter.clip(tg, clipShapes[0]);
                                if (landscape) {
                                    tg.drawImage(currentImage, 0, 0, null);
                                } else {
                                    tg.drawImage(currentImage, 0, 0, renderer2.getWidth(), renderer2.getHeight(), null);
                                }
                                tg.setTransform(oldXf);
                                AttrFilter.restore(tg, oldClip);

                                final AffineTransform oldXf2 = tg.getTransform();
                                final Object oldClip2 = AttrFilter.save(tg);

                                tg.translate(mFloatsD[elapsed * 2], mFloatsD[elapsed * 2 + 1]);

                                AttrFilter.clip(tg, clipShapes[1]);
                                if (landscape) {
                                    tg.drawImage(currentImage, 0, 0, null);
                                } else {
                                    tg.drawImage(currentImage, 0, 0, renderer2.getWidth(), renderer2.getHeight(), null);
                                }
                                tg.setTransform(oldXf2);
                                AttrFilter.restore(tg, oldClip2);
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

                currentState = 0;
                // Ending takes several calls. With frameDelay 18, the end branch draws
                // currentImage at elapsed 18, 19 and 20 and returns early each time. Only at 21
                // (frameDelay + 3) do cleanup and advancing run.
                if (elapsed < frameDelay + 3) {
                    ready = false;
                    return;
                }
            }

            if (currentState != 3) {

                renderer2.drawHandler.onTransitionEnd();
                // These must be cleared because the drawing code picks effects by null checks. A
                // stale array would apply the previous transition's effect to the next one.
                alphaValues = null;

                clipShapes = null;
                mFloatsA = null;
                cachedScales = null;

                alphaSteps = null;
                mFloatsD = null;
                elapsed = 0;
                frameDelay = 18;
                // fadeOut false makes the next state-3 frame rebuild all effect data, and
                // frameDelay goes back to its default of 18.
                fadeOut = false;
                // Continues with the next animation step only if there are buffered layers,
                // animated indices, or play type 2.
                if (bufferLayers > 0 || animatedIndices != null || presentation.getPresentationView().getPlayType() == 2) {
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
        int oldMode = currentState;
        if (oldMode == 2) {
            autoResume = false;
        } else if (oldMode == 3) {
            autoResume = true;
        }
        // && binds tighter than ||. State 2 always pauses; states 0 and 3 pause only when
        // autoAdvance3 is set.
        if (oldMode == 2 || autoAdvance3 && (oldMode == 0 || oldMode == 3)) {
            currentState = 1;
            if (animator != null) {
                animator.pause();
            }
            canReverse = true;
        }

        // Called even when the state was not changed.
        renderer2.drawHandler.onPause();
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

        if (sp instanceof GeomShape) {
            RectangularShape r = (GeomShape) sp;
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
}
