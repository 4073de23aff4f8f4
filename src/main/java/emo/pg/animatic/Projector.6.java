package emo.pg.animatic;

import android.graphics.Matrix;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;

import com.android.java.awt.AttrFilter;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.HtmlWriter;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.RasterImage;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.pg.ActionInfo;
import emo.doors.undo.ECompoundEdit;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.ptext.WordInfo;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.TextUndoManager;
import emo.wp.control.TextObject;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Paints animated slide text shape by shape, either as whole paragraphs or word by word. Also
 * fills footer, date and slide-number text into main-master shapes.
 */
public class Projector implements PlaybackHost, AnimaticTransformer {

    /**
     * Three floats per paragraph: [anm*3] is the color, [anm*3+1] the scale with -1 for none, and
     * [anm*3+2] the display-mode bits.
     */
    private float[][] alphaMap;
    private BasicSlide currentSlide;
    public boolean active;
    private boolean editMode;
    public int zIndex;
    private boolean animated2;

    /**
     * Per shape: slot 2 equal to 1 enables rotation, slots 6 and 7 hold an extra offset, and slots
     * 8 and 9 hold the packed anchor and scale.
     */
    private int[][] shapeAttributes;
    private int[] frameTimes;
    /**
     * Four values per shape. Slot offset*4+1 is the rotation angle, and offset*4+2 and offset*4+3
     * are its pivot.
     */
    private double[] timeStamps;
    /**
     * One entry per group animation, holding {first word, last word} of the words in progress, or
     * null.
     */
    private int[][] activeRanges;
    private int[][] shapeData;

    private Color defaultE;
    private double scaleX2 = 1.0;
    private double scaleY2 = 1.0;
    private String[] headerFooterValues = new String[4];
    private Vector<TextObject> textObjects;
    private Vector<Document2> documents;
    private Vector<ECompoundEdit> undoEdits;

    // 每项为 {起始词, 结束词, 动画序号}
    private Vector<int[]> wordRanges;
    private SlideShowView animController;
    private transient boolean playing;
    private boolean paused;
    private boolean animationPaused;
    private HtmlWriter backBuffer2;
    private boolean animationsEnabled;
    private Vector<AnimationInfo> animations;
    private boolean fullScreen;
    private int endIndex;
    private int count2;
    private int frameCount;
    private Rectangle clipBounds;
    private RemarksLayout animView;
    private int currentFrame;
    private Presentation presentation;

    public Color accentColor;

    public int displayMode;
    public float scale;
    public String title;

    private int transitionType;

    private Color background;
    private ShapeObject[] shapes;

    private AffineTransform baseTransform;
    private RasterImage bitmapBuffer;
    private ActionInfo actionInfo;
    public Matrix transformMatrix;
    public double scaleY;
    public HtmlWriter border;
    public HtmlWriter animator3;
    public boolean animator2;
    public boolean started;
    boolean muted = false;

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
            if (accentColor == null) {
                accentColor = new Color(material, true);
            }
        } else if (accentColor == null && alphaMap[offset] != null && alphaMap[offset][anm * 3] != 0) {
            accentColor = new Color((int) alphaMap[offset][anm * 3], true);
        }

        // A scale of -1 and a displayMode of 0 mean unset, and alphaMap fills them only in that
        // case.
        if (scale == -1 && alphaMap[offset] != null && alphaMap[offset][anm * 3 + 1] != -1) {
            scale = alphaMap[offset][anm * 3 + 1];
        }

        if (displayMode == 0 && alphaMap[offset] != null && alphaMap[offset][anm * 3 + 2] != 0) {
            displayMode = (int) alphaMap[offset][anm * 3 + 2];
        }

        if (ani == null) {
            Object originaler = AttrFilter.saveState(gc);
            if (animator3 != null) {
                gc.clip(animator3);
            }
            ESimpleAttributeSet textUser = TextAnimUtilities.getAnimationAttr(shapes[offset], accentColor,
                    (displayMode & 0x01) != 0 ? 1 : 0, (displayMode & 0x02) != 0 ? 1 : 0,
                    (displayMode & 0x04) != 0 ? 1 : 0,
                    title, scale);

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
                defaultE = accentColor;
            }

            // Clear the overrides so the next call starts unset. The last accent color is kept in
            // defaultE only when a controller exists.
            accentColor = null;
            scale = -1;
            displayMode = 0;
            gc.setTransform(direct);
            AttrFilter.restoreState(gc, originaler);
            return;
        }

        /*获取动画的词列表*/
        WordInfo[] wordInfos = ani.getWordInfos();

        int aStyle = ani.getTextStyle();
        if (aStyle == 0) {
            if (shapeData[offset][paraBase + 3] != 3 || !playing) {
                if (shapeData[offset][paraBase + 7] != 1) {
                    Object originaler = AttrFilter.saveState(gc);
                    if (animator3 != null) {
                        gc.clip(animator3);
                    }
                    if (gc.getClip() == null) {
                        AttrFilter.setClip(gc, clipBounds);
                    }
                    ESimpleAttributeSet textUser = TextAnimUtilities.getAnimationAttr(shapes[offset], accentColor,
                            (displayMode & 0x01) != 0 ? 1 : 0, (displayMode & 0x02) != 0 ? 1 : 0,
                            (displayMode & 0x04) != 0 ? 1 : 0,
                            title, scale);

                    boolean containTurn = timeStamps[offset * 4 + 1] != 0 && shapeAttributes[offset][2] == 1;
                    if (containTurn) {
                        gc.rotate(timeStamps[offset * 4 + 1], timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                    }
                    if (scale != -1) {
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

                    AttrFilter.restoreState(gc, originaler);
                }
            }
        } else if (aStyle > 0) {
            // 逐词动画：按各词的延迟帧绘制正在播放的词
            boolean noRange;
            if (activeRanges != null) {
                int dotCount = activeRanges.length;
                noRange = true;
                for (int ayoutN = 0; ayoutN < dotCount; ayoutN++) {
                    if (activeRanges[ayoutN] != null) {
                        AnimationInfo material2 = animations.get(enAniEntries[ayoutN + 2]);
                        wordInfos = material2.getWordInfos();
                        int wordCount = wordInfos != null ? wordInfos.length : 0;
                        float textDelayFrame = material2.getTextDelayFrame();
                        int startFrame = material2.getStartFrame();
                        int timePieriod = material2.getTextOnceTotalFrame();
                        boolean wordsSwitched = false;
                        for (int i = activeRanges[ayoutN][0]; i <= activeRanges[ayoutN][1]; i++) {
                            Composite composite = gc.getComposite();
                            AffineTransform transform = gc.getTransform();
                            Object forTextCompositee = AttrFilter.saveState(gc);
                            // Each word starts from cleared overrides, so values left by the
                            // previous word cannot carry over to this one.
                            zIndex = 0;
                            border = null;
                            animator3 = null;
                            accentColor = null;
                            scale = -1;
                            displayMode = 0;
                            title = null;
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
                                if (playing && (enAniEntries[0] & 0x00000004) == 0) {
                                    accentColor = null;
                                    gc.setTransform(direct);
                                    return;
                                }
                                if (paused) {
                                    applyDefaults();
                                }
                                if (animator3 != null) {
                                    AffineTransform affineTransform = new AffineTransform();
                                    affineTransform.translate(wordInfos[i].getX2() * scaleX2,
                                            wordInfos[i].getY2() * scaleY2);
                                    gc.clip(affineTransform.createTransformedShape(animator3));
                                }
                                if (accentColor == null && material != 721) {
                                    accentColor = new Color(material, true);
                                }
                                // The first time an animation is drawn, a context is built for it
                                // from baseTransform, the backBuffer2 clip, the shape offset and
                                // its rotation. That context is cached together with its transform
                                // and attributes, and the finished word ranges below are painted
                                // with it.
                                if (material2.getTempGraphics() == null) {
                                    AffineTransform forTextAt = gc.getTransform();
                                    Object innerState = AttrFilter.saveState(gc);
                                    gc.setTransform(baseTransform);
                                    AttrFilter.setClip(gc, backBuffer2);
                                    gc = prepareGraphics(gc, enAniEntries, offset, ayoutN);
                                    if (!(shapeAttributes[offset][6] == 0
                                            && shapeAttributes[offset][7] == 0)) {
                                        gc.translate(shapeAttributes[offset][6],
                                                shapeAttributes[offset][7]);
                                    }
                                    if (gc.getClip() == null) {
                                        AttrFilter.setClip(gc, clipBounds);
                                    }
                                    if (timeStamps[offset * 4 + 1] != 0 && shapeAttributes[offset][2] == 1) {
                                        gc.rotate(timeStamps[offset * 4 + 1],
                                                timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                                    }
                                    material2.setTempGraphics(gc);
                                    material2.setTempAffineTransform(gc.getTransform());
                                    gc.setTransform(forTextAt);
                                    AttrFilter.restoreState(gc, innerState);
                                    Color lastBaseE = accentColor;
                                    // When block slot 3 is below 2, the color comes from block
                                    // slot 5. The assignment also replaces material for the rest
                                    // of this call, including the cached attribute sets built
                                    // later.
                                    if (shapeData[offset][currentCharAnim + 20 + 3] < 2) {
                                        lastBaseE = new Color(material = shapeData[offset][currentCharAnim + 20 + 5], true);
                                    } else if (accentColor == null && material != 721) {
                                        lastBaseE = new Color(material, true);
                                    }
                                    material2.setTempAttributeSet(TextAnimUtilities.getAnimationAttr(shapes[offset],
                                            lastBaseE, (displayMode & 0x01) != 0 ? 1 : 0,
                                            (displayMode & 0x02) != 0 ? 1 : 0,
                                            (displayMode & 0x04) != 0 ? 1 : 0, title, scale));
                                }
                                if (gc.getClip() == null) {
                                    AttrFilter.setClip(gc, clipBounds);
                                }
                                ESimpleAttributeSet textUser = TextAnimUtilities.getAnimationAttr(shapes[offset], accentColor,
                                        (displayMode & 0x01) != 0 ? 1 : 0, (displayMode & 0x02) != 0 ? 1 : 0,
                                        (displayMode & 0x04) != 0 ? 1 : 0, title, scale);

                                boolean containTurn = timeStamps[offset * 4 + 1] != 0 && shapeAttributes[offset][2] == 1;
                                if (containTurn) {
                                    gc.rotate(timeStamps[offset * 4 + 1],
                                            timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                                }

                                if (scale != -1) {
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
                                AttrFilter.restoreState(gc, forTextCompositee);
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
                accentColor = null;
                gc.setTransform(direct);
                return;
            }
            // 已播放完的词区间，用缓存的图形状态绘制
            for (int ayoutN = 0,
                 showDates = wordRanges.size(); ayoutN < showDates; ayoutN++) {
                int[] entries = wordRanges.get(ayoutN);
                if (entries[1] >= entries[0]) {
                    AnimationInfo animationInf = animations.get(enAniEntries[entries[2] + 2]);
                    if (animationInf.getTempGraphics() == null) {
                        Color color = this.accentColor;
                        AffineTransform transform = gc.getTransform();
                        Object forTextCompositee = AttrFilter.saveState(gc);
                        gc.setTransform(baseTransform);
                        AttrFilter.setClip(gc, backBuffer2);
                        gc = prepareGraphics(gc, enAniEntries, offset, ayoutN);
                        if (!(shapeAttributes[offset][6] == 0
                                && shapeAttributes[offset][7] == 0)) {
                            gc.translate(shapeAttributes[offset][6],
                                    shapeAttributes[offset][7]);
                        }
                        if (gc.getClip() == null) {
                            AttrFilter.setClip(gc, clipBounds);
                        }
                        if (timeStamps[offset * 4 + 1] != 0
                                && shapeAttributes[offset][2] == 1) {
                            gc.rotate(timeStamps[offset * 4 + 1],
                                    timeStamps[offset * 4 + 2], timeStamps[offset * 4 + 3]);
                        }
                        animationInf.setTempGraphics(gc);
                        animationInf.setTempAffineTransform(gc.getTransform());
                        gc.setTransform(transform);
                        AttrFilter.restoreState(gc, forTextCompositee);
                        if (accentColor == null && material != 721) {
                            accentColor = new Color(material, true);
                        }
                        animationInf.setTempAttributeSet(TextAnimUtilities.getAnimationAttr(shapes[offset],
                                accentColor, (displayMode & 0x01) != 0 ? 1 : 0,
                                (displayMode & 0x02) != 0 ? 1 : 0,
                                (displayMode & 0x04) != 0 ? 1 : 0, title, scale));
                        // Put the accent color back, so the fallback material color reaches only
                        // the cached attribute set.
                        accentColor = color;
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
                        transformMatrix = null;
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
        accentColor = null;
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
                undoEdits = new Vector<ECompoundEdit>();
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
                    undoEdits.add(edit2);
                }
                twoo.getView().updateDocument(doc2);
                twoo.getView().refreshView();
            }
        }
    }
}
