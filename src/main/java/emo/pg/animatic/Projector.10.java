package emo.pg.animatic;

import android.graphics.Matrix;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.b_2;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.k;
import com.android.java.awt.u;
import emo.commonkit.font.GraphicsContext;
import emo.commonpg.PGRenderUtils;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.ptext.WordInfo;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 幻灯片放映器，负责放映时逐帧绘制形状及文本动画。
 */
public class Projector implements PlaybackHost, AnimaticTransformer {

    public Color fillColor;

    /** 按绘制顺序排列的形状索引 */
    private int[] paintOrder;

    public boolean moved;

    /** 绘制合成方式已被修改，需要恢复 */
    public boolean compositeChanged;

    public Color lineColor;

    /** 形状动画结束时的位置与缩放 */
    private Hashtable<Integer, int[]> shapeEndTransforms;

    private boolean stopped;

    public String fontName;

    /** 段落动画结束时的位置与缩放 */
    private Hashtable<Integer, int[]> paragraphEndTransforms;

    public float textScale;

    /** 形状动画结束时的旋转角度与中心点 */
    private Hashtable<Integer, float[]> shapeEndRotations;

    private boolean hidden;

    public int textStyle;

    public boolean transformed;

    private boolean playing;

    /** 变换矩阵 */
    public Matrix transformMatrix;

    private int totalFrames;

    private boolean pendingEffect;

    private u savedClip;

    protected boolean repaintNeeded;

    private u backgroundClip;

    /** 是否记录动画结束状态 */
    private transient boolean recordEndState;

    private Color backColor;

    private ShapeObject[] shapes;

    /** 本帧需要刷新的区域 */
    private Rectangle dirtyRect;

    private Color textColor;

    /** 上一帧刷新的区域 */
    private Rectangle lastDirtyRect;

    private int frameOffset;

    private u defaultClip;

    private int textFrames;

    private k viewport;

    private AffineTransform baseTransform;

    private int state;

    public float rotation;

    public float scaleX;

    public float scaleY;

    private int[][] shapeOffsets;

    private int[][] shapeFlags;

    private int animationMode;

    private int[][] wordRanges;

    private Presentation presentation;

    public double translateX;

    public boolean slideShowMode;

    /** 文本绘制区间：起始词、结束词、动画序号 */
    private Vector<int[]> textRanges;

    public double translateY;

    public boolean repaintAll;

    private boolean prepared;

    private float[] effectParams;

    private SlideShowView animController;

    public float pivotX;

    private boolean animationRunning;

    private boolean paused;

    private PlayView playView;

    public float pivotY;

    private int frameStep;

    public double progress;

    public boolean applyingEffect;

    public boolean fullScreen;

    private int startIndex;

    private int endIndex;

    private int frameCount;

    /** 需要随形状一起重绘的形状索引区间 */
    private Hashtable<Integer, int[]> overlapRanges;

    protected boolean skipEntrance;

    private boolean singleStep;

    private int currentFrame;

    private com.android.java.awt.image.e backgroundImage;

    private Vector<Integer> textAnimatedShapes;

    public u viewClip;

    private Hashtable<Integer, Integer> shapeIndexMap;

    /** 段落的字体状态：颜色、字号、字形 */
    private float[][] fontStates;

    private Vector<AnimationInfo> animations;

    private Hashtable<Integer, Rectangle> shapeBounds;

    private Hashtable<Integer, Rectangle> paragraphBounds;

    private boolean stopping;

    private String[] actionNames;

    private double[] frameTimes;

    private int[] stepFlags;

    private boolean clearClip;

    private Rectangle slideBounds;

    /** 形状的动画配置：[0]、[1] 为形状效果，其后为各段落效果 */
    private Hashtable<Integer, int[][]> shapeAnimations;

    public int actionType = -1;

    public int actionIndex = -1;

    private double zoomX = 1.0;

    private double zoomY = 1.0;

    boolean wordPainted = false;

    public int selectedIndex = -1;

    private int endFrameRetries = 0;

    /**
     * 绘制放映幻灯片的当前动画帧
     */
    protected void paintFrame(GraphicsContext g2, boolean dirty) {
        try {
            // While paused, stopping or hidden, nothing is drawn, the frame does not advance, and
            // the view clip is left unchanged.
            if (paused || stopping || hidden) {
                return;
            }
            prepareFrame();
            int frame = this.currentFrame;
            int frames = this.frameCount;
            // lastFrame is computed from frameCount before the slideshow sentinel is replaced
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
            boolean slideShow = this.slideShowMode;
            // In slideshow mode, a frameCount of 1073741823 is replaced by textFrames when
            // text-animated shapes exist, and by totalFrames otherwise.
            if (slideShow && frames == 1073741823 && textAnimatedShapes != null) {
                this.frameCount = textFrames;
            } else if (slideShow && frames == 1073741823) {
                this.frameCount = totalFrames;
            }
            if (lastFrame) {
                this.currentFrame = this.frameCount - 1;
            }
            // This captures the transform once per frame. Every shape starts from it, so one
            // shape's effect transform never carries over to the next.
            baseTransform = g2.getTransform();
            if (this.shapeAnimations != null) {
                int[] order = paintOrder;
                if (order != null) {
                    int length = order.length;
                    dirtyRect = null;
                    PGRenderUtils.animationPainting = true;
                    wordPainted = false;
                    GraphicsContext g = g2;
                    for (int position = 0; position < length; position++) {
                        int shapeIndex = paintOrder[position];
                        // applyEffect may replace g, so a null returned by an earlier shape's
                        // effect ends the whole frame here and stops the animation.
                        if (g == null) {
                            stopAnimation();
                            break;
                        }
                        g.setTransform(baseTransform);
                        // The background image is drawn once per frame, under slideBounds, before
                        // the first shape. Later shapes draw over it.
                        if (position == 0) {
                            b_2.c(g);
                            b_2.d(g, slideBounds);
                            g.drawImage(this.backgroundImage, 0, 0, null);
                            b_2.a(g, defaultClip);
                        }
                        // These run before every shape, so the effect fields read below start from
                        // their reset values rather than those left by the previous shape.
                        resetShapeEffect();
                        resetTextEffect();
                        int[][] effects = this.shapeAnimations.get(shapeIndex);
                        if (effects != null) {
                            AffineTransform shapeTransform = baseTransform;
                            u shapeClip = defaultClip;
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
                                g = applyEffect(g, effects[0], this.currentFrame, shapeIndex, 0, -1);
                                shapeTransform = g.getTransform();
                                shapeClip = g.getClip();
                                if (playing) {
                                    if (recordEndState) {
                                        int flags = effects[0][0];
                                        if ((flags & 4) != 0) {
                                            updateShapeEffect();
                                            int keep = flags & 8;
                                            if (keep != 0 && shapeEndTransforms.get(shapeIndex) == null) {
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
                                                    shapeEndTransforms.put(shapeIndex,
                                                            new int[]{(int) translateX, (int) translateY,
                                                            (int) (pivotX * 100.0F) * 10000 + (int) (scaleX * 100.0F),
                                                            (int) (pivotY * 100.0F) * 10000 + (int) (scaleY * 100.0F)});
                                                } else if (moved) {
                                                    moved = false;
                                                    shapeEndTransforms.put(shapeIndex,
                                                            new int[]{(int) translateX, (int) translateY});
                                                }
                                            }
                                            if (keep != 0 && shapeEndRotations.get(shapeIndex) == null
                                                    && rotation != 0.0F) {
                                                // Rotation is stored times 1000 and the pivot times
                                                // 100. For example, rotation 0.5 with pivot (0.25,
                                                // 0.75) is stored as {500, 25, 75}.
                                                shapeEndRotations.put(shapeIndex,
                                                        new float[]{rotation * 1000.0F, pivotX * 100.0F, pivotY * 100.0F});
                                            }
                                        }
                                    } else {
                                        updateShapeEffect();
                                    }
                                } else if ((effects[0][0] & 1) != 0) {
                                    pendingEffect = true;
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
                                    g = applyEffect(g, effects[1], this.currentFrame, shapeIndex, 1, -1);
                                    effectTransform = g.getTransform();
                                    if (playing) {
                                        if (pendingEffect) {
                                            applyPendingEffect();
                                        }
                                        AnimationInfo info = animations.get(effects[1][2]);
                                        // For an entrance whose effect type is 4 and effect index
                                        // 0, with no skip requested: outside the slideshow and
                                        // without a controller, the frame index jumps to the end.
                                        // With a controller, media is started only on a dirty
                                        // repaint.
                                        if (animationMode == 0 && info.getEffectType() == 4
                                                && info.getEffectIndex() == 0 && !skipEntrance) {
                                            if (!this.slideShowMode && animController == null) {
                                                this.currentFrame = this.frameCount;
                                            }
                                            if (animController != null && dirty) {
                                                playShapeMedia(shapeIndex, true, position, true);
                                            }
                                        }
                                        if (recordEndState) {
                                            int flags = effects[1][0];
                                            if ((flags & 4) != 0) {
                                                int[][] shapeFlags = this.shapeFlags;
                                                // Column 13 decides the paint flag: below 2 it takes
                                                // column 14, otherwise the fixed value 721.
                                                // Paragraph text flags use columns 23 and 24 at the
                                                // same per-paragraph offset.
                                                paintShape(g, shapeIndex, shapeFlags[shapeIndex][13] < 2
                                                        ? shapeFlags[shapeIndex][14] : 721);
                                                int keep = flags & 8;
                                                if (keep != 0 && shapeEndTransforms.get(shapeIndex) == null) {
                                                    if (scaleX != 1.0F && scaleY != 1.0F) {
                                                        shapeEndTransforms.put(shapeIndex,
                                                                new int[]{(int) translateX, (int) translateY,
                                                                (int) (pivotX * 100.0F) * 10000 + (int) (scaleX * 100.0F),
                                                                (int) (pivotY * 100.0F) * 10000 + (int) (scaleY * 100.0F)});
                                                    } else if (moved) {
                                                        moved = false;
                                                        shapeEndTransforms.put(shapeIndex,
                                                                new int[]{(int) translateX, (int) translateY});
                                                    }
                                                }
                                                if (keep != 0 && shapeEndRotations.get(shapeIndex) == null
                                                        && rotation != 0.0F) {
                                                    shapeEndRotations.put(shapeIndex,
                                                            new float[]{rotation * 1000.0F, pivotX * 100.0F, pivotY * 100.0F});
                                                }
                                            }
                                        } else {
                                            int[][] shapeFlags = this.shapeFlags;
                                            paintShape(g, shapeIndex, shapeFlags[shapeIndex][13] < 2
                                                    ? shapeFlags[shapeIndex][14] : 721);
                                        }
                                        // The composite is reset to com.android.java.awt.a.f with
                                        // white only once no effect is pending. While one is
                                        // pending, the changed composite stays in force for the
                                        // text drawn after the shape.
                                        if (!pendingEffect && compositeChanged) {
                                            compositeChanged = false;
                                            g.setComposite(com.android.java.awt.a.f);
                                            g.setColor(Color.white);
                                        }
                                        shapePainted = true;
                                    } else if ((effects[1][0] & 1) == 0) {
                                        shapePainted = false;
                                    } else {
                                        int[][] shapeFlags = this.shapeFlags;
                                        int shapeFlag = shapeFlags[shapeIndex][13] < 2 ? shapeFlags[shapeIndex][14] : 721;
                                        paintShape(g, shapeIndex, shapeFlag);
                                        shapePainted = true;
                                    }
                                }
                            } else if (!pendingEffect) {
                                shapePainted = false;
                            } else {
                                int[][] shapeFlags = this.shapeFlags;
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
                                Object savedState = b_2.c(g);
                                g.setTransform(shapeTransform);
                                b_2.d(g, shapeClip);
                                if (effects[part] != null) {
                                    if ((effects[part][0] & 2) != 0) {
                                        int[] effect = effects[part];
                                        AnimationInfo info = animations.get(effect[2]);
                                        if (info.getTextStyle() > 0) {
                                            int[][] shapeFlags = this.shapeFlags;
                                            int paragraph = part - 2;
                                            int base = paragraph * 10;
                                            int textFlag;
                                            if (shapeFlags[shapeIndex][base + 23] < 2) {
                                                textFlag = shapeFlags[shapeIndex][base + 24];
                                            } else {
                                                textFlag = 721;
                                            }
                                            if (!isWordEffectActive(effects[part], this.currentFrame)) {
                                                if ((effect[0] & 1) != 0) {
                                                    if (pendingEffect) {
                                                        applyPendingEffect();
                                                    } else {
                                                        // With no pending effect, the text overrides are
                                                        // cleared to their "unset" values. textScale -1.0 is
                                                        // the value later tested to decide whether shape
                                                        // bounds are used for repainting.
                                                        textScale = -1.0F;
                                                        textStyle = 0;
                                                        fontName = null;
                                                    }
                                                    if (g.getClip() == null) {
                                                        b_2.d(g, slideBounds);
                                                    }
                                                    paintParagraph(g, shapeIndex, paragraph, null, null, textFlag);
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
                                                            && this.fontStates[shapeIndex] != null) {
                                                        if (textInfo.getLastFontColor() != null) {
                                                            // fontStates uses three floats per paragraph: RGB,
                                                            // size and style. The final font state is saved only
                                                            // for effect type 1, and only when the shape has a
                                                            // state row.
                                                            this.fontStates[shapeIndex][paragraph * 3] =
                                                                    textInfo.getLastFontColor().getRGB();
                                                        }
                                                        float[] states = this.fontStates[shapeIndex];
                                                        int offset = paragraph * 3;
                                                        states[offset + 1] = textInfo.getLastFontSize();
                                                        this.fontStates[shapeIndex][offset + 2] = textInfo.getLastFontStyle();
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
                                            paintParagraph(g, shapeIndex, paragraph, textInfo, effect, textFlag);
                                        } else {
                                            int frameIndex = this.currentFrame;
                                            int paragraph = part - 2;
                                            g = applyEffect(g, effect, frameIndex, shapeIndex, 2, paragraph);
                                            if (recordEndState && info != null && info.getEffectType() == 1
                                                    && this.fontStates[shapeIndex] != null) {
                                                if (info.getLastFontColor() != null) {
                                                    this.fontStates[shapeIndex][paragraph * 3] = info.getLastFontColor().getRGB();
                                                }
                                                float[] states = this.fontStates[shapeIndex];
                                                int offset = paragraph * 3;
                                                states[offset + 1] = info.getLastFontSize();
                                                this.fontStates[shapeIndex][offset + 2] = info.getLastFontStyle();
                                            }
                                            int[][] shapeFlags = this.shapeFlags;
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
                                                Rectangle paraBounds = paragraphBounds.get((shapeIndex + 1 << 16) + paragraph);
                                                if (paraBounds != null) {
                                                    Rectangle area = new Rectangle(paraBounds.x + shapeOffsets[shapeIndex][6],
                                                            paraBounds.y + shapeOffsets[shapeIndex][7],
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
                                                    Rectangle paraBounds = paragraphBounds.get((shapeIndex + 1 << 16) + paragraph);
                                                    if (paraBounds != null) {
                                                        Rectangle area = new Rectangle(paraBounds.x + shapeOffsets[shapeIndex][6],
                                                                paraBounds.y + shapeOffsets[shapeIndex][7],
                                                                paraBounds.width, paraBounds.height);
                                                        float angle = rotation;
                                                        Rectangle unrotated;
                                                        // Rotating back by -angle and then forward by the
                                                        // same angle leaves textTransform as it was. In
                                                        // between, it yields the bounds without rotation,
                                                        // and both boxes are joined.
                                                        if (angle != 0.0F) {
                                                            textTransform.rotate(-angle, pivotX, pivotY);
                                                            unrotated = textTransform.createTransformedShape(area)
                                                                    .getBounds();
                                                            textTransform.rotate(rotation, pivotX, pivotY);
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
                                                        if (textScale != -1.0F) {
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
                                            if (playing) {
                                                if (g.getClip() == null) {
                                                    b_2.d(g, slideBounds);
                                                }
                                                if (pendingEffect) {
                                                    applyPendingEffect();
                                                }
                                                if (recordEndState) {
                                                    int hasEnd = effects[part][0] & 4;
                                                    if (hasEnd != 0) {
                                                        paintParagraph(g, shapeIndex, paragraph, info, effect, textFlag);
                                                    }
                                                    if (hasEnd != 0) {
                                                        Hashtable<Integer, int[]> table = paragraphEndTransforms;
                                                        // This key uses a different scheme from the
                                                        // paragraphBounds lookup: shapeIndex * 1000 +
                                                        // paragraph. For example, shape 2, paragraph 3 gives
                                                        // 2003. Keys stay distinct only while a shape has
                                                        // fewer than 1000 paragraphs.
                                                        int key = shapeIndex * 1000 + paragraph;
                                                        if (table.get(key) == null) {
                                                            if (scaleX != 1.0F && scaleY != 1.0F) {
                                                                paragraphEndTransforms.put(key,
                                                                        new int[]{(int) translateX, (int) translateY,
                                                                        (int) (pivotX * 100.0F) * 10000 + (int) (scaleX * 100.0F),
                                                                        (int) (pivotY * 100.0F) * 10000 + (int) (scaleY * 100.0F)});
                                                            } else if (moved) {
                                                                moved = false;
                                                                paragraphEndTransforms.put(key,
                                                                        new int[]{(int) translateX, (int) translateY});
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    paintParagraph(g, shapeIndex, paragraph, info, effect, textFlag);
                                                }
                                            } else if ((effects[part][0] & 1) != 0) {
                                                if (pendingEffect) {
                                                    applyPendingEffect();
                                                }
                                                paintParagraph(g, shapeIndex, paragraph, info, effect, textFlag);
                                            }
                                            textBounds = bounds;
                                        }
                                    }
                                } else if (shapePainted) {
                                    int[] flagRow = this.shapeFlags[shapeIndex];
                                    int paragraph = part - 2;
                                    int base = paragraph * 10;
                                    int paraFlag = flagRow[base + 20];
                                    // A paragraph without its own effect is redrawn with the shape
                                    // only for a flag of -1 or 61440, when bit 0x1 is set and 0x20
                                    // clear, or when both 0x8 and 0x20 are set.
                                    if (paraFlag == -1 || paraFlag == 61440 || (paraFlag & 0x21) == 1
                                            || (paraFlag & 0x28) == 40) {
                                        if (g.getClip() == null) {
                                            b_2.d(g, slideBounds);
                                        }
                                        if (pendingEffect) {
                                            applyPendingEffect();
                                        }
                                        Rectangle paraBounds = paragraphBounds.get((shapeIndex + 1 << 16) + paragraph);
                                        Rectangle bounds = shapeTransform.createTransformedShape(new Rectangle(paraBounds.x
                                                + shapeOffsets[shapeIndex][6], paraBounds.y + shapeOffsets[shapeIndex][7],
                                                paraBounds.width, paraBounds.height)).getBounds();
                                        if (textBounds != null) {
                                            textBounds.add(bounds);
                                            bounds = textBounds;
                                        }
                                        int[][] shapeFlags = this.shapeFlags;
                                        int textFlag;
                                        if (shapeFlags[shapeIndex][base + 23] < 2) {
                                            textFlag = shapeFlags[shapeIndex][base + 24];
                                        } else {
                                            textFlag = 721;
                                        }
                                        paintParagraph(g, shapeIndex, paragraph, null, null, textFlag);
                                        // The text colour is written back into fontStates only
                                        // while end states are recorded and a controller is
                                        // attached.
                                        if (recordEndState && animController != null) {
                                            Color color = textColor;
                                            if (color != null) {
                                                float[][] states = this.fontStates;
                                                if (states[shapeIndex] != null) {
                                                    states[shapeIndex][paragraph * 3] = color.getRGB();
                                                }
                                            }
                                        }
                                        textBounds = bounds;
                                    }
                                }
                                if (!pendingEffect && compositeChanged) {
                                    compositeChanged = false;
                                    g.setComposite(com.android.java.awt.a.f);
                                    g.setColor(Color.white);
                                }
                                b_2.a(g, savedState);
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
                                if (shapePainted && textScale == -1.0F) {
                                    Rectangle shapeRect = shapeBounds.get(shapeIndex);
                                    repaint = new Rectangle(shapeRect.x + shapeOffsets[shapeIndex][6],
                                            shapeRect.y + shapeOffsets[shapeIndex][7], shapeRect.width, shapeRect.height);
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
                                                effectTransform.rotate(-angle, pivotX, pivotY);
                                                unrotated = effectTransform.createTransformedShape(repaint).getBounds();
                                                effectTransform.rotate(rotation, pivotX, pivotY);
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
                                        repaint.add(shapeBounds.get(Integer.valueOf(shapeIndex)));
                                    }
                                }
                                if (repaint != null) {
                                    // This pads the box by one pixel on every side. For example,
                                    // (10,20,30,40) becomes (9,19,32,42).
                                    repaint.setBounds(repaint.x - 1, repaint.y - 1, repaint.width + 2,
                                            repaint.height + 2);
                                    useSlideClip = false;
                                } else {
                                    Rectangle shapeRect = shapeBounds.get(shapeIndex);
                                    repaint = new Rectangle(shapeRect.x + shapeOffsets[shapeIndex][6] - 1,
                                            shapeRect.y + shapeOffsets[shapeIndex][7] - 1, shapeRect.width + 2,
                                            shapeRect.height + 2);
                                    useSlideClip = lastFrame && wordPainted;
                                }
                                // 扩大刷新区域，覆盖动画可能越出的部分
                                if (transformMatrix != null) {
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
                            if (compositeChanged) {
                                compositeChanged = false;
                                g.setComposite(com.android.java.awt.a.f);
                                g.setColor(Color.white);
                            }
                            b_2.c(g);
                            // overlap holds an inclusive range of shape indices that are redrawn
                            // inside this shape's dirty area. This shape's repaint box is merged
                            // into dirtyRect first, so the clip includes it.
                            int[] overlap = overlapRanges.get(shapeIndex);
                            if (overlap != null) {
                                g.setTransform(baseTransform);
                                resetShapeEffect();
                                if (!wordsOnly) {
                                    Rectangle current = dirtyRect;
                                    if (current == null) {
                                        dirtyRect = repaint;
                                    } else {
                                        current.add(repaint);
                                    }
                                }
                                b_2.d(g, useSlideClip ? slideBounds : dirtyRect);
                                for (int other = overlap[0]; other <= overlap[1]; other++) {
                                    int[][] shapeFlags = this.shapeFlags;
                                    // A shape with no flag row is painted as is. Otherwise it is
                                    // drawn only when its flag passes the filter and it has
                                    // neither of the two shape effects, since animated shapes are
                                    // drawn in their own pass.
                                    if (shapeFlags[other] == null) {
                                        shapes[other].paint(g, zoomX, zoomY, viewport, false, false, -1, 0);
                                    } else if (shapeFlags[other][0] != 65280 && (shapeFlags[other][0] == 61440
                                            || (shapeFlags[other][0] & 0x21) != 0) && (shapeFlags[other][0] & 0x28) != 32) {
                                        int[][] otherEffects = this.shapeAnimations.get(other);
                                        int[][] flags = this.shapeFlags;
                                        int shapeFlag = flags[other][10];
                                        boolean noEffects = otherEffects == null;
                                        if ((noEffects || otherEffects[0] == null && otherEffects[1] == null)
                                                && (shapeFlag == -1 || shapeFlag == 61440
                                                || (shapeFlag & 0x21) == 1 || (shapeFlag & 0x28) == 40)) {
                                            lineColor = null;
                                            fillColor = null;
                                            paintShape(g, other, flags[other][13] < 2 ? flags[other][14] : 721);
                                        }
                                        int rowLength = this.shapeFlags[other].length;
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
                                            int[] row = this.shapeFlags[other];
                                            int base = paragraph * 10;
                                            int paraFlag = row[base + 20];
                                            // Only paragraphs without their own effect are redrawn
                                            // here. Animated paragraphs are painted by their own
                                            // shape's pass.
                                            if ((noEffects || otherEffects[paragraph + 2] == null) && (paraFlag == -1
                                                    || paraFlag == 61440 || (paraFlag & 0x21) == 1
                                                    || (paraFlag & 0x28) == 40)) {
                                                if (g.getClip() == null) {
                                                    b_2.d(g, slideBounds);
                                                }
                                                int[][] rows = this.shapeFlags;
                                                int textFlag;
                                                if (rows[other][base + 23] < 2) {
                                                    textFlag = rows[other][base + 24];
                                                } else {
                                                    textFlag = 721;
                                                }
                                                paintParagraph(g, other, paragraph, null, null, textFlag);
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!wordsOnly) {
                                    int[][] offsets = shapeOffsets;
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
                            b_2.a(g, defaultClip);
                        }
                    }
                    PGRenderUtils.animationPainting = false;
                    int action = actionType;
                    // A queued action runs only when the name array is longer than the index. If
                    // runAction throws, both fields stay set and the action is tried again on the
                    // next frame. If no names are loaded, the fields are cleared without running
                    // anything.
                    if (action > 1 || actionIndex != -1) {
                        try {
                            String[] names = this.actionNames;
                            if (names != null) {
                                int nameCount = names.length;
                                int index = actionIndex;
                                if (nameCount > index) {
                                    runAction(action, index != -1 ? names[index] : null, false);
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
            if (lastFrame && !this.slideShowMode) {
                stopAnimation();
            }
            Rectangle rect = dirtyRect;
            // This keeps a copy of this frame's region before the union below mutates dirtyRect.
            // The next frame joins only this region, not the accumulated one, so the area a shape
            // just left is repainted once and the clip does not keep growing.
            Rectangle previous = rect != null
                    ? new Rectangle(rect.x, rect.y, rect.width, rect.height) : null;
            if (viewport == null) {
                stopAnimation();
                return;
            }
            Rectangle last = lastDirtyRect;
            if (last != null) {
                Rectangle current = dirtyRect;
                if (current != null) {
                    current.add(last);
                }
            }
            PlayView view;
            u clip;
            // clearClip applies for one frame only. It gives the view a null clip and then resets
            // itself.
            if (clearClip) {
                clearClip = false;
                view = this.playView;
                clip = null;
            } else if (!wordPainted) {
                view = this.playView;
                clip = dirtyRect;
            } else {
                view = this.playView;
                clip = defaultClip;
            }
            view.setShpeClip(clip);
            lastDirtyRect = previous;
            if (lastFrame && this.slideShowMode) {
                this.animationRunning = false;
                stopAnimation();
                if (dirty && presentation.getPresentationView().getPlayType() == 2) {
                    endSlide(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
