package emo.pg.animatic;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.appcompat.app.AppCompatActivity;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.AttrFilter;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.BaseExporter;
import com.android.java.awt.FontConstants;
import com.android.java.awt.HtmlWriter;
import com.syrotro.office.base.R;

import emo.commonkit.font.GraphicsContext;
import emo.commonkit.ShapeHelper;
import emo.commonkit.isf.SlideInkView;
import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.utils.UiUtil;
import app.editor.ShapeObject;
import com.android.java.awt.image.RasterImage;
import java.util.Hashtable;
import java.util.Vector;

public class Projector implements PlaybackHost, AnimaticTransformer {
    private static Hashtable<Integer, HtmlWriter[]> frameCache;
    private static Projector currentProjector;
    private static final ThreadLocal<Projector> threadProjector = new ThreadLocal<>();
    public Color fillColor;
    private int[] stepFlags;
    private Dialog playDialog;
    private Hashtable<Integer, int[][]> pageMasks;
    public Color strokeColor;
    private Hashtable<Integer, int[]> entryPoints;
    private boolean audioPlaying;
    private Hashtable<Integer, int[]> animationPoints;
    private Hashtable<Integer, float[]> floatAnimParams;
    private boolean ended;
    private int currentSlideIndex;
    private float rotation;
    private float baseZoom;
    private int defaultEnd;
    private Slide2 listener;
    public boolean hasPendingPlay;
    private int[] activeIndexes;
    private int mode;
    private boolean hasSelection;
    private PresentationList controller;
    // 当前页对象
    private BasicSlide currentSlide;
    private Color defaultFillColor;
    /* 待播放shape */
    private ShapeObject[] mShapes;
    private Color defaultLineColor;
    public int frameIndex;
    private int bufferLayers;
    private int lastWordIndex;
    private BaseExporter viewTransform;
    private AffineTransform baseTransform;
    public float bitmapX;
    private ShapeObject[] backShapes;
    private Vector<ECompoundEdit> undoEdits;
    public float bitmapY;
    private int[][] shapeAttributes;
    public PlayListener listener2;
    private int[][] shapeData;
    private boolean slideShowActive;
    /**
     * 播放模式
     */
    private int playMode;
    private int[][] shapeFrames;
    private Presentation presentation;
    public boolean autoAdvance;
    public boolean allowClick;
    private boolean animationPaused;
    private float[] mFloatsD;
    private SlideShowView animController;
    private boolean landscape;
    private ProjectorView renderer2;
    private int frameCount;
    private SlideInkView bitmapHolder;
    public double zoom;
    private Hashtable<Integer, Integer> groupMap;
    private RemarksLayout animView;
    private Hashtable<Integer, Integer> indexMap;
    public boolean cleared;
    private int remarksWidth;
    public boolean playing;
    private int lastIndex;
    private int pageCount;
    private int remarksHeight;
    private boolean fullscreen;
    private Hashtable<Integer, int[]> pointMap;
    protected boolean drawingEnabled;
    private Hashtable<Integer, AnimationCache> effectCache;
    private int currentFrame;
    private RasterImage bitmapBuffer;
    private int stepIndex;
    private GraphicsContext drawCanvas;
    public Bitmap frameBitmap;
    private RasterImage currentImage;
    public HtmlWriter border2;
    private boolean hasLink;
    private GraphicsContext canvasHolder;
    public float zoomRatio;
    private RasterImage bitmap2;
    private GraphicsContext graphics;
    public HtmlWriter border;
    private Hashtable<Integer, Integer> delayMap;
    private int[][] frameMap2;
    private Vector<AnimationInfo> animations;
    /**
     * 保存每个形状的显示区域
     */
    private Hashtable<Integer, Rectangle> objectBounds;
    private AnimationModel animationModel;
    private double[] timeStamps;
    private int[] slideIndices; // 保存播放的幻灯片对应在文档中的页码
    private boolean looping;
    private Hashtable<Integer, int[][]> animEntries;
    public int selectedIndex = -1;
    public int selectedIndex2 = -1;
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    private int previousIndex = -1;
    public int selectedIndex3 = -1;
    private boolean autoPlay = true;
    private int depth = 0;
    /**
     * 透明度
     */
    private float alpha = 1.0F;
    private AppCompatActivity activity;

    public interface PlayListener {
        void onToggle(boolean flag);

        void onRefresh();

        void onReady();

        void onSlideChanged(int index);

        void onFrameChanged(int index, boolean flag);

        void onBitmapReady(Bitmap bitmap, boolean flag);

        void onCancel();

        void onEnd(boolean flag);

        void onStart(boolean flag);
    }

    private void paintShape(FontConstants g2d, int i, int backColor) {
        AffineTransform tf = g2d.getTransform();
        if (shapeData[i] == null) {
            mShapes[i].paint(g2d, scaleX2, scaleY2, viewTransform, false, false, -1, 0);
        } else {
            // 保存原剪裁区域，绘制结束后恢复
            Object c = AttrFilter.saveClip(g2d);
            if (border != null) {
                AttrFilter.setClip(g2d, border);
            }
            if (backColor != 721) {
                Color C = new Color(backColor, true);
                // When cleared is set, fill and line both take the colour. Otherwise only the
                // channels flagged 1 in attributes 1 and 3 take it.
                if (cleared) {
                    fillColor = C;
                    strokeColor = C;
                } else {
                    if (shapeAttributes[i][1] == 1) {
                        fillColor = C;
                    }
                    if (shapeAttributes[i][3] == 1) {
                        strokeColor = C;
                    }
                }
            }
            // fillColor and strokeColor are fields and are not reset in this method. A colour set
            // for an earlier shape is still applied when backColor is 721.
            if (fillColor != null) {
                mShapes[i].setTempFillColor(fillColor);
            }
            if (strokeColor != null) {
                mShapes[i].setTempLineColor(strokeColor);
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
                AnimaticTransformer RenderingProcessor = mShapes[i].getObjPaintProxy();
                boolean flag = false;
                boolean renderProcessor = false;
                if (indexMap != null && objectBounds != null) {
                    int objectId = mShapes[i].getObjectID();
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
                if (strokeColor != null || fillColor != null || renderProcessor) {
                    flag = true;
                    mShapes[i].setObjPaintProxy(null);
                }
                mShapes[i].paint(g2d, scaleX2, scaleY2, viewTransform, false, false, shapeAttributes[i][15], 0);
                if (flag) {
                    mShapes[i].setObjPaintProxy(RenderingProcessor);
                }

                // The location is reset so a later shape painted without animation data does not
                // inherit this shape's offset.
                viewTransform.setLocation(0, 0);
            }
            // The rotate, scale and translate above act on g2d directly, so its transform and clip
            // must be restored before the next shape.
            g2d.setTransform(tf);
            AttrFilter.restoreClip(g2d, c);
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
                resetPlayback();
            }

            // Without the application instance, playback is released and every later cleanup step
            // is skipped.
            MainApp mainApp = MainApp.getInstance();
            if (mainApp == null) {
                release();
                return;
            }
            mainApp.getIsfKit().finishPen(true);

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

        clearUndoEdits();
        if (!state) {
            markSheetDirty(false);
        }
        stopMedia();
        if (currentSlide != null) {
            currentSlide.slim();
        }
        slideShowActive = false;

        PGRenderUtils.setBusy(false);

        if (listener != null && mShapes != null && activeIndexes != null) {
            int shapes = mShapes.length;

            for (int i = 0; i < shapes; i++) {

                // Each restored shape has its flag set to 0, so a second stop does not restore it
                // again.
                if (activeIndexes[i] == 1) {
                    PgModelUtil.restoreShape(mShapes[i], listener);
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
            if (listener2 != null) {
                listener2.onCancel();
            }
            listener2 = null;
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
        if (currentSlide != null && currentSlide.isTransitionAuto() || (currentSlide == null && allowClick)) {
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
            if (bufferLayers < 1) { // 一页没有动画，直接返回
                return;
            }
            index = 0;
            this.frameIndex = 0;
        }

        this.frameMap2 = this.animationModel.buildStepFrames(index);

        // When no frames are built, the tables stay null or empty, but currentFrame is still reset
        // to 0.
        if (frameMap2 != null) {
            animEntries = this.animationModel.getFrameTable();
            stepFlags = animationModel.getSortedKeys();
            this.animations = this.animationModel.getFrameInfos();
            int[] result = computeFrameRange();

            animCounter = result[0];
            defaultEnd = result[1];

            rebuildHiddenState();
        }

        currentFrame = 0;
    }

    /**
     * 创建播放用的离屏缓冲图像及其画布
     */
    private void ensureBuffers() {
        // Only the first call allocates. All three buffers share one size and are created
        // together, and later calls keep that size until bitmapBuffer is cleared.
        if (this.bitmapBuffer == null) {
            this.bitmapBuffer = new RasterImage((int) getScaledWidth(), (int) getScaledHeight(), 2);
            this.drawCanvas = createGraphics(drawCanvas, this.renderer2.getContext(), this.bitmapBuffer.getCanvas());

            this.currentImage = new RasterImage((int) getScaledWidth(), (int) getScaledHeight(), 2);
            this.canvasHolder = createGraphics(this.canvasHolder, this.renderer2.getContext(), this.currentImage.getCanvas());
            // The untouched transform of the display canvas is kept so later drawing can return to
            // it.
            this.baseTransform = this.canvasHolder.getTransform();

            this.bitmap2 = new RasterImage((int) getScaledWidth(), (int) getScaledHeight(), 2);
            this.graphics = createGraphics(this.graphics, this.renderer2.getContext(), this.bitmap2.getCanvas());

            if (bitmapHolder != null) {
                bitmapHolder.setOriBitmap(this.currentImage.getBitmap());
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
            Hashtable<Integer, HtmlWriter[]> actionList) {
        frameCache = actionList;
    }

    /**
     * 得到Shape对应的显示区域
     * 根据有无动画路径来确定取哪种ShowBounds
     * @param shape 形状
     * @return 该shape的显示区域
     */
    private Rectangle getShapeBounds(ShapeObject shape) {
        HtmlWriter shape2;
        // Shapes with a valid animation path use show-bounds variant 4 and are marked as having
        // changed show bounds.
        if (AttrUtil.isValidPath(shape.getAnimationPathPointer())) {
            shape.setShowBoundsChanged(true);
            shape2 = ShapeHelper.transformShape(shape.getShowBounds(4), this.scaleX2, scaleY2, this.viewTransform);
            shape.setShowBoundsChanged(true);
        } else {
            shape2 = ShapeHelper.transformShape(shape.getShowBounds(), this.scaleX2,
                    this.scaleY2, this.viewTransform);
        }

        Rectangle shapeBounds = shape2.getBounds();
        return shapeBounds;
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
        mShape = mShapes[indexMap.get(shapeId)];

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
                        lastWordIndex = attrs.getRealMaxFrame(true);
                    }
                } else {
                    int index = attrs.getMaxFrame();
                    if (counter[1] < index) {
                        if (autoAdvance) {
                            int maxFrame = attrs.getRealMaxFrame(false);
                            if (lastWordIndex == 0 || lastWordIndex < maxFrame) {
                                lastWordIndex = maxFrame;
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

}
