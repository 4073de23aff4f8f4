/*
 * Holds the settings of one slide animation effect and turns them into per-frame drawing values.
 * Timing and effect fields sit directly on the object. Many optional settings are int or float
 * entries in the inherited others attribute set, read through AttrUtil with a default when unset.
 * A play runs initOperation, which picks the operation bitmask and the infoDetail records from the
 * SheetView tables, then initFrame, which turns seconds into frame numbers. setStartEndFrames then
 * fixes the reference point, runs init to fill the per-frame arrays and runs calculateTime to set
 * the frame bounds. getGraphics reads one frame of those arrays into a Projector, and
 * tempInfoClear drops them again.
 */
package emo.pg.model.shape;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import app.autosave.RealTimeSaver;
import app.editor.ShapeObject;
import app.ui.SheetView;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.objects.SolidObject;
import emo.pg.animatic.AnimationPathHelper;
import emo.pg.animatic.Projector;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.ptext.WordInfo;
import emo.simpletext.model.ESimpleAttributeSet;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class AnimationInfo extends AbstractDoorsObject implements AttributedObject {

    /**
     * Paired with COLOR2 as the two ends of the strip gradient in generateFilterOfHuabian; which
     * end gets which colour depends on the strip direction.
     */
    private static int COLOR1;
    private static int COLOR2 = 0x99999999;
    public static final transient int EFFECT_AFTER_PLAY = 0x0008;
    public static final transient int EFFECT_INDEX = 0x0009;
    public static final transient int EFFECT_STYLE = 0x0001;
    public static final transient int EFFECT_TYPE = 0x0000;
    public static final transient int END_TIME = 0x000C;
    public static final transient int ISBACK_AFTER_PLAY = 0x0006;
    public static final transient int PARA_OFFSET = 0x000A;
    public static final transient int REFER_POINT_TYPE = 0x000D;
    public static final transient int REFER_POINT_X = 0x000E;
    public static final transient int REFER_POINT_Y = 0x000F;
    public static final transient int REPEAT = 0x0004;
    public static final transient int REPEAT_NUM = 0x0005;
    public static final transient int SOUND_INDEX = 0x0007;
    public static final transient int SPEED = 0x0003;
    public static final transient int START_CONDITION = 0x0002;
    public static final transient int START_TIME = 0x000B;
    /**
     * Frames per second. initFrame multiplies seconds by this, so at 50 a 0.5 s effect spans 25
     * frames. It is public and mutable, so changing it rescales every later initFrame call.
     */
    public static transient int TT = 50;
    /**
     * Pixel thickness of the gradient strip bitmap; it is also the distance
     * generateFilterOfHuabian pulls the strip back from a clip edge so that the strip ends on that
     * edge.
     */
    private static int huabianThick = 40;
    private int addSpeed;
    /**
     * Extra seconds added to both the start and the end in initFrame. addPlayDelay sets it and
     * initOperation resets it to 0.
     */
    transient float addedDelayTime;
    /**
     * Opacity per frame, 0 to 1, relative to startFrame; read under operation bit 256.
     */
    private transient float[] alphas;
    /**
     * Set to 0, 1 or 2 by initOperation from the operation bits: 2 when font size animates, 1 when
     * font style, colour or name does, else 0.
     */
    private transient int animationType;
    private transient ESimpleAttributeSet attr;
    /**
     * Fill colour per frame as ARGB ints; read under bit 32.
     */
    private transient int[] backgrounds;
    private transient Camera camera3d;
    /**
     * Per-frame 3D camera angles and offsets, read by getGraphics under bits 131072 and 262144;
     * the hasCamera*Rotates flags also steer WordInfo.adjustFor3D in adjustWordInfoSort.
     */
    private transient float[] cameraXRotates;
    private transient float[] cameraXTranslates;
    private transient float[] cameraYRotates;
    private transient float[] cameraYTranslates;
    private transient float[] cameraZRotates;
    private transient float[] cameraZTranslates;
    private boolean canBounce;
    private boolean canFlash;
    /**
     * When true, calculateTime takes its open-ended branch, and getRealMaxFrame reports endFrame
     * instead of maxFrame.
     */
    private transient boolean canPlay;
    /**
     * Clip shape per frame, built by init, generateHalo or generateFilterOfHuabian.
     */
    private transient Shape[] clips;
    private transient int colNumber;
    /**
     * effectType selects the table family used in the lookups: 0 the entrance tables, 1 the
     * emphasis tables and 2 the exit tables. Type 3 is a custom motion path and type 4 has no
     * operation. effectIndex is the row in that family, and effectStyle is the style column, where
     * a negative style means the first one.
     */
    private int effectIndex;
    private int effectStyle;
    private int effectType;
    /**
     * Absolute frame number at which the effect's pass ends, set by initFrame; getGraphics clamps
     * to endFrame - 1.
     */
    private transient int endFrame;
    /**
     * End time in seconds that is actually played. initOperation and setScope stretch it to at
     * least 0.28 s after startTime, while endTime keeps the stored value.
     */
    private transient float endTempTime;
    private float endTime;
    /**
     * Gradient strip bitmap drawn at filterPos during the filter effect; tempInfoClear recycles
     * it.
     */
    private Bitmap filterImg;
    /**
     * x,y pair per frame giving where the gradient strip is drawn.
     */
    private transient float[] filterPos;
    private Shape finalShape;
    private transient String font;
    private transient int[] fontColor;
    private transient float[] fontSize;
    private transient int[] fontStyle;
    /**
     * Frames in one pass. init sizes its per-frame arrays from it and converts segment percentages
     * with it, so it must come from initFrame first.
     */
    private transient int frameCount;
    /**
     * Circle radius per frame, matching clips, passed to the projector as haloRadius.
     */
    private transient float[] haloClipRadius;
    private transient boolean hasCameraXRotates;
    private transient boolean hasCameraYRotates;
    private transient boolean hasCameraZRotates;
    /**
     * True once initOperation has built operation and infoDetail. setEffectInfo and setEffectStyle
     * clear it, so the next initOperation rebuilds them.
     */
    private transient boolean hasInitSet;
    private transient double heightScale;
    /**
     * Flat int records of the form {type, length, data...} taken from the SheetView detail tables;
     * init walks it.
     */
    private transient int[] infoDetail;
    private int intension;
    /**
     * When set, getGraphics draws the last frame whatever frame is asked for.
     */
    private transient boolean isAnimationEnd;
    private boolean isAttenuation;
    /**
     * When set, the last entries of each per-frame array return to the neutral value: zero move,
     * scale 1, full opacity, no rotation, the object's own colour.
     */
    private boolean isBackAfterPlay;
    /**
     * Set when a custom path cannot be resolved; getGraphics then returns without touching the
     * projector.
     */
    private transient boolean isBadData;
    /**
     * Switches initFrame and getTotalRepeatTime to measure from frame 0 using the stored span.
     */
    private transient boolean isLoopStatus;
    private boolean isShade;
    private transient int[] lineColor;
    private transient Matrix matrix;
    /**
     * maxFrame is the last frame the whole effect needs, including repeats and word lag;
     * maxShapeFrame covers only the shape's own passes. Both are set by calculateTime.
     */
    private transient int maxFrame;
    private transient int maxShapeFrame;
    private float moveX;
    private float moveY;
    /**
     * When set, init builds no shape clips and builds text clips only.
     */
    private transient boolean noFillAndLine;
    /**
     * Object bounds passed to setStartEndFrames; its size feeds the shear offsets in getGraphics.
     */
    private transient Rectangle objR;
    /**
     * Bitmask of what this effect animates. After a full walk, init narrows it to the bits whose
     * arrays were built, so getGraphics reads only the arrays init filled.
     */
    private transient int operation;
    private transient int orderID;
    private transient int otherSoundIndex;
    /**
     * paintWordIndex is the first word to paint, and paintWordLen is how many words are painted
     * together (see getSE).
     */
    private transient int paintWordIndex;
    private transient int paintWordLen;
    /**
     * Start and end record per paragraph index, returned by getParaSE.
     */
    private transient Hashtable<Integer, int[]> paraRecord;
    private int paragraphType;
    /**
     * Play area rectangle handed to AnimationPathHelper.computeRectValues for built-in motion
     * paths.
     */
    private transient Rectangle playArea;
    /**
     * Mode from initFrame. In calculateTime, mode 1 bounds an open-ended effect to two extra
     * passes.
     */
    private transient int playMode;
    /**
     * Custom duration in seconds, used when speed is -1.
     */
    private float playTime;
    /**
     * One x,y pair per frame plus a trailing pair for the after-play position.
     */
    private transient float[] positions;
    /**
     * Where the reference point sits on the reference rectangle, 0 to 8 (see initReferPoint).
     */
    private int referPointType;
    private float referPointX;
    private float referPointY;
    /**
     * repeat is a preset (see setRepeat), and repeatNum is the pass count derived from it or set
     * directly.
     */
    private int repeat;
    private int repeatNum;
    private int rotationDirect;
    private int rotationLaps;
    private int rotationRange;
    /**
     * Cached isRototalWithPath for the current init: when true, the object turns along its motion
     * path and rotation records are skipped.
     */
    private transient boolean rototalWithPath;
    /**
     * Rotation per frame in radians, either along the path or from rotation records.
     */
    private transient float[] rototals;
    /**
     * Shape bounds, used as the reference rectangle for object kind 1 and as the first choice when
     * shifting a foreign path.
     */
    private transient Rectangle shapeR;
    private int soundIndex;
    /**
     * Set by setStartEndFrames so that getGraphics passes the sound to the projector once per
     * play.
     */
    private transient boolean soundInit;
    /**
     * Speed preset 0 to 6 giving the duration; -1 means the custom playTime.
     */
    private int speed;
    private int startCondition;
    /**
     * Absolute first frame of the effect, set by initFrame.
     */
    private transient int startFrame;
    /**
     * Start time in seconds; setPlayDelay moves it while keeping the length.
     */
    private float startTime;
    private transient AffineTransform tempAT;
    private transient GraphicsContext tempG;
    /**
     * Clip shape per frame for the text, built over the enlarged textR.
     */
    private transient Shape[] textClips;
    /**
     * Frames between the starts of successive words, set at the end of setStartEndFrames.
     */
    private transient float textDelayFrame;
    /**
     * Frames for one text pass including the word lag, from calculateTime.
     */
    private transient int textOnceTotalFrame;
    private transient Rectangle textR;
    private transient double widthScale;
    /**
     * Per-word layout and state for text animation; tempInfoClear disposes it.
     */
    private transient WordInfo[] wordInfo;
    private int wordType;
    /**
     * Horizontal and vertical scale factor per frame; read under bit 4.
     */
    private transient float[] xScales;
    /**
     * Horizontal and vertical shear per frame; read under bit 8.
     */
    private transient float[] xShears;
    private transient float[] yScales;
    private transient float[] yShears;
    /**
     * Defaults to 2, and getEffectAfterPlay resets values above 4 to 2. Values 0 and 1 make init
     * turn on animated colour for the shape.
     */
    private int effectAfterPlay = 2;
    /**
     * Index of the animated paragraph; -1 means the whole object.
     */
    private int paraOffset = -1;
    /**
     * Word order used by adjustWordInfoSort: 0 reading order, 1 reversed, 2 middle outward, 3 ends
     * inward, 4 shuffled.
     */
    private transient int textSort = 0;
    /**
     * Holds the random-effect index while initOperation plays a drawn index; setStartEndFrames
     * restores it, and -1 means none.
     */
    private transient int radomIndex = -1;
    /**
     * Cached target kind from getAnimationObjType: 0 whole object, 1 shape, 2 paragraph, -1
     * unknown.
     */
    transient short animationObjType = -1;
    /**
     * Auxiliary sheet used to look up path shapes and font names.
     */
    private transient DoorsSheet sheet;

    public AnimationInfo() {
    }

    /**
     * Binds the sheet up front. The no-argument form leaves it null, and init, the sheet-aware
     * clone or setSheet fill it in later.
     */
    public AnimationInfo(DoorsSheet ds) {
        this.sheet = ds;
    }

    /**
     * Sets maxFrame and maxShapeFrame from startFrame, endFrame, frameCount and the repeat
     * settings. It runs after initFrame and after init, because init may set the wordInfo it
     * reads.
     */
    private void calculateTime() {
        int frames;
        int temp;
        // Repeat modes 6 and 7 and an explicit canPlay take the open-ended branch at the bottom;
        // every other repeat value gets a finite bound.
        if (this.repeat != 6 && this.repeat != 7 && !this.canPlay) {
            if (this.repeat != 0) {
                // A fixed repeat count lays whole passes end to end: startFrame 25, frameCount 50
                // and repeatNum 3 give 25 + 150 = 175.
                frames = this.maxShapeFrame = this.startFrame + this.frameCount * this.repeatNum;
                if (this.wordInfo != null) {
                    // Text starts each word letterDelay percent of a pass after the previous word.
                    // With 5 words, frameCount 50 and the default delay of 10, one text pass is 50
                    // * (4 * 0.1 + 1) = 70 frames. A textStyle of 0 adds no lag, which gives just
                    // 50.
                    float delay = getLetterDelay() / 100f;
                    temp = (getTextStyle() != 0 ? this.wordInfo.length - 1 : 0);
                    this.textOnceTotalFrame = (int) (this.frameCount * (temp * delay + 1f));
                    // With the numbers above, maxFrame becomes 25 + 70 * 3 = 235 while
                    // maxShapeFrame stays 175.
                    this.maxFrame = this.startFrame + this.textOnceTotalFrame * this.repeatNum;
                    return;
                }
                this.maxFrame = frames;
                return;
            }
            // Without repeats, text stretches maxFrame past endFrame by the word lag, while the
            // shape itself still stops at endFrame.
            if (this.wordInfo != null) {
                float delay = getLetterDelay() / 100f;
                temp = (getTextStyle() != 0 ? this.wordInfo.length - 1 : 0);
                this.textOnceTotalFrame = (int) (this.frameCount * (temp * delay + 1f));
                this.maxFrame = this.textOnceTotalFrame + this.startFrame;
            } else {
                this.maxFrame = this.endFrame;
            }
            frames = this.endFrame;
        } else {
            if (this.wordInfo != null) {
                float delay = getLetterDelay() / 100f;
                temp = (getTextStyle() != 0 ? this.wordInfo.length - 1 : 0);
                this.textOnceTotalFrame = (int) (this.frameCount * (temp * delay + 1f));
            }
            // Play mode 1 allows two more passes past endFrame, using the text pass length when
            // there is one. Any other mode uses the constant 1073741823 for both bounds.
            if (this.playMode == 1) {
                frames = this.endFrame + (this.textOnceTotalFrame <= 0 ? this.frameCount : this.textOnceTotalFrame) * 2;
            } else {
                frames = 1073741823;
            }
            this.maxFrame = frames;
        }
        this.maxShapeFrame = frames;
    }

    /**
     * Builds, for each frame, a rectangular clip that shrinks across rect (intrude) or grows
     * across it (otherwise). It records in filterPos where a gradient strip should sit at the
     * clip's moving edge, and paints that strip into filterImg. The moving edge travels upward for
     * type 0, rightward for 1, leftward for 2 and downward for 3. Other types allocate the arrays
     * but fill nothing and create no bitmap.
     */
    private void generateFilterOfHuabian(Rectangle rect, int type, boolean intrude) {
        this.clips = new Shape[this.frameCount];
        this.filterPos = new float[2 * this.frameCount];
        int width = -1;
        int height;
        float x2;
        float y2;
        int startColor;
        int endColor;
        switch (type) {
            case 0: {
                width = (int) rect.getWidth();
                height = huabianThick;
                y2 = height;
                x2 = 0.0F;
                startColor = COLOR2;
                endColor = COLOR1;
                // The step lets the last frame, i = frameCount - 1, cover the full height. A
                // height of 100 over 11 frames gives dh 10, and intrude frame 3 keeps a clip 70
                // tall.
                float dh = (float) rect.height / (float) (this.frameCount - 1);
                if (intrude) {
                    for (int i = 0; i < this.frameCount; ++i) {
                        this.clips[i] = new Rectangle(rect.x, rect.y, rect.width, (int) ((float) rect.height - (float) i * dh));
                        this.filterPos[i * 2] = rect.x;
                        // The strip's top sits huabianThick above the clip's bottom edge, so the
                        // strip's lower side lines up with that edge as it rises.
                        this.filterPos[i * 2 + 1] = this.clips[i].getBounds().y + this.clips[i].getBounds().height - huabianThick;
                    }
                } else {
                    for (int i = 0; i < this.frameCount; ++i) {
                        // Here the clip grows up from the rect's bottom, so its top edge is the
                        // moving edge and the strip starts there.
                        this.clips[i] = new Rectangle(rect.x, (int) (rect.y + rect.height - (float) i * dh), rect.width, (int) ((float) i * dh));
                        this.filterPos[i * 2] = rect.x;
                        this.filterPos[i * 2 + 1] = this.clips[i].getBounds().y;
                    }
                }
                break;
            }
            case 1: {
                width = huabianThick;
                height = (int) rect.getHeight();
                x2 = width;
                y2 = 0.0F;
                startColor = COLOR1;
                endColor = COLOR2;
                // Vertical strip with a horizontal gradient; the edge moves right by rect.width /
                // (frameCount - 1) per frame.
                float dh = (float) rect.width / (float) (this.frameCount - 1);
                if (intrude) {
                    for (int i = 0; i < this.frameCount; ++i) {
                        this.clips[i] = new Rectangle((int) (rect.x + (float) i * dh), rect.y, (int) ((float) rect.width - (float) i * dh), rect.height);
                        this.filterPos[i * 2] = this.clips[i].getBounds().x;
                        this.filterPos[i * 2 + 1] = rect.y;
                    }
                } else {
                    for (int i = 0; i < this.frameCount; ++i) {
                        this.clips[i] = new Rectangle(rect.x, rect.y, (int) ((float) i * dh), rect.height);
                        // The strip is pulled back by its thickness so that it ends at the clip's
                        // growing right edge.
                        this.filterPos[i * 2] = rect.x + this.clips[i].getBounds().width - huabianThick;
                        this.filterPos[i * 2 + 1] = rect.y;
                    }
                }
                break;
            }
            case 2: {
                width = huabianThick;
                height = (int) rect.getHeight();
                x2 = width;
                y2 = 0.0F;
                startColor = COLOR2;
                endColor = COLOR1;
                // Mirror of type 1: the clip's right side is the moving edge, and the gradient
                // runs from COLOR2 to COLOR1 instead.
                float dh = (float) rect.width / (float) (this.frameCount - 1);
                if (intrude) {
                    for (int i = 0; i < this.frameCount; ++i) {
                        this.clips[i] = new Rectangle(rect.x, rect.y, (int) ((float) rect.width - (float) i * dh), rect.height);
                        this.filterPos[i * 2] = rect.x + this.clips[i].getBounds().width - huabianThick;
                        this.filterPos[i * 2 + 1] = rect.y;
                    }
                } else {
                    for (int i = 0; i < this.frameCount; ++i) {
                        this.clips[i] = new Rectangle((int) (rect.x + rect.width - (float) i * dh), rect.y, (int) ((float) i * dh), rect.height);
                        this.filterPos[i * 2] = this.clips[i].getBounds().x;
                        this.filterPos[i * 2 + 1] = rect.y;
                    }
                }
                break;
            }
            case 3: {
                width = (int) rect.getWidth();
                height = huabianThick;
                y2 = height;
                x2 = 0.0F;
                startColor = COLOR1;
                endColor = COLOR2;
                // Mirror of type 0 moving downward, with the gradient from COLOR1 to COLOR2.
                float dh = (float) rect.height / (float) (this.frameCount - 1);
                if (intrude) {
                    for (int i = 0; i < this.frameCount; ++i) {
                        this.clips[i] = new Rectangle(rect.x, (int) (rect.y + (float) i * dh), rect.width, (int) ((float) rect.height - (float) i * dh));
                        this.filterPos[i * 2] = rect.x;
                        this.filterPos[i * 2 + 1] = this.clips[i].getBounds().y;
                    }
                } else {
                    for (int i = 0; i < this.frameCount; ++i) {
                        this.clips[i] = new Rectangle(rect.x, rect.y, rect.width, (int) ((float) i * dh));
                        this.filterPos[i * 2] = this.clips[i].getBounds().x;
                        this.filterPos[i * 2 + 1] = rect.y + this.clips[i].getBounds().height - huabianThick;
                    }
                }
                break;
            }
            default:
                height = -1;
                startColor = -1;
                endColor = -1;
                x2 = 0.0F;
                y2 = 0.0F;
                break;
        }
        // Only a handled type sets a positive width, so the default case creates no bitmap and
        // filterImg keeps any earlier value.
        if (width > 0 && height > 0) {
            this.filterImg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(this.filterImg);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            // The gradient runs from (0,0) to (x2,y2), across the strip's thickness; CLAMP keeps
            // the end colours beyond that span.
            LinearGradient mLinearGradient = new LinearGradient(0.0F, 0.0F, x2, y2, startColor, endColor, Shader.TileMode.CLAMP);
            paint.setAntiAlias(true);
            paint.setShader(mLinearGradient);
            c.drawRect(0.0F, 0.0F, (float) width, (float) height, paint);
        }

    }

    /**
     * Builds one circular clip per frame centred on rect, with radii stepping evenly up to half
     * the rect's diagonal, and stores each radius in haloClipRadius for getGraphics. With
     * effectStyle 0 the radius shrinks; otherwise it grows. intrude chooses whether the clip is
     * the disc or the rect with the disc cut out, and the two styles pair these choices the
     * opposite way round.
     */
    private void generateHalo(Rectangle rect, boolean intrude) {
        // Half the diagonal reaches the corners, so the largest circle covers the whole rect. A 60
        // by 80 rect gives maxR 50, and 10 frames give dr 5.
        float maxR = (float) Math.sqrt(rect.getWidth() * rect.getWidth() + rect.getHeight() * rect.getHeight()) / 2.0F;
        float dr = maxR / (float) this.frameCount;
        float x0 = (float) rect.getCenterX();
        float y0 = (float) rect.getCenterY();
        this.haloClipRadius = new float[this.frameCount];
        this.clips = new Shape[this.frameCount];
        float size;
        if (this.effectStyle == 0) {
            for (int i = 0; i < this.frameCount; ++i) {
                // Radii run maxR, maxR - dr and so on down to dr on the last frame (50, 45, ... 5
                // in the example above), never reaching 0.
                this.haloClipRadius[i] = maxR - (float) i * dr;
                size = this.haloClipRadius[i] * 2.0F;
                if (intrude) {
                    clips[i] = new Ellipse2D.Float(x0 - size / 2.0F, y0 - size / 2.0F, size, size);
                } else {
                    Area area = new Area(rect);
                    area.subtract(new Area(new Ellipse2D.Float(x0 - size / 2.0F, y0 - size / 2.0F, size, size)));
                    clips[i] = area;
                }
            }
        } else {
            for (int i = 1; i <= this.frameCount; ++i) {
                // Radii run from dr up to maxR on the last frame (5 up to 50), so the final circle
                // covers the rect.
                float r = (float) i * dr;
                this.haloClipRadius[i - 1] = r;
                if (intrude) {
                    Area area = new Area(rect);
                    area.subtract(new Area(new Ellipse2D.Float(x0 - r, y0 - r, 2.0F * r, 2.0F * r)));
                    clips[i - 1] = area;
                } else {
                    size = r * 2.0F;
                    clips[i - 1] = new Ellipse2D.Float(x0 - size / 2.0F, y0 - size / 2.0F, size, size);
                }
            }
        }
    }

    /**
     * Walks the infoDetail records. For each record type whose bit is in operation, it precomputes
     * one value per frame of the pass. The types are motion positions (1), clip shapes (16),
     * rotation (2), scale (4), shear (8), alpha (256), fill, line and font colours (32, 64, 2048),
     * font name (512), font size (1024), font style (4096) and reference point (8192). Segment
     * bounds are percentages of frameCount, so initFrame must run first. A record whose bit is off
     * is skipped by its length. A missing path marks the data bad and returns before operation is
     * narrowed.
     */
    private void init(BasicSlide basicSlide, ShapeObject shapeObject, int[] para, Rectangle pixBounds, boolean withNearSides) {
        if (this.infoDetail != null) {
            if (this.sheet == null) {
                // Needed for the path lookup below and for getEmphFont.
                this.sheet = basicSlide.getSheet().getAuxSheet();
            }
            int af = getEffectAfterPlay();
            SolidObject sObj = (SolidObject) shapeObject;
            // After-play values 0 and 1 ask the shape to take animated colours; the colour records
            // below switch this on as well.
            if (af == 1 || af == 0) {
                sObj.setAniChangeColor(true);
            } else {
                sObj.setAniChangeColor(false);
            }
            // Exit effects read their path and clip types from the exit style table; all other
            // types use the entrance table.
            boolean isProcess = this.effectType == 2;
            this.rototalWithPath = isRototalWithPath();
            // preOper collects only the bits whose data was actually built, and it replaces
            // operation at the end.
            int preOper = 0;
            int j = 0;
            // infoDetail holds records of the form {type, length, data...}
            while (j < this.infoDetail.length - 1) {
                // Motion record: its data is 5-int segments {startPct, endPct, progressStartPct,
                // progressEndPct, pathType}.
                if (this.infoDetail[j] == 1) {
                    if ((this.operation & 1) == 0) {
                        j += this.infoDetail[j + 1] + 2;
                        continue;
                    }
                    preOper |= 1;
                    // One x,y pair per frame plus a trailing pair for the after-play position.
                    int posLength = this.frameCount * 2 + 2;
                    this.positions = new float[posLength];
                    int idx = j + 2;
                    int minNum = this.infoDetail[idx];
                    int maxNum = this.infoDetail[j + this.infoDetail[j + 1] - 2];
                    int num = this.infoDetail[j + 1] / 5;
                    boolean filpAuto = getAutoFlip();
                    int realFrameCount = this.frameCount;
                    Shape shape;
                    ShapeObject pathShape;
                    // Custom-path effects sample a path shape drawn by the user. With auto flip,
                    // frameCount is halved while sampling, so the forward path fills half the pass
                    // and its mirror fills the rest; frameCount is restored once the points are
                    // flipped.
                    if (this.effectType == 3) {
                        if (filpAuto) {
                            this.frameCount /= 2;
                        }

                        // Cell table 49 of the sheet holds path shapes keyed by getPathID. If the
                        // path or its parent is missing, the effect is marked bad and getGraphics
                        // returns early.
                        pathShape = (ShapeObject) this.sheet.getCellObject(49, getPathID());
                        if (pathShape == null) {
                            this.isBadData = true;
                            return;
                        }

                        ShapeObject pathShapeParent = (ShapeObject) pathShape.getParentObject();
                        if (pathShapeParent == null) {
                            this.isBadData = true;
                            return;
                        }

                        shape = ShapeHelper.transformShape(pathShape.getFinalShape(), this.widthScale, this.heightScale, new Point2D.Float(0.0F, 0.0F));
                        // When the path's parent is a different shape from the animated one, the
                        // reference point is shifted by the gap between the parent's centre and
                        // this shape's bounds centre. The bounds are taken from shapeR, else objR,
                        // else pixBounds.
                        if (pathShapeParent != shapeObject) {
                            pathShapeParent.setShowBoundsChanged(true);
                            RectangularShape parentBounds = ShapeHelper.transformShape(pathShapeParent.getObjectShapeBounds(), this.widthScale, this.heightScale, new Point2D.Float(0.0F, 0.0F)).getBounds();
                            pathShapeParent.setShowBoundsChanged(true);
                            RectangularShape pathShapeBnds = this.shapeR;
                            if (pathShapeBnds == null) {
                                pathShapeBnds = this.objR;
                                if (pathShapeBnds == null) {
                                    pathShapeBnds = pixBounds;
                                }
                            }
                            float xDis = (float) (parentBounds.getCenterX() - pathShapeBnds.getCenterX());
                            float yDis = (float) (parentBounds.getCenterY() - pathShapeBnds.getCenterY());
                            this.referPointX += xDis;
                            this.referPointY += yDis;
                        }
                    } else {
                        shape = null;
                        pathShape = null;
                    }

                    for (int ti = 0; ti < num; ++ti) {
                        int frames = this.frameCount;
                        // Percent to frame: with frameCount 50, a segment from 20 to 60 percent
                        // covers frames 10 to 30.
                        int timeMinNum = (int) (this.infoDetail[idx] * frames / 100.0);
                        int timeMaxNum = (int) (this.infoDetail[idx + 1] * frames / 100.0);
                        // timeRate maps time percent to progress percent, so the truncated frame
                        // bounds can be turned back into progress values. A segment of 0 to 100
                        // percent with progress 0 to 100 gives rate 1, rateMin 0 and rateMax 100.
                        float timeRate = (float) (this.infoDetail[idx + 3] - this.infoDetail[idx + 2]) / (this.infoDetail[idx + 1] - this.infoDetail[idx]);
                        int rateMinNum = (int) (((float) timeMinNum / frames * 100.0F - this.infoDetail[idx]) * timeRate + this.infoDetail[idx + 2]);
                        int rateMaxNum = (int) (((float) timeMaxNum / frames * 100.0F - this.infoDetail[idx]) * timeRate + this.infoDetail[idx + 2]);
                        float[] points;
                        if (shape != null) {
                            GeneralPath pathHandle = new GeneralPath(shape);
                            // Samples x,y pairs for timeMaxNum - timeMinNum frames along the path,
                            // passing the reference point, the path's reverse flag and the calm
                            // start and end settings.
                            points = AnimationPathHelper.samplePathPoints(pathHandle, null, timeMaxNum - timeMinNum, this.referPointX, this.referPointY, pathShape.isPathReverse(), this.getCalmStart(), this.getCalmEnd());
                            if (filpAuto) {
                                // The flipped array is twice as long: the first half holds the
                                // sampled pairs and the second half the same pairs in reverse
                                // order. For pairs A, B, C the result is A, B, C, C, B, A.
                                int half = points.length / 2;
                                float[] flipped = new float[half * 4];
                                int maxDt = flipped.length - 1;
                                System.arraycopy(points, 0, flipped, 0, points.length);

                                for (int trI = 0; trI < half; ++trI) {
                                    flipped[maxDt - trI * 2 - 1] = points[trI * 2];
                                    flipped[maxDt - trI * 2] = points[trI * 2 + 1];
                                }

                                this.frameCount = realFrameCount;
                                points = flipped;
                            }

                            // Turns the object along the path. Each angle is the direction from
                            // one sample to the next: atan, plus pi when moving left, or plus or
                            // minus pi/2 for vertical steps. Two identical samples leave 0 before
                            // the offset is added.
                            if (this.rototalWithPath) {
                                int pointCount = points.length / 2;
                                this.rototals = new float[pointCount];
                                int rotalI = this.getRototalAdjust();
                                // The adjustment is in ten-thousandths of a degree, except that
                                // 1000 means no offset and -1000 means half a turn; 900000 gives
                                // pi/2.
                                float rotalOffset = (float) (rotalI == 1000 ? 0.0 : rotalI == -1000 ? 3.141592653589793 : rotalI * 0.017453292519943295 / 10000.0);

                                for (int flipR = 0; flipR < pointCount - 1; ++flipR) {
                                    float vy = points[2 * (flipR + 1) + 1] - points[2 * flipR + 1];
                                    float vx = points[2 * (flipR + 1)] - points[2 * flipR];
                                    if (vx > 0.0F) {
                                        this.rototals[flipR] = (float) Math.atan(vy / vx);
                                    } else if (vx < 0.0F) {
                                        this.rototals[flipR] = (float) (Math.atan(vy / vx) + 3.141592653589793);
                                    } else if (vy > 0.0F) {
                                        this.rototals[flipR] = 1.5707964F;
                                    } else if (vy < 0.0F) {
                                        this.rototals[flipR] = -1.5707964F;
                                    }

                                    this.rototals[flipR] += rotalOffset;
                                }

                                // The first angle copies the third, and the last copies the one
                                // before it, since the last point has no following point.
                                this.rototals[0] = this.rototals[2];
                                this.rototals[pointCount - 1] = this.rototals[pointCount - 2];
                                // With auto flip, the angles are laid out like the points:
                                // forward, then reversed.
                                if (filpAuto) {
                                    float[] rototalsSrc = this.rototals;
                                    float[] flippedRototals = new float[pointCount * 2];
                                    int rototalsMaxDt = flippedRototals.length - 1;
                                    System.arraycopy(rototalsSrc, 0, flippedRototals, 0, rototalsSrc.length);

                                    for (int i = 0; i < pointCount; ++i) {
                                        flippedRototals[rototalsMaxDt - i] = this.rototals[i];
                                    }

                                    flippedRototals[rototalsMaxDt - 1] = flippedRototals[rototalsMaxDt - 2];
                                    this.rototals = flippedRototals;
                                }
                            }
                        } else {
                            int pathType;

                            // Built-in effects take the path type from style column effectStyle *
                            // 3 + 1, or column 1 when the style is negative; emphasis reads it
                            // from the segment itself.
                            try {
                                if (isProcess) {
                                    pathType = SheetView.exitStyles[this.effectIndex][this.effectStyle < 0 ? 1 : this.effectStyle * 3 + 1];
                                } else if (this.effectType == 0) {
                                    pathType = SheetView.entranceStyles[this.effectIndex][this.effectStyle < 0 ? 1 : this.effectStyle * 3 + 1];
                                } else if (this.effectType == 1) {
                                    pathType = this.infoDetail[idx + 4];
                                } else {
                                    pathType = -1;
                                }
                            } catch (Exception e) {
                                // If that column is not in the table row, the lookup falls back to
                                // the row's first style.
                                if (isProcess) {
                                    pathType = SheetView.exitStyles[this.effectIndex][1];
                                } else if (this.effectType == 0) {
                                    pathType = SheetView.entranceStyles[this.effectIndex][1];
                                } else if (this.effectType == 1) {
                                    pathType = this.infoDetail[idx + 4];
                                } else {
                                    pathType = -1;
                                }
                            }

                            // A pathData row starts with a kind. Kind 0 interpolates between the
                            // rectangle values from computeRectValues, and kind 1 resamples a
                            // stored point list chosen by the row's second value.
                            int[] set = SheetView.pathData[pathType];
                            float[] sour = AnimationPathHelper.computeRectValues(set, 3, pixBounds, this.playArea);
                            if (set[0] == 0) {
                                points = AnimationPathHelper.getPoints(pixBounds.x, pixBounds.y, rateMinNum, rateMaxNum, sour, timeMaxNum - timeMinNum, isProcess);
                            } else if (set[0] == 1) {
                                float[] addd = AnimationPathHelper.getAnimationPoints(set[1]);
                                points = AnimationPathHelper.resamplePoints(pixBounds.x, pixBounds.y, rateMinNum, rateMaxNum, sour, addd, timeMaxNum - timeMinNum, isProcess);
                            } else {
                                points = null;
                            }
                        }

                        // The destination index is the pair index of timeMinNum, so that x and
                        // y stay paired.
                        System.arraycopy(points, 0, this.positions, timeMinNum * 2, points.length);
                        // Moves to the next 5-int segment.
                        idx += 5;
                    }

                    // With back-after-play the last two pairs are zero, so the last two frames
                    // read a zero move. Otherwise the trailing pair repeats the final position.
                    if (this.isBackAfterPlay) {
                        this.positions[posLength - 4] = 0.0F;
                        this.positions[posLength - 2] = 0.0F;
                        this.positions[posLength - 3] = 0.0F;
                        this.positions[posLength - 1] = 0.0F;
                    } else {
                        this.positions[posLength - 2] = this.positions[posLength - 4];
                        this.positions[posLength - 1] = this.positions[posLength - 3];
                    }

                    // idx has moved past every segment, so the walk continues after this record.
                    j = idx;
                } else if (this.infoDetail[j] == 16) {
                    // Clip record: the clip type comes from style column effectStyle * 3 + 2, and
                    // -1 means no clip. Shape clips are skipped when noFillAndLine is set; text
                    // clips are built over the enlarged textR when there is text.
                    if ((this.operation & 16) != 0) {
                        preOper |= 16;
                        int clipType;
                        if (isProcess) {
                            clipType = SheetView.exitStyles[this.effectIndex][this.effectStyle < 0 ? 2 : this.effectStyle * 3 + 2];
                        } else {
                            clipType = SheetView.entranceStyles[this.effectIndex][this.effectStyle < 0 ? 2 : this.effectStyle * 3 + 2];
                        }

                        if (clipType != -1) {
                            if (!this.noFillAndLine) {
                                this.clips = AnimationPathHelper.getScaledShapes(clipType, 0, this.frameCount, pixBounds, this.frameCount, isProcess);
                            }

                            if (this.textR != null) {
                                this.textClips = AnimationPathHelper.getScaledShapes(clipType, 0, this.frameCount, this.textR, this.frameCount, isProcess);
                            }
                        }
                        // The clip record is stepped over as a fixed 5 ints.
                        j += 5;
                    } else {
                        j += this.infoDetail[j + 1] + 2;
                    }
                } else if (this.infoDetail[j] != 2 || this.rototalWithPath) {
                    // Rotation records (type 2) reach the last branch only when the object is not
                    // turning along its path. Otherwise they fall through this chain to the final
                    // skip, so the path angles are kept.
                    if (this.infoDetail[j] == 4) {
                        // Scale record: 6-int segments {startPct, endPct, xFromPct, xToPct,
                        // yFromPct, yToPct}. The arrays span from the first segment's start frame
                        // to the last segment's end frame, plus one slot.
                        if ((this.operation & 4) != 0) {
                            preOper |= 4;
                            int start = j + 2;
                            // The last segment's endPct sits 3 ints before the record's end. With
                            // frameCount 50 and segments from 0 to 100 percent, length is 50 - 0 +
                            // 1 = 51.
                            int length = (int) (this.infoDetail[j + this.infoDetail[j + 1] - 3] * this.frameCount / 100.0)
                                    - (int) (this.infoDetail[start] * this.frameCount / 100.0) + 1;
                            this.xScales = new float[length];
                            this.yScales = new float[length];
                            int count = this.infoDetail[j + 1] / 6;
                            float customScale;
                            int scaleDirect;
                            // Emphasis effect 0 replaces every target with the user's custom size
                            // as a percentage (1.5 becomes 150) and may fix one axis. Direction 1
                            // keeps x at its start value, 0 keeps y, and 2 scales both.
                            if (this.effectType == 1 && this.effectIndex == 0) {
                                customScale = this.getEmphScaleCustomSize() * 100.0F;
                                scaleDirect = this.getEmphScaleDirect();
                            } else {
                                scaleDirect = -1;
                                customScale = -1.0F;
                            }

                            j = start;
                            int pos = 0;
                            for (int i = 0; i < count; ++i) {
                                int frames = this.frameCount;
                                int startIdx = (int) (this.infoDetail[j] * frames / 100.0);
                                int endIdx = (int) (this.infoDetail[j + 1] * frames / 100.0);
                                float xRate = scaleDirect != 1
                                        ? ((customScale != -1.0F ? customScale : this.infoDetail[j + 3]) - this.infoDetail[j + 2]) / 100.0F / (endIdx - startIdx)
                                        : 0.0F;
                                float yRate = scaleDirect != 0
                                        ? ((customScale != -1.0F ? customScale : this.infoDetail[j + 5]) - this.infoDetail[j + 4]) / 100.0F / (endIdx - startIdx)
                                        : 0.0F;
                                int from = startIdx < 0 ? 0 : startIdx;
                                int to = endIdx <= frames ? endIdx : frames;

                                for (int k = from; k < to; ++k) {
                                    // step starts at 1, so the first frame is already one step in
                                    // and the segment's last frame reaches the target. 100 to 150
                                    // percent over 50 frames adds 0.01 per frame, giving 1.01 on
                                    // frame 0 and 1.5 on frame 49.
                                    float step = k - startIdx + 1;
                                    this.xScales[pos] = this.infoDetail[j + 2] / 100.0F + xRate * step;
                                    this.yScales[pos] = this.infoDetail[j + 4] / 100.0F + step * yRate;
                                    // A zero scale is nudged to 0.001 so that no stored scale is
                                    // exactly zero; getGraphics applies the same floor after
                                    // averaging.
                                    this.xScales[pos] = this.xScales[pos] == 0.0F ? 0.001F : this.xScales[pos];
                                    this.yScales[pos] = this.yScales[pos] == 0.0F ? 0.001F : this.yScales[pos];
                                    ++pos;
                                }
                                j += 6;
                            }

                            // Back-after-play resets the last two frames to full size; otherwise
                            // the extra last slot repeats the final scale.
                            if (this.isBackAfterPlay) {
                                this.xScales[length - 2] = 1.0F;
                                this.xScales[length - 1] = 1.0F;
                                this.yScales[length - 2] = 1.0F;
                                this.yScales[length - 1] = 1.0F;
                            } else {
                                this.xScales[length - 1] = this.xScales[length - 2];
                                this.yScales[length - 1] = this.yScales[length - 2];
                            }
                        } else {
                            j += this.infoDetail[j + 1] + 2;
                        }
                    } else if (this.infoDetail[j] == 8) {
                        // Shear record: same 6-int layout as scale. step starts at 0 here, so
                        // frame startIdx holds the exact start value and the target is only
                        // approached; the extra last slot copies the one before it.
                        if ((this.operation & 8) != 0) {
                            preOper |= 8;
                            int start = j + 2;
                            int length = (int) (this.infoDetail[j + this.infoDetail[j + 1] - 3] * this.frameCount / 100.0)
                                    - (int) (this.infoDetail[start] * this.frameCount / 100.0) + 1;
                            this.xShears = new float[length];
                            this.yShears = new float[length];
                            int count = this.infoDetail[j + 1] / 6;
                            j = start;
                            int pos = 0;

                            for (int i = 0; i < count; ++i) {
                                int frames = this.frameCount;
                                int startIdx = (int) (this.infoDetail[j] * frames / 100.0);
                                int endIdx = (int) (this.infoDetail[j + 1] * frames / 100.0);
                                float span = endIdx - startIdx;
                                float xRate = (this.infoDetail[j + 3] - this.infoDetail[j + 2]) / 100.0F / span;
                                float yRate = (this.infoDetail[j + 5] - this.infoDetail[j + 4]) / 100.0F / span;
                                int from = startIdx < 0 ? 0 : startIdx;
                                int to = endIdx <= frames ? endIdx : frames;

                                for (int k = from; k < to; ++k) {
                                    float step = k - startIdx;
                                    this.xShears[pos] = this.infoDetail[j + 2] / 100.0F + xRate * step;
                                    this.yShears[pos] = this.infoDetail[j + 4] / 100.0F + step * yRate;
                                    ++pos;
                                }
                                j += 6;
                            }

                            this.xShears[length - 1] = this.xShears[length - 2];
                            this.yShears[length - 1] = this.yShears[length - 2];
                        } else {
                            j += this.infoDetail[j + 1] + 2;
                        }
                    } else if (this.infoDetail[j] != 256) {
                        // Colour records: 32 fill, 64 line, 2048 font. Each uses 8-int segments
                        // {startPct, endPct, startKind, startSchemeIndex, startARGB, endKind,
                        // endSchemeIndex, endARGB}. The shape is marked for animated colour even
                        // when the bit is off.
                        if (this.infoDetail[j] == 32 || this.infoDetail[j] == 64 || this.infoDetail[j] == 2048) {
                            ((SolidObject) shapeObject).setAniChangeColor(true);
                            if ((this.infoDetail[j] != 32 || (this.operation & 32) != 0) && (this.infoDetail[j] != 64 || (this.operation & 64) != 0) && (this.infoDetail[j] != 2048 || (this.operation & 2048) != 0)) {
                                preOper |= this.infoDetail[j];
                                int colorType = this.infoDetail[j];
                                int start = j + 2;
                                // The last segment's endPct is 5 ints before the record's end.
                                int length = (int) (this.infoDetail[j + this.infoDetail[j + 1] - 5] * this.frameCount / 100.0)
                                        - (int) (this.infoDetail[start] * this.frameCount / 100.0) + 1;
                                int[] colorList = new int[length];
                                int count = this.infoDetail[j + 1] / 8;
                                j = start;
                                // Declared outside the segment loop, so a segment whose start kind
                                // is neither 0 nor 1 reuses the previous segment's start colour.
                                Color startColor = null;
                                int pos = 0;

                                for (int i = 0; i < count; ++i) {
                                    int frames = this.frameCount;
                                    int frameSpan = (int) (this.infoDetail[j + 1] * frames / 100.0) - (int) (this.infoDetail[j] * frames / 100.0);
                                    // Start kind 0 is a fixed colour: a scheme slot when the index
                                    // is not -1, else the stored ARGB. Kind 1 is the object's
                                    // present colour: the font colour of the animated paragraph
                                    // (or of the first character for font records), or else the
                                    // shape fill.
                                    if (this.infoDetail[j + 2] == 0) {
                                        if (colorType == 2048) {
                                            startColor = TextAnimUtilities.getCharFontColor(shapeObject, 0, 0L);
                                        } else if (this.infoDetail[j + 3] != -1) {
                                            startColor = basicSlide.getColorScheme().getOriginalValue(this.infoDetail[j + 3]);
                                        } else {
                                            startColor = new Color(this.infoDetail[j + 4], true);
                                        }
                                    } else if (this.infoDetail[j + 2] == 1) {
                                        if (colorType == 2048) {
                                            startColor = TextAnimUtilities.getCharFontColor(shapeObject, 0, 0L);
                                        } else if (this.paraOffset == -1) {
                                            startColor = emo.graphics.function.ShapeHandleUtil.getFillColor(shapeObject);
                                        } else {
                                            startColor = TextAnimUtilities.getCharFontColor(shapeObject, this.paraOffset, 0L);
                                        }
                                    }

                                    int endKind = j + 5;
                                    Color endColor;
                                    // End kind 0 prefers, in order: the user's emphasis scheme
                                    // index, the user's emphasis ARGB under key 16121, the
                                    // record's scheme index, then the record's ARGB. Kind 1
                                    // returns to the object's own colour. Kinds 2 to 6 derive the
                                    // end from the start colour.
                                    if (this.infoDetail[endKind] == 0) {
                                        int emphColorIndex = this.getEmphColorIndex();
                                        if (emphColorIndex != -1) {
                                            endColor = basicSlide.getColorScheme().getOriginalValue(emphColorIndex);
                                        } else {
                                            int emphColor = AttrUtil.getInt(this.others, 16121);
                                            if (AttrUtil.isSet(emphColor)) {
                                                endColor = new Color(emphColor, true);
                                            } else if (this.infoDetail[j + 6] != -1) {
                                                endColor = basicSlide.getColorScheme().getOriginalValue(this.infoDetail[j + 6]);
                                            } else {
                                                endColor = new Color(this.infoDetail[j + 7], true);
                                            }
                                        }
                                    } else if (this.infoDetail[endKind] == 1) {
                                        if (colorType == 2048) {
                                            endColor = TextAnimUtilities.getCharFontColor(shapeObject, 0, 0L);
                                        } else if (this.paraOffset != -1) {
                                            endColor = TextAnimUtilities.getCharFontColor(shapeObject, this.paraOffset, 0L);
                                        } else {
                                            endColor = emo.graphics.function.ShapeHandleUtil.getFillColor(shapeObject);
                                        }
                                    } else {
                                        float[] hsb = Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), null);
                                        if (this.infoDetail[endKind] == 2) {
                                            // A start colour of (187, 224, 227) on fill or line
                                            // goes straight to white with the start's alpha. Other
                                            // colours move each channel 70 percent of the way to
                                            // 255, so 100 becomes 100 * 0.3 + 178.5 = 208.
                                            if (colorType != 2048 && startColor.getRed() == 187 && startColor.getGreen() == 224 && startColor.getBlue() == 227) {
                                                endColor = new Color(255, 255, 255, startColor.getAlpha());
                                            } else {
                                                int[] rgb = new int[]{startColor.getRed(), startColor.getGreen(), startColor.getBlue()};

                                                for (int k = 0; k < 3; ++k) {
                                                    double value = rgb[k] * 0.30000001192092896 + 178.50001215934753;
                                                    if (value < 0.0) {
                                                        value = 0.0;
                                                    } else if (value > 255.0) {
                                                        value = 255.0;
                                                    }
                                                    rgb[k] = (int) value;
                                                }

                                                endColor = new Color(rgb[0], rgb[1], rgb[2], startColor.getAlpha());
                                            }
                                        } else if (this.infoDetail[endKind] == 3) {
                                            // Kind 3 darkens in HSB. Effect 12 halves saturation
                                            // and keeps 80 percent of brightness; the others
                                            // subtract 0.0625 saturation and 0.25 brightness,
                                            // stopping at 0.
                                            if (this.effectIndex == 12) {
                                                endColor = Color.getHSBColor(hsb[0], hsb[1] / 2.0F, (float) (hsb[2] * 0.8));
                                            } else {
                                                endColor = Color.getHSBColor(hsb[0], hsb[1] > 0.0625 ? hsb[1] - 0.0625F : 0.0F, hsb[2] > 0.25 ? hsb[2] - 0.25F : 0.0F);
                                            }
                                        } else if (this.infoDetail[endKind] == 4) {
                                            // Kinds 4, 5 and 6 turn the hue by 120, 240 and 180
                                            // degrees. A hue of 0.5 (180 degrees) plus 120 gives
                                            // 300 degrees, or 0.833.
                                            endColor = Color.getHSBColor((hsb[0] * 360.0F + 120.0F) % 360.0F / 360.0F, hsb[1], hsb[2]);
                                        } else if (this.infoDetail[endKind] == 5) {
                                            endColor = Color.getHSBColor((hsb[0] * 360.0F + 240.0F) % 360.0F / 360.0F, hsb[1], hsb[2]);
                                        } else if (this.infoDetail[endKind] == 6) {
                                            endColor = Color.getHSBColor((hsb[0] * 360.0F + 180.0F) % 360.0F / 360.0F, hsb[1], hsb[2]);
                                        } else {
                                            endColor = null;
                                        }
                                    }

                                    // Fallbacks when a kind produced no colour: the shape fill for
                                    // the start and scheme slot 5 for the end.
                                    if (startColor == null) {
                                        startColor = emo.graphics.function.ShapeHandleUtil.getFillColor(shapeObject);
                                    }

                                    if (endColor == null) {
                                        endColor = basicSlide.getColorScheme().getOriginalValue(5);
                                    }

                                    // For fill records, if the fill is on with fill type -1 and a
                                    // transparency, that opacity is applied to both ends. With the
                                    // fill off, the fill animates as fully transparent white,
                                    // except for the listed emphasis effects, which keep their
                                    // colours.
                                    if (colorType == 32) {
                                        SharedAttrLib attrLib = shapeObject.getShareAttLib();
                                        int fillAttRow = shapeObject.getFillAttRow();
                                        if (FillPaintKit.isFillOn(attrLib, fillAttRow, shapeObject.getFillAttLib())) {
                                            int paintFillLib = shapeObject.getPaintFillLib();
                                            if (FillPaintKit.getFillType(attrLib, fillAttRow, paintFillLib) == -1) {
                                                int opacity = FillPaintKit.getTransparency(attrLib, fillAttRow, paintFillLib);
                                                if (opacity != 0) {
                                                    startColor = ColorUtil.applyOpacity(new Color(startColor.getRGB(), true), opacity);
                                                    endColor = ColorUtil.applyOpacity(new Color(endColor.getRGB(), true), opacity);
                                                }
                                            }
                                        } else {
                                            boolean keepColor = this.effectType == 1 && (this.effectIndex == 1 || this.effectIndex == 0xE || this.effectIndex == 0x11 || this.effectIndex == 0x17 || this.effectIndex == 0x18 || this.effectIndex == 0x1A);
                                            if (!keepColor) {
                                                endColor = new Color(255, 255, 255, 0);
                                                startColor = endColor;
                                            }
                                        }
                                    }

                                    // Kind 6 interpolates hue, saturation and brightness instead
                                    // of each channel, and puts the end colour in the segment's
                                    // last slot.
                                    if (this.infoDetail[endKind] == 6) {
                                        colorList[0] = startColor.getRGB();
                                        frameSpan--;
                                        colorList[frameSpan] = endColor.getRGB();
                                        float[] startHsb = Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), null);
                                        float[] endHsb = Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), null);
                                        float steps = frameSpan;
                                        float hStep = (endHsb[0] - startHsb[0]) / steps;
                                        float sStep = (endHsb[1] - startHsb[1]) / steps;
                                        float bStep = (endHsb[2] - startHsb[2]) / steps;

                                        for (int k = 1; k < frameSpan; ++k) {
                                            float step = k;
                                            colorList[k] = Color.HSBtoRGB(startHsb[0] + hStep * step, startHsb[1] + sStep * step, step * bStep + startHsb[2]);
                                        }
                                    } else {
                                        // Other kinds step each ARGB channel linearly from k = 0,
                                        // so the start colour is written and the end is only
                                        // approached. Red 0 to 255 over 5 frames gives 0, 51, 102,
                                        // 153, 204, and each channel is clamped to 0 to 255.
                                        int alpha = startColor.getAlpha();
                                        int red = startColor.getRed();
                                        int green = startColor.getGreen();
                                        int blue = startColor.getBlue();
                                        float steps = frameSpan;
                                        float alphaStep = (endColor.getAlpha() - alpha) / steps;
                                        float redStep = (endColor.getRed() - red) / steps;
                                        float greenStep = (endColor.getGreen() - green) / steps;
                                        float blueStep = (endColor.getBlue() - blue) / steps;

                                        for (int k = 0; k < frameSpan; ++k) {
                                            float step = k;
                                            int cR = (int) (red + redStep * step);
                                            int cG = (int) (green + greenStep * step);
                                            int cB = (int) (blue + blueStep * step);
                                            int cA = (int) (alpha + step * alphaStep);
                                            if (cR > 255) {
                                                cR = 255;
                                            } else if (cR < 0) {
                                                cR = 0;
                                            }

                                            if (cG > 255) {
                                                cG = 255;
                                            } else if (cG < 0) {
                                                cG = 0;
                                            }

                                            if (cB > 255) {
                                                cB = 255;
                                            } else if (cB < 0) {
                                                cB = 0;
                                            }

                                            if (cA > 255) {
                                                cA = 255;
                                            } else if (cA < 0) {
                                                cA = 0;
                                            }

                                            colorList[pos++] = new Color(cR, cG, cB, cA).getRGB();
                                        }
                                    }

                                    j += 8;
                                }

                                // The last slot repeats the one before it. Back-after-play then
                                // resets the last two slots to the object's own colour. Entrance
                                // effect 0x20 on line or font ends on the first character's font
                                // colour for font records and on black for line records.
                                colorList[length - 1] = colorList[length - 2];
                                if (this.isBackAfterPlay) {
                                    Color resetColor;
                                    if (colorType == 2048) {
                                        resetColor = TextAnimUtilities.getCharFontColor(shapeObject, 0, 0L);
                                    } else if (this.paraOffset == -1) {
                                        resetColor = emo.graphics.function.ShapeHandleUtil.getFillColor(shapeObject);
                                    } else {
                                        resetColor = TextAnimUtilities.getCharFontColor(shapeObject, this.paraOffset, 0L);
                                    }
                                    colorList[length - 1] = colorList[length - 2] = resetColor.getRGB();
                                } else if (this.effectType == 0 && this.effectIndex == 0x20 && colorType != 32) {
                                    Color resetColor;
                                    if (colorType == 2048) {
                                        resetColor = TextAnimUtilities.getCharFontColor(shapeObject, 0, 0L);
                                    } else {
                                        resetColor = null;
                                    }

                                    if (resetColor == null) {
                                        resetColor = new Color(0, 0, 0);
                                    }

                                    colorList[length - 1] = colorList[length - 2] = resetColor.getRGB();
                                } else {
                                    colorList[length - 1] = colorList[length - 2];
                                }

                                // Each colour kind goes into its own array, which getGraphics
                                // reads under the same bit.
                                if (colorType == 32) {
                                    this.backgrounds = colorList;
                                } else if (colorType == 64) {
                                    this.lineColor = colorList;
                                } else if (colorType == 2048) {
                                    this.fontColor = colorList;
                                }
                            } else {
                                j += this.infoDetail[j + 1] + 2;
                            }
                        } else if (this.infoDetail[j] == 512) {
                            // Font name record: the name comes from the emphasis font setting, and
                            // only the 2-int header is consumed.
                            if ((this.operation & 512) == 0) {
                                j += this.infoDetail[j + 1] + 2;
                            } else {
                                preOper |= 512;
                                this.font = this.getEmphFont();
                                j += 2;
                            }
                        } else if (this.infoDetail[j] == 1024) {
                            // Font size record: 4-int segments starting {startPct, endPct,
                            // fromPct}. Sizes go from the paragraph's character size toward
                            // getEmphScaleCustomSize times that size, and word layouts are
                            // measured with the text at that scaled size.
                            if ((this.operation & 1024) != 0) {
                                int paraIndex = this.paraOffset == -1 ? 0 : this.paraOffset;
                                float charFontSize = TextAnimUtilities.getCharFontSize(shapeObject, paraIndex, 0L);
                                int start = j + 2;
                                // The last segment's endPct is the record's second-to-last int.
                                int length = (int) (this.infoDetail[j + this.infoDetail[j + 1] - 1] * this.frameCount / 100.0)
                                        - (int) (this.infoDetail[start] * this.frameCount / 100.0) + 1;
                                this.fontSize = new float[length];
                                int count = this.infoDetail[j + 1] / 4;
                                ESimpleAttributeSet animationAttr = TextAnimUtilities.getAnimationAttr(shapeObject, null, -1, -1, -1, null, charFontSize * this.getEmphScaleCustomSize());
                                int textStyle = this.getTextStyle();
                                WordInfo[] infos;
                                // Text style 1 measures by word, and styles 0 and 2 by character.
                                // With no paragraph chosen, every paragraph is measured and the
                                // results are joined in order, skipping null ones.
                                if (textStyle < 2) {
                                    if (this.paraOffset == -1) {
                                        int paraCount = TextAnimUtilities.getParaCount(shapeObject);
                                        Vector<WordInfo[]> paraInfos = new Vector<>();
                                        int total = 0;

                                        for (int p = 0; p < paraCount; ++p) {
                                            WordInfo[] paraInfo = textStyle == 1 ? TextAnimUtilities.getWordInfoInPara(shapeObject, animationAttr, p, withNearSides) : TextAnimUtilities.getcharinfo(shapeObject, animationAttr, p, withNearSides);
                                            paraInfos.add(paraInfo);
                                            total += paraInfo == null ? 0 : paraInfo.length;
                                        }

                                        // With no text at all, the whole record is skipped without
                                        // setting bit 1024, so getGraphics skips fontSize.
                                        if (total == 0) {
                                            j = start + count * 4;
                                            continue;
                                        }

                                        infos = new WordInfo[total];
                                        int offset = 0;

                                        for (int p = 0; p < paraCount; ++p) {
                                            WordInfo[] paraInfo = paraInfos.get(p);
                                            if (paraInfo != null) {
                                                System.arraycopy(paraInfo, 0, infos, offset, paraInfo.length);
                                                offset += paraInfo.length;
                                            }
                                        }
                                    } else {
                                        infos = textStyle == 1 ? TextAnimUtilities.getWordInfoInPara(shapeObject, animationAttr, this.paraOffset, withNearSides) : TextAnimUtilities.getcharinfo(shapeObject, animationAttr, this.paraOffset, withNearSides);
                                    }
                                } else if (textStyle == 2) {
                                    if (this.paraOffset == -1) {
                                        int paraCount = TextAnimUtilities.getParaCount(shapeObject);
                                        Vector<WordInfo[]> paraInfos = new Vector<>();
                                        int total = 0;

                                        for (int p = 0; p < paraCount; ++p) {
                                            WordInfo[] paraInfo = TextAnimUtilities.getcharinfo(shapeObject, animationAttr, p, withNearSides);
                                            paraInfos.add(paraInfo);
                                            if (paraInfo != null) {
                                                total += paraInfo.length;
                                            }
                                        }

                                        if (total == 0) {
                                            j = start + count * 4;
                                            continue;
                                        }

                                        infos = new WordInfo[total];
                                        int offset = 0;

                                        for (int p = 0; p < paraCount; ++p) {
                                            WordInfo[] paraInfo = paraInfos.get(p);
                                            if (paraInfo != null) {
                                                System.arraycopy(paraInfo, 0, infos, offset, paraInfo.length);
                                                offset += paraInfo.length;
                                            }
                                        }
                                    } else {
                                        infos = TextAnimUtilities.getcharinfo(shapeObject, TextAnimUtilities.getAnimationAttr(shapeObject, null, -1, -1, -1, null, charFontSize * this.getEmphScaleCustomSize()), this.paraOffset, withNearSides);
                                        if (infos == null) {
                                            infos = new WordInfo[0];
                                        }
                                    }
                                } else {
                                    infos = null;
                                }

                                // For a single paragraph with no words yet, this takes that
                                // paragraph's words, marks the first as the paragraph start and
                                // gives it the paragraph's offset. para holds 10 ints per
                                // paragraph, and entries 28 and 29 past the base paraOffset * 10
                                // hold x and y.
                                if (this.wordInfo == null && this.paraOffset != -1) {
                                    WordInfo[] paraWords = TextAnimUtilities.getWordInfoInPara(shapeObject, this.paraOffset, withNearSides);
                                    this.wordInfo = paraWords;
                                    if (paraWords == null || paraWords.length <= 0) {
                                        j = start + count * 4;
                                        continue;
                                    }

                                    paraWords[0].setParaFirstPos(true);
                                    this.wordInfo[0].setBNPos(para[this.paraOffset * 10 + 28], para[this.paraOffset * 10 + 29]);
                                }

                                // Only when the two word lists line up one to one are the measured
                                // positions shifted by their paragraph offsets and handed to each
                                // WordInfo as its start point over frameCount frames.
                                if (this.wordInfo != null && infos != null && this.wordInfo.length == infos.length) {
                                    for (int k = 0; k < this.wordInfo.length; ++k) {
                                        int paraBase = infos[k].getParaindex() * 10;
                                        float offsetX = para[paraBase + 28];
                                        float offsetY = para[paraBase + 29];
                                        infos[k].setX2(infos[k].getX() + offsetX);
                                        infos[k].setY2(infos[k].getY() + offsetY);
                                        Rectangle2D wordRect = infos[k].getWordrect2();
                                        wordRect.setFrame(wordRect.getX() + offsetX, wordRect.getY() + offsetY, wordRect.getWidth(), wordRect.getHeight());
                                        this.wordInfo[k].initPosition(infos[k].getX2(), infos[k].getY2(), this.frameCount, this.isBackAfterPlay);
                                    }
                                }

                                int pos = 0;
                                int segStart = start;

                                for (int i = 0; i < count; ++i) {
                                    int frames = this.frameCount;
                                    int startIdx = (int) (this.infoDetail[segStart] * frames / 100.0);
                                    int endIdx = (int) (this.infoDetail[segStart + 1] * frames / 100.0);
                                    // stepFont spreads the growth from fromPct to the custom size
                                    // over the segment. With character size 20, custom size 1.5
                                    // and fromPct 100 over 50 frames, each frame adds 0.2, so
                                    // frame 49 is 20 + 50 * 0.2 = 30.
                                    float stepFont = (this.getEmphScaleCustomSize() - this.infoDetail[segStart + 2] / 100.0F) * charFontSize / (endIdx - startIdx);
                                    int k = startIdx < 0 ? 0 : startIdx;
                                    if (endIdx > this.frameCount) {
                                        endIdx = this.frameCount;
                                    }

                                    while (k < endIdx) {
                                        this.fontSize[pos] = (k - startIdx + 1) * stepFont + charFontSize;
                                        ++k;
                                        ++pos;
                                    }

                                    segStart += 4;
                                }

                                // Back-after-play gives the last two frames the first frame's
                                // size.
                                if (this.isBackAfterPlay) {
                                    this.fontSize[length - 1] = this.fontSize[length - 2] = this.fontSize[0];
                                } else {
                                    this.fontSize[length - 1] = this.fontSize[length - 2];
                                }

                                preOper |= 1024;
                                j = segStart;
                            } else {
                                j += this.infoDetail[j + 1] + 2;
                            }
                        } else if (this.infoDetail[j] == 4096) {
                            // Font style record: 3-int segments {startPct, endPct, style}; an
                            // emphasis style set by the user replaces the record's style. The
                            // length reads the last segment's endPct, which is the record's final
                            // int.
                            if ((this.operation & 4096) != 0) {
                                preOper |= 4096;
                                int start = j + 2;
                                int length = (int) (this.infoDetail[j + this.infoDetail[j + 1]] * this.frameCount / 100.0)
                                        - (int) (this.infoDetail[start] * this.frameCount / 100.0) + 1;
                                this.fontStyle = new int[length];
                                int count = this.infoDetail[j + 1] / 3;
                                int emphFontStyle = this.getEmphFontStyle();
                                if (!AttrUtil.isSet(emphFontStyle)) {
                                    emphFontStyle = -1;
                                }

                                j = start;
                                int pos = 0;

                                for (int i = 0; i < count; ++i) {
                                    int frames = this.frameCount;
                                    int startIdx = (int) (this.infoDetail[j] * frames / 100.0);
                                    int endIdx = (int) (this.infoDetail[j + 1] * frames / 100.0);
                                    if (startIdx < 0) {
                                        startIdx = 0;
                                    }

                                    int to = endIdx <= frames ? endIdx : frames;

                                    while (startIdx < to) {
                                        this.fontStyle[pos++] = emphFontStyle != -1 ? emphFontStyle : this.infoDetail[j + 2];
                                        ++startIdx;
                                    }
                                    j += 3;
                                }

                                // Style 0 on the last two frames adds no style bits after play.
                                if (this.isBackAfterPlay) {
                                    this.fontStyle[length - 2] = 0;
                                    this.fontStyle[length - 1] = 0;
                                } else {
                                    this.fontStyle[length - 1] = this.fontStyle[length - 2];
                                }
                            } else {
                                j += this.infoDetail[j + 1] + 2;
                            }
                        } else if (this.infoDetail[j] == 8192) {
                            // Reference point record: the type is the fifth int of the record, and
                            // initReferPoint then recomputes the point on pixBounds.
                            if ((this.operation & 8192) == 0) {
                                j += this.infoDetail[j + 1] + 2;
                            } else {
                                preOper |= 8192;
                                j += 4;
                                this.referPointType = this.infoDetail[j];
                                this.initReferPoint(pixBounds);
                            }
                        } else if (this.infoDetail[j] == 16384) {
                            // Flag-only record: just the header is consumed.
                            preOper |= 16384;
                            j += 2;
                        } else {
                            j += this.infoDetail[j + 1] + 2;
                        }
                    } else if ((this.operation & 256) == 0) {
                        j += this.infoDetail[j + 1] + 2;
                    } else {
                        // Alpha record: 4-int segments {startPct, endPct, fromPct, toPct} turned
                        // into opacity from 0 to 1. Emphasis effect 7 replaces the target with 100
                        // minus the custom size in percent, capped at 100, so a custom size of
                        // 0.25 gives 75.
                        preOper |= 256;
                        int start = j + 2;
                        int length = (int) (this.infoDetail[j + this.infoDetail[j + 1] - 1] * this.frameCount / 100.0)
                                - (int) (this.infoDetail[start] * this.frameCount / 100.0) + 1;
                        this.alphas = new float[length];
                        int count = this.infoDetail[j + 1] / 4;
                        float alphaTj;
                        if (this.effectType == 1 && this.effectIndex == 7) {
                            alphaTj = 100.0F - this.getEmphScaleCustomSize() * 100.0F;
                            if (alphaTj > 100.0F) {
                                alphaTj = 100.0F;
                            }
                        } else {
                            alphaTj = -1.0F;
                        }

                        j = start;
                        int pos = 0;

                        for (int i = 0; i < count; ++i) {
                            int frames = this.frameCount;
                            int startIdx = (int) (this.infoDetail[j] * frames / 100.0);
                            int endIdx = (int) (this.infoDetail[j + 1] * frames / 100.0);
                            float alpha = alphaTj != -1.0F ? alphaTj : this.infoDetail[j + 3];
                            float alphaRate = (alpha - this.infoDetail[j + 2]) / 100.0F / (endIdx - startIdx);
                            int k = startIdx < 0 ? 0 : startIdx;
                            int to = endIdx <= frames ? endIdx : frames;
                            float startVa = this.infoDetail[j + 2] / 100.0F;

                            while (k < to) {
                                // As with scale, the first frame is one step in: 0 to 100 percent
                                // over 50 frames gives 0.02 on frame 0 and 1.0 on frame 49.
                                this.alphas[pos] = (k - startIdx + 1) * alphaRate + startVa;
                                ++k;
                                ++pos;
                            }

                            j += 4;
                        }

                        // Back-after-play ends fully opaque; otherwise the last slot holds the
                        // final value.
                        this.alphas[length - 1] = this.alphas[length - 2];
                        if (this.isBackAfterPlay) {
                            this.alphas[length - 2] = 1.0F;
                            this.alphas[length - 1] = 1.0F;
                        } else {
                            this.alphas[length - 1] = this.alphas[length - 2];
                        }
                    }
                } else if ((this.operation & 2) == 0) {
                    j += this.infoDetail[j + 1] + 2;
                } else {
                    // Rotation record: 4-int segments {startPct, endPct, fromDeg, toDeg}, stored
                    // in radians. Emphasis effect 8 uses the custom size as the target angle, and
                    // direction 1 turns the other way.
                    preOper |= 2;
                    int start = j + 2;
                    int length = (int) (this.infoDetail[j + this.infoDetail[j + 1] - 1] * this.frameCount / 100.0)
                            - (int) (this.infoDetail[start] * this.frameCount / 100.0) + 1;
                    this.rototals = new float[length];
                    int count = this.infoDetail[j + 1] / 4;
                    float customAngle;
                    boolean reverse;
                    if (this.effectType == 1) {
                        if (this.effectIndex == 8) {
                            customAngle = this.getEmphScaleCustomSize();
                            reverse = this.getEmphRotoalDirect() == 1;
                        } else {
                            // Emphasis effect 27 on text skips its rotation record entirely,
                            // leaving bit 2 off.
                            if (this.effectIndex == 27 && this.getTextStyle() > 0) {
                                j = start + this.infoDetail[start - 1];
                                continue;
                            }
                            customAngle = -1.0F;
                            reverse = false;
                        }
                    } else {
                        customAngle = -1.0F;
                        reverse = false;
                    }

                    j = start;
                    int pos = 0;

                    for (int i = 0; i < count; ++i) {
                        int frames = this.frameCount;
                        int startIdx = (int) (this.infoDetail[j] * frames / 100.0);
                        int endIdx = (int) (this.infoDetail[j + 1] * frames / 100.0);
                        float ratio = customAngle != -1.0F ? customAngle : this.infoDetail[j + 3];
                        float rotateRate = (ratio - this.infoDetail[j + 2]) * 1.0F / (endIdx - startIdx);
                        if (reverse) {
                            rotateRate = -rotateRate;
                        }

                        int k = startIdx < 0 ? 0 : startIdx;
                        int to = endIdx <= frames ? endIdx : frames;

                        while (k < to) {
                            // 0 to 360 degrees over 50 frames turns 7.2 degrees per frame, so
                            // frame 0 is 7.2 degrees, or 0.126 radians.
                            this.rototals[pos] = (float) ((this.infoDetail[j + 2] + (k - startIdx + 1) * rotateRate) * 3.141592653589793 / 180.0);
                            ++k;
                            ++pos;
                        }

                        j += 4;
                    }

                    // Exit effects and back-after-play end unrotated.
                    if (this.effectType == 2 | this.isBackAfterPlay) {
                        this.rototals[length - 2] = 0.0F;
                        this.rototals[length - 1] = 0.0F;
                    } else {
                        this.rototals[length - 1] = this.rototals[length - 2];
                    }
                }
            }

            // From here on, operation names only the arrays built above.
            this.operation = preOper;
        }
    }

    /**
     * Places the reference point on rect by type: 0 centre, 1 top-left, 2 top-centre, 3 top-right,
     * 4 left-middle, 5 right-middle, 6 bottom-left, 7 bottom-centre, 8 bottom-right. Any other
     * type leaves the point as it was.
     */
    private void initReferPoint(Rectangle specReferRect) {
        switch(this.referPointType) {
        case 0:
            this.referPointX = (float)specReferRect.getCenterX();
            this.referPointY = (float)specReferRect.getCenterY();
            break;
        case 1:
            this.referPointX = (float)specReferRect.getX();
            this.referPointY = (float)specReferRect.getY();
            break;
        case 2:
            this.referPointX = (float)specReferRect.getCenterX();
            this.referPointY = (float)specReferRect.getY();
            break;
        case 3:
            this.referPointX = (float)(specReferRect.getX() + specReferRect.getWidth());
            this.referPointY = (float)specReferRect.getY();
            break;
        case 4:
            this.referPointX = (float)specReferRect.getX();
            this.referPointY = (float)specReferRect.getCenterY();
            break;
        case 5:
            this.referPointX = (float)(specReferRect.getX() + specReferRect.getWidth());
            this.referPointY = (float)specReferRect.getCenterY();
            break;
        case 6:
            this.referPointX = (float)specReferRect.getX();
            this.referPointY = (float)(specReferRect.getY() + specReferRect.getHeight());
            break;
        case 7:
            this.referPointX = (float)specReferRect.getCenterX();
            this.referPointY = (float)(specReferRect.getY() + specReferRect.getHeight());
            break;
        case 8:
            this.referPointX = (float)(specReferRect.getX() + specReferRect.getWidth());
            this.referPointY = (float)(specReferRect.getY() + specReferRect.getHeight());
        }

    }

    /**
     * Sets the extra delay rather than adding to it. initFrame and getTotalRepeatTime read it and
     * initOperation zeroes it, so a value set before initOperation is lost.
     */
    public void addPlayDelay(float delay) {
        this.addedDelayTime = delay;
    }

    /**
     * Reorders wordInfo to set the order in which words animate, after letting each word adjust
     * for any 3D camera rotation. Sort 4 shuffles with length random swaps, 1 reverses, 2 starts
     * in the middle and alternates outward, and 3 starts at the ends and works inward. With one
     * word or none, nothing changes.
     */
    public void adjustWordInfoSort() {
        if(this.wordInfo != null && this.wordInfo.length > 1) {
            int length = this.wordInfo.length;
            int i;
            if(this.hasCameraXRotates || this.hasCameraYRotates) {
                for(i = 0; i < length; ++i) {
                    this.wordInfo[i].adjustFor3D(this.referPointType, this.hasCameraXRotates, this.hasCameraYRotates, this.widthScale);
                }
            }

            if(this.textSort == 4) {
                Random rand = new Random();

                for(i = 0; i < length; ++i) {
                    int p = rand.nextInt(length);
                    int q = rand.nextInt(length);
                    WordInfo swap = this.wordInfo[p];
                    this.wordInfo[p] = this.wordInfo[q];
                    this.wordInfo[q] = swap;
                }
            } else if(this.textSort == 1) {
                WordInfo[] reversed = new WordInfo[length];

                for(i = 0; i < length; ++i) {
                    reversed[i] = this.wordInfo[length - i - 1];
                }

                this.wordInfo = reversed;
            } else if(this.textSort == 2) {
                // With words a to e, half is 2: the later words c, d, e fill the even slots and b,
                // a fill the odd slots, giving c, b, d, a, e.
                int half = length / 2;
                int rest = length - half;
                WordInfo[] sorted = new WordInfo[length];

                for(int j = 0; j < half; ++j) {
                    sorted[j * 2 + 1] = this.wordInfo[half - j - 1];
                }

                for(i = 0; i < rest; ++i) {
                    sorted[i * 2] = this.wordInfo[half + i];
                }

                this.wordInfo = sorted;
            } else if(this.textSort == 3) {
                // With words a to e: e, d, c fill the even slots and a, b the odd slots, giving e,
                // a, d, b, c.
                int half = length / 2;
                int rest = length - half;
                WordInfo[] sorted = new WordInfo[length];

                for(int j = 0; j < half; ++j) {
                    sorted[j * 2 + 1] = this.wordInfo[j];
                }

                for(i = 0; i < rest; ++i) {
                    sorted[i * 2] = this.wordInfo[length - i - 1];
                }

                this.wordInfo = sorted;
            }
        }

    }

    /**
     * Resets the keyed attributes before an effect is edited. The listed settings are read through
     * their getters, the whole others set is dropped, and they are written back, so every other
     * keyed setting, such as emphasis colour, sizes, flip and calm start and end, returns to its
     * default. Because getters substitute defaults, an unset value comes back as an explicit one,
     * such as -1 for the sound path.
     */
    public void beforeModify() {
        int soundPath = this.getSoundPath();
        int afterPlayColor = this.getAfterPlayColor();
        int afterPlayColorIndex = this.getAfterPlayColorIndex();
        this.effectStyle = -1;
        this.isBackAfterPlay = false;
        boolean playShape = this.getPlayShape();
        boolean needPara = this.isNeedParaInterval();
        float interval = this.getParagraphIntervalTime();
        int complex = this.getComplexTextStyle();
        int textStyle = this.getTextStyle();
        int groupid = this.getSpringObject();
        int pathid = this.getPathID();
        int shapeid = this.getShapeID();
        this.setOthers(null);
        this.setSoundPath(soundPath);
        this.setAfterPlayColor(afterPlayColor);
        this.setAfterPlayColorIndex(afterPlayColorIndex);
        this.setPlayShape(playShape);
        this.setParagraphNeedInterval(needPara);
        this.setParagraphIntervalTime(interval);
        this.setComplexTextStyle(complex);
        this.setTextStyle(textStyle);
        this.setSpringObject(groupid);
        this.setPathID(pathid);
        this.setShapeID(shapeid);
        this.setBackAfterPlay(false);
        this.isBadData = false;
    }

    /**
     * Copies through the superclass for another sheet, points the copy at the destination's
     * auxiliary sheet and drops the copy's per-play data so it is rebuilt there. The source binds
     * its own sheet first if it has none.
     */
    @Override
    public DoorsAttribute clone(DoorsSheet srcSheet, int srcExpIDX, DoorsSheet dstSheet, int dstExpIDX, int type) {
        if(this.sheet == null && srcSheet != null) {
            this.sheet = srcSheet.getAuxSheet();
        }

        AnimationInfo cloneInfo = (AnimationInfo)super.clone(srcSheet, srcExpIDX, dstSheet, dstExpIDX, type);
        if(dstSheet != null) {
            cloneInfo.setSheet(dstSheet.getAuxSheet());
        }

        cloneInfo.tempInfoClear();
        return cloneInfo;
    }

    /**
     * Copies the settings with a separate copy of the others attribute set. wordInfo, paraRecord
     * and filterImg are nulled before tempInfoClear, because that method disposes the words,
     * clears the table and recycles the bitmap, which would otherwise reach objects the copy may
     * hold in common with the original.
     */
    @Override
    public Object clone() {
        AnimationInfo cloneInfo = (AnimationInfo)super.clone();
        if(this.others != null) {
            cloneInfo.setOthers(this.others.clone());
        }

        cloneInfo.wordInfo = null;
        cloneInfo.paraRecord = null;
        cloneInfo.filterImg = null;
        cloneInfo.tempInfoClear();
        return cloneInfo;
    }

    /**
     * Releases the temporary graphics, the per-play caches and the detail records.
     */
    @Override
    public void dispose() {
        if(this.tempG != null) {
            this.tempG.dispose();
            this.tempG = null;
        }
        this.tempInfoClear();

        this.infoDetail = null;
    }

    public int getAddSpeed() {
        return this.addSpeed;
    }

    public float getAddedPlayDelay() {
        return this.addedDelayTime;
    }

    public int getAfterPlayColor() {
        int color = AttrUtil.getInt(this.others, 16149);
        return !AttrUtil.isSet(color)?721:color;
    }

    public int getAfterPlayColorIndex() {
        int index = AttrUtil.getInt(this.others, 16148);
        return !AttrUtil.isSet(index)?-1:index;
    }

    /**
     * Resolves scheme slots 0 to 7 on the slide; any other index gives 721, the same value
     * getAfterPlayColor returns when unset.
     */
    public int getAfterPlaySchemeColor(BasicSlide slide) {
        int index = this.getAfterPlayColorIndex();
        return index > -1 && index < 8?slide.getColorScheme().getOriginalValue(index).getRGB():721;
    }

    /**
     * Derives and caches the target kind: 2 for a single paragraph, 1 when the complex text style
     * is unset, 0 when it is 0. Other styles keep the last cached value, which starts at -1.
     * setStartEndFrames uses the cached value to choose the reference rectangle.
     */
    public int getAnimationObjType() {
        if(this.paraOffset != -1) {
            this.animationObjType = 2;
        } else {
            int type = this.getComplexTextStyle();
            if(type == -1) {
                this.animationObjType = 1;
            } else if(type == 0) {
                this.animationObjType = 0;
            }
        }

        return this.animationObjType;
    }

    public int getAnimationType() {
        return this.animationType;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    /**
     * True only when the stored value is 1.
     */
    public boolean getAutoFlip() {
        boolean yes = true;
        int isOutFlip = AttrUtil.getInt(this.others, 16132);
        yes = AttrUtil.isSet(isOutFlip) && isOutFlip == 1;
        return yes;
    }

    @Override
    public byte[] getBytes(DoorsSheet doorsSheet, int exportIDX) {
        return null;
    }

    /**
     * Unlike most flags here, calm start and calm end count as on when unset.
     */
    public boolean getCalmEnd() {
        int value = AttrUtil.getInt(this.others, 16131);
        return !AttrUtil.isSet(value) || value == 1;
    }

    public boolean getCalmStart() {
        int value = AttrUtil.getInt(this.others, 16130);
        return !AttrUtil.isSet(value) || value == 1;
    }

    public int getColNumber() {
        return this.colNumber;
    }

    public int getComplexTextStyle() {
        int index = AttrUtil.getInt(this.others, 16142);
        return !AttrUtil.isSet(index)?-1:index;
    }

    @Override
    public long getDoorsObjectSize(int exportIDX) {
        return 0L;
    }

    @Override
    public int getDoorsObjectType() {
        return 2293760;
    }

    /**
     * Values above 4 are stored back as the default 2.
     */
    public int getEffectAfterPlay() {
        if(this.effectAfterPlay > 4) {
            this.effectAfterPlay = 2;
        }

        return this.effectAfterPlay;
    }

    public int getEffectIndex() {
        return this.effectIndex;
    }

    public int getEffectStyle() {
        return this.effectStyle;
    }

    public int getEffectType() {
        return this.effectType;
    }

    public int getEmphColor() {
        int color = AttrUtil.getInt(this.others, 16121);
        return !AttrUtil.isSet(color)?-1:color;
    }

    public int getEmphColorIndex() {
        int index = AttrUtil.getInt(this.others, 16120);
        return !AttrUtil.isSet(index)?-1:index;
    }

    /**
     * Reads the name back from the sheet's object table 24 using the stored index; the sheet must
     * be set.
     */
    public String getEmphFont() {
        int index = AttrUtil.getInt(this.others, 32755);
        return (String)this.sheet.getCellObject(24, index);
    }

    public int getEmphFontStyle() {
        return AttrUtil.getInt(this.others, 16122);
    }

    public int getEmphRotoalDirect() {
        int value = AttrUtil.getInt(this.others, 16125);
        return !AttrUtil.isSet(value)?0:value;
    }

    /**
     * A factor, 1.5 when unset. Scale and font size use it as a multiplier, rotation as degrees
     * and alpha as 100 minus it in percent.
     */
    public float getEmphScaleCustomSize() {
        float scale = AttrUtil.getFloat(this.others, 16118);
        return !AttrUtil.isFloatSet(scale)?1.5F:scale;
    }

    /**
     * Reduced modulo 3, so a non-negative value gives 0, 1 or 2; 0 when unset.
     */
    public int getEmphScaleDirect() {
        int direction = AttrUtil.getInt(this.others, 16119);
        return AttrUtil.isSet(direction)?direction % 3:0;
    }

    public int getEmphScaleSize() {
        int size = AttrUtil.getInt(this.others, 16117);
        return !AttrUtil.isSet(size)?2:size;
    }

    public int getEndFrame() {
        return this.endFrame;
    }

    public float getEndTime() {
        return this.endTime;
    }

    /**
     * Applies this effect's values for frame frameIDX to the projector and the graphics composite,
     * then returns g. Repeating effects first fold the frame into one pass, and the frame is
     * clamped to endFrame - 1; bad data or a frame before startFrame leaves both untouched. Each
     * operation bit selects which precomputed array is read, and an index past the end falls back
     * to the array's last slot. setStartEndFrames must have filled the arrays.
     */
    public GraphicsContext getGraphics(GraphicsContext g, int frameIDX, Projector projector) {
        if(this.isBadData) {
            return g;
        } else {
            // Repeats replay one pass: startFrame 25, frameCount 50 and frame 130 give (105 % 50)
            // + 25 = 30. With limitRepeat, frames past maxShapeFrame hold the last frame instead
            // of wrapping.
            if(this.repeat != 0) {
                if(projector.limitRepeat) {
                    if(frameIDX >= this.maxShapeFrame) {
                        frameIDX = this.maxShapeFrame - 1;
                    } else {
                        frameIDX = (frameIDX - this.startFrame) % this.frameCount + this.startFrame;
                    }
                } else {
                    frameIDX = (frameIDX - this.startFrame) % this.frameCount + this.startFrame;
                }
            }

            // A finished effect shows its final frame whatever frame is asked for.
            if(this.isAnimationEnd) {
                frameIDX = this.endFrame - 1;
            } else {
                if(frameIDX < this.startFrame) {
                    return g;
                }

                if(frameIDX >= this.endFrame) {
                    frameIDX = this.endFrame - 1;
                }
            }

            int oper = this.operation;
            if((oper & 512) != 0) {
                projector.fontName = this.font;
            }

            // From here on, frameIDX counts from the effect's start, matching the array indexes.
            frameIDX -= this.startFrame;
            // Sound is handed over once per setStartEndFrames: a sound index above 1, or a
            // separate sound path, is passed on.
            if(this.soundInit) {
                this.soundInit = false;
                if(this.soundIndex > 1 || this.otherSoundIndex != -1) {
                    projector.actionType = this.soundIndex;
                    projector.actionIndex = this.otherSoundIndex;
                }
            }

            if((oper & 4096) != 0) {
                projector.fontStyle |= this.fontStyle[frameIDX];
            }

            projector.referPointX = this.referPointX;
            projector.referPointY = this.referPointY;
            // An entrance directly after an exit starts from a clean projector: the exit's move,
            // alpha, scale, shear and rotation are cleared.
            if(projector.lastEffectType == 2 && this.effectType == 0) {
                projector.moveY = 0.0D;
                projector.moveX = 0.0D;
                projector.hasMove = false;
                if(projector.hasAlpha) {
                    projector.hasAlpha = false;
                    g.setComposite(AlphaComposite.f);
                }

                projector.hasScale = false;
                projector.hasShear = false;
                projector.hasShear = false;
                projector.hasRotate = false;
            }

            int maxPixNum;
            // The position is updated only if no earlier effect has moved the object, or while the
            // projector's move frame is within this effect's frames. In the second case moveFrame
            // follows the current frame, capped at maxFrame - 1.
            if((oper & 1) != 0 || (oper & 1048576) != 0) {
                boolean changed = false;
                if(projector.moveFrame <= this.maxFrame - 1) {
                    changed = true;
                }

                if(!projector.hasMove || changed) {
                    if(changed) {
                        projector.moveFrame = projector.currentFrame > this.maxFrame - 1?this.maxFrame - 1:projector.currentFrame;
                    }

                    projector.hasMove = true;
                    // Pair index: frame 10 reads positions[20] and positions[21], and a frame past
                    // the end uses the last pair.
                    maxPixNum = frameIDX * 2;
                    if(maxPixNum >= this.positions.length) {
                        maxPixNum = this.positions.length - 2;
                    }

                    projector.moveX = this.positions[maxPixNum];
                    projector.moveY = this.positions[maxPixNum + 1];
                    if(this.rototalWithPath && this.rototals != null) {
                        projector.hasRotate = true;
                        // Path angles are stored per point, so they use the pair index halved.
                        projector.rotation = this.rototals[maxPixNum / 2];
                    }
                }
            }

            // The halo radius is read at the same index as the shape clip; text clips clamp to
            // their own length.
            if((oper & 16) != 0) {
                maxPixNum = frameIDX;
                if(this.clips != null) {
                    if(frameIDX < this.clips.length) {
                        maxPixNum = frameIDX;
                    } else {
                        maxPixNum = this.clips.length - 1;
                    }

                    if(this.haloClipRadius != null) {
                        projector.haloRadius = this.haloClipRadius[maxPixNum];
                    }

                    projector.clip = this.clips[maxPixNum];
                }

                if(this.textClips != null) {
                    if(maxPixNum >= this.textClips.length) {
                        maxPixNum = this.textClips.length - 1;
                    }

                    projector.textClip = this.textClips[maxPixNum];
                }

                projector.operation |= 16;
            }

            if((oper & 2) != 0 || (oper & 8388608) != 0) {
                maxPixNum = frameIDX;
                if(frameIDX >= this.rototals.length) {
                    maxPixNum = this.rototals.length - 1;
                }

                projector.hasRotate = true;
                // Added to any path rotation set above, so the two combine.
                projector.rotation += this.rototals[maxPixNum];
            }

            if((oper & 4) != 0 || (oper & 2097152) != 0) {
                if(frameIDX < this.xScales.length && frameIDX < this.yScales.length) {
                    maxPixNum = frameIDX;
                } else {
                    maxPixNum = this.xScales.length - 1;
                }

                // A second scale effect on the same projector is averaged with the first: 1.2 and
                // 0.8 give 1.0. A zero result is floored at 0.001.
                projector.scaleX = projector.hasScale?(this.xScales[maxPixNum] + projector.scaleX) / 2.0F:this.xScales[maxPixNum];
                projector.scaleY = projector.hasScale?(this.yScales[maxPixNum] + projector.scaleY) / 2.0F:this.yScales[maxPixNum];
                projector.hasScale = true;
                if(projector.scaleX == 0.0F) {
                    projector.scaleX = 0.001F;
                }

                if(projector.scaleY == 0.0F) {
                    projector.scaleY = 0.001F;
                }
            }

            if((oper & 8) != 0 || (oper & 4194304) != 0) {
                if(frameIDX < this.xShears.length && frameIDX < this.yShears.length) {
                    maxPixNum = frameIDX;
                } else {
                    maxPixNum = this.xShears.length - 1;
                }

                projector.hasShear = true;
                projector.shearX = this.xShears[maxPixNum];
                projector.shearY = this.yShears[maxPixNum];
                // Each offset is the negated reference point minus objR's width or height times
                // the shear: reference x 100, width 200 and shear 0.1 give -120.
                projector.shearOffsetX = -this.referPointX - this.objR.getWidth() * this.xShears[maxPixNum];
                projector.shearOffsetY = -this.referPointY - this.objR.getHeight() * this.yShears[maxPixNum];
            }

            // Stored colours are ARGB ints, so their alpha carries into the Color.
            if((this.operation & 32) != 0) {
                maxPixNum = frameIDX;
                if(frameIDX >= this.backgrounds.length) {
                    maxPixNum = this.backgrounds.length - 1;
                }

                projector.fillColor = new Color(this.backgrounds[maxPixNum], true);
            }

            if((this.operation & 64) != 0) {
                maxPixNum = frameIDX;
                if(frameIDX >= this.lineColor.length) {
                    maxPixNum = this.lineColor.length - 1;
                }

                projector.lineColor = new Color(this.lineColor[maxPixNum], true);
            }

            if((this.operation & 256) != 0) {
                maxPixNum = frameIDX;
                if(frameIDX >= this.alphas.length) {
                    maxPixNum = this.alphas.length - 1;
                }

                projector.hasAlpha = true;
                // The frame's opacity becomes the composite's alpha; hasAlpha lets a following
                // entrance reset it.
                g.setComposite(AlphaComposite.getInstance(3, this.alphas[maxPixNum]));
            }

            if((this.operation & 1024) != 0) {
                maxPixNum = frameIDX;
                if(frameIDX >= this.fontSize.length) {
                    maxPixNum = this.fontSize.length - 1;
                }

                projector.fontSize = this.fontSize[maxPixNum];
            }

            if((this.operation & 2048) != 0) {
                maxPixNum = frameIDX;
                if(frameIDX >= this.fontColor.length) {
                    maxPixNum = this.fontColor.length - 1;
                }

                projector.fontColor = new Color(this.fontColor[maxPixNum], true);
            }

            // Bits 32768 and 65536 tell whether the shape or text effect is still running: true
            // until the last frame.
            if((32768 & this.operation) != 0) {
                if(frameIDX >= this.endFrame - 1) {
                    projector.effectPlaying = false;
                } else {
                    projector.effectPlaying = true;
                }
            }

            if((65536 & this.operation) != 0) {
                if(frameIDX >= this.endFrame - 1) {
                    projector.textEffectPlaying = false;
                } else {
                    projector.textEffectPlaying = true;
                }
            }

            // One Matrix is reused across frames. projector.cameraMatrix points at it, so its
            // contents change on the next call.
            if(this.matrix == null) {
                this.matrix = new Matrix();
            } else {
                this.matrix.reset();
            }

            // The camera state is saved, rotated or translated, read into the matrix and restored,
            // so each frame's matrix reflects only that frame's values.
            if((131072 & this.operation) != 0) {
                maxPixNum = frameIDX;
                if(frameIDX >= this.endFrame - 1) {
                    maxPixNum = this.cameraXRotates.length - 1;
                }

                if(this.camera3d == null) {
                    this.camera3d = new Camera();
                }

                this.camera3d.save();
                this.camera3d.rotate(this.cameraXRotates[maxPixNum], this.cameraYRotates[maxPixNum], this.cameraZRotates[maxPixNum]);
                this.camera3d.getMatrix(this.matrix);
                this.camera3d.restore();
                projector.cameraMatrix = this.matrix;
            }

            if((262144 & this.operation) != 0) {
                maxPixNum = frameIDX;
                if(frameIDX >= this.endFrame - 1) {
                    maxPixNum = this.endFrame - 1;
                }

                if(this.camera3d == null) {
                    this.camera3d = new Camera();
                }

                this.camera3d.save();
                this.camera3d.translate(this.cameraXTranslates[maxPixNum], this.cameraYTranslates[maxPixNum], this.cameraZTranslates[maxPixNum]);
                this.camera3d.getMatrix(this.matrix);
                this.camera3d.restore();
                projector.cameraMatrix = this.matrix;
            }

            oper = this.operation;
            // Filter strip: it is removed on the last frame. Before that, the bitmap, the final
            // shape and that frame's strip position from filterPos are passed on.
            if((oper & 16777216) != 0) {
                if(frameIDX >= this.endFrame - 1) {
                    projector.filterImage = null;
                    projector.hasFilter = false;
                } else {
                    projector.filterImage = this.filterImg;
                    projector.hasFilter = true;
                    projector.filterShape = this.finalShape;
                    frameIDX *= 2;
                    projector.filterX = this.filterPos[frameIDX];
                    projector.filterY = this.filterPos[frameIDX + 1];
                }
            }

            // 5632 is the font style, font size and font name bits together (4096 + 1024 + 512).
            projector.fontChanged = (oper & 5632) != 0;
            return g;
        }
    }

    public int getGroupTextId() {
        int id = AttrUtil.getInt(this.others, 16578);
        return !AttrUtil.isSet(id)?-1:id;
    }

    public int getGrpId() {
        int grpid = AttrUtil.getInt(this.others, 16575);
        return !AttrUtil.isSet(grpid)?-1:grpid;
    }

    @Override
    public int getInternalType() {
        return 2293760;
    }

    public Color getLastBackground() {
        return this.backgrounds != null?new Color(this.backgrounds[this.backgrounds.length - 1], true):null;
    }

    public Color getLastFontColor() {
        return this.fontColor != null?new Color(this.fontColor[this.fontColor.length - 1], true):null;
    }

    public float getLastFontSize() {
        return this.fontSize != null?this.fontSize[this.fontSize.length - 1]:-1.0F;
    }

    public int getLastFontStyle() {
        return this.fontStyle != null?this.fontStyle[this.fontStyle.length - 1]:0;
    }

    /**
     * Renders the final frame and records whether this was an exit or an entrance; the next
     * effect's getGraphics uses that to clear leftover exit state.
     */
    public GraphicsContext getLastGraphics(GraphicsContext g, Projector pro) {
        GraphicsContext onG = this.getGraphics(g, this.endFrame - 1, pro);
        if(this.effectType == 2) {
            pro.lastEffectType = 2;
        } else if(this.effectType == 0) {
            pro.lastEffectType = 0;
        }

        return onG;
    }

    public Color getLastLineColor() {
        return this.lineColor != null?new Color(this.lineColor[this.lineColor.length - 1], true):null;
    }

    /**
     * Lag between words as a percent of one pass; 10 when unset.
     */
    public float getLetterDelay() {
        float timeFloat = AttrUtil.getFloat(this.others, 16151);
        return !AttrUtil.isFloatSet(timeFloat)?10.0F:timeFloat;
    }

    public int getMaxFrame() {
        return this.maxFrame;
    }

    public int getMaxShapeFrame() {
        return this.maxShapeFrame;
    }

    public float getMoveX() {
        return this.moveX;
    }

    public float getMoveY() {
        return this.moveY;
    }

    public int getMovieOperate() {
        int oper = AttrUtil.getInt(this.others, 16116);
        return !AttrUtil.isSet(oper)?-1:oper;
    }

    public int getMoviePlayStart() {
        int start = AttrUtil.getInt(this.others, 16133);
        return !AttrUtil.isSet(start)?0:start;
    }

    public int getMoviePlayStartTime() {
        int time = AttrUtil.getInt(this.others, 16134);
        return !AttrUtil.isSet(time)?0:time;
    }

    public int getMovieStop() {
        int id = AttrUtil.getInt(this.others, 16135);
        return !AttrUtil.isSet(id)?0:id;
    }

    public int getMovieStopAfterSlide() {
        int num = AttrUtil.getInt(this.others, 16136);
        return !AttrUtil.isSet(num)?0:num;
    }

    /**
     * Before initOperation has run, this looks the bitmask up in the table for the effect type.
     * Rows are pairs, so the index is effectIndex * 2. It builds no infoDetail and leaves
     * hasInitSet alone. Custom paths give 1 and type 4 gives 0, and an index outside the table
     * keeps the current operation.
     */
    public int getOperation() {
        if(this.hasInitSet) {
            return this.operation;
        } else {
            int tempType = this.effectIndex * 2;
            if(this.effectType == 0) {
                if(tempType > -1 && tempType < SheetView.entranceOperations.length) {
                    this.operation = SheetView.entranceOperations[tempType];
                }
            } else if(this.effectType == 1) {
                if(tempType > -1 && tempType < SheetView.emphasisOperations.length) {
                    this.operation = SheetView.emphasisOperations[tempType];
                }
            } else if(this.effectType == 2) {
                if(tempType > -1 && tempType < SheetView.exitOperations.length) {
                    this.operation = SheetView.exitOperations[tempType];
                }
            } else if(this.effectType == 3) {
                this.operation = 1;
            } else if(this.effectType == 4) {
                this.operation = 0;
            }

            return this.operation;
        }
    }

    public int getOrderID() {
        return this.orderID;
    }

    public int getPaintWordIndex() {
        return this.paintWordIndex;
    }

    public int getPaintWordLen() {
        return this.paintWordLen;
    }

    public int[] getParaSE(int idx) {
        return this.paraRecord != null?this.paraRecord.get(idx):null;
    }

    public int getParagraphIndex() {
        return this.paraOffset;
    }

    public float getParagraphIntervalTime() {
        float value = AttrUtil.getFloat(this.others, 16143);
        return !AttrUtil.isFloatSet(value)?0.0F:value;
    }

    public int getPathID() {
        int id = AttrUtil.getInt(this.others, 16115);
        return !AttrUtil.isSet(id)?-1:id;
    }

    public int getPeriod() {
        int num = AttrUtil.getInt(this.others, 16140);
        return !AttrUtil.isSet(num)?2:num;
    }

    /**
     * Start times above 86399 seconds read as no delay.
     */
    public float getPlayDelay() {
        return this.startTime > 86399.0F?0.0F:this.startTime;
    }

    public boolean getPlayShape() {
        int isAni = AttrUtil.getInt(this.others, 16144);
        return !AttrUtil.isSet(isAni) || isAni == 1;
    }

    public float getPlayTime() {
        return this.playTime;
    }

    /**
     * Looping or opened playback ends at endFrame; otherwise the result is maxFrame, which
     * includes repeats and word lag.
     */
    public int getRealMaxFrame(boolean open) {
        return !this.canPlay && !open?this.maxFrame:this.endFrame;
    }

    public Hashtable<Integer, int[]> getRecordParaInfo() {
        return this.paraRecord;
    }

    public int getReferPointType() {
        return this.referPointType;
    }

    /**
     * Values above 7 are stored back as 7.
     */
    public int getRepeat() {
        if(this.repeat > 7) {
            this.repeat = 7;
        }

        return this.repeat;
    }

    public int getRepeatNum() {
        return this.repeatNum;
    }

    public int getRotationDirect() {
        return this.rotationDirect;
    }

    public int getRotationRange() {
        return this.rotationRange;
    }

    public int getRototalAdjust() {
        int rototalValue = AttrUtil.getInt(this.others, 16433);
        return !AttrUtil.isSet(rototalValue)?0:rototalValue;
    }

    /**
     * Returns the window of words being painted, with start and end both clamped to the last word:
     * 10 words, index 8 and length 10 give {8, 9}. Null when there are no words.
     */
    public int[] getSE() {
        if(this.wordInfo != null && this.wordInfo.length > 0) {
            int total = this.wordInfo.length;
            int end = this.paintWordIndex;

            end += this.paintWordLen;
            int start = this.paintWordIndex;
            if(start >= total) {
                start = total - 1;
            }

            if(end >= total) {
                end = total - 1;
            }

            return new int[]{start, end};
        } else {
            return null;
        }
    }

    public int getShapeID() {
        int id = AttrUtil.getInt(this.others, 16384);
        return !AttrUtil.isSet(id)?0:id;
    }

    public DoorsSheet getSheet() {
        return this.sheet;
    }

    public int getSmartartGroupshape() {
        int id = AttrUtil.getInt(this.others, 16574);
        return !AttrUtil.isSet(id)?-1:id;
    }

    public int getSoundAmount() {
        int amount = AttrUtil.getInt(this.others, 16146);
        return !AttrUtil.isSet(amount)?50:amount;
    }

    public int getSoundIndex() {
        return this.soundIndex;
    }

    public int getSoundPath() {
        int index = AttrUtil.getInt(this.others, 32756);
        return !AttrUtil.isSet(index)?-1:index;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getSpringObject() {
        int id = AttrUtil.getInt(this.others, 16141);
        return !AttrUtil.isSet(id)?-1:id;
    }

    /**
     * Values above 2 are stored back as 0.
     */
    public int getStartCondition() {
        if(this.startCondition > 2) {
            this.startCondition = 0;
        }

        return this.startCondition;
    }

    public int getStartFrame() {
        return this.startFrame;
    }

    public float getStartTime() {
        return this.startTime;
    }

    public AffineTransform getTempAffineTransform() {
        return this.tempAT;
    }

    public ESimpleAttributeSet getTempAttributeSet() {
        return this.attr;
    }

    public GraphicsContext getTempGraphics() {
        return this.tempG;
    }

    public float getTextDelayFrame() {
        return this.textDelayFrame;
    }

    public int getTextOnceTotalFrame() {
        return this.textOnceTotalFrame;
    }

    public int getTextStyle() {
        int value = AttrUtil.getInt(this.others, 16150);
        return !AttrUtil.isSet(value)?0:value;
    }

    /**
     * Returns the effect's end in seconds, repeats included; repeat modes above 5 zero repeatNum
     * first. For a shape, not looping, start 1, end 1.5, repeatNum 3 and no extra delay give 1.5 +
     * 0.5 * 2 = 2.5. Text instead adds the span times (words - 1) times the letter delay fraction
     * times the count, which is at least 1. In loop state the time is measured from 0 using
     * endTime.
     */
    public float getTotalRepeatTime() {
        if(this.repeat > 5) {
            this.repeatNum = 0;
        }

        int repeatTime = this.getTextStyle();
        if(repeatTime > 0 && this.wordInfo != null) {
            float letter1 = this.getLetterDelay() / 100.0F;
            int len1 = this.getTextStyle() == 0?0:this.wordInfo.length - 1;
            return this.isLoopStatus?this.endTime - this.startTime + (this.endTime - this.startTime) * len1 * letter1 * (float)(this.repeatNum != 0?this.repeatNum:1):this.endTempTime + this.addedDelayTime + (this.endTempTime - this.startTime) * len1 * letter1 * (float)(this.repeatNum != 0?this.repeatNum:1);
        } else {
            return this.isLoopStatus?this.endTime - this.startTime + (this.endTime - this.startTime) * (float)(this.repeatNum != 0?this.repeatNum - 1:0):this.endTempTime + this.addedDelayTime + (this.endTempTime - this.startTime) * (float)(this.repeatNum != 0?this.repeatNum - 1:0);
        }
    }


    public int getValue(int key) {
        return AttrUtil.getInt(this.others, key);
    }

    /**
     * There is no range check, so index must lie within wordInfo.
     */
    public WordInfo getWordInfo(int index) {
        return this.wordInfo != null?this.wordInfo[index]:null;
    }

    public WordInfo[] getWordInfos() {
        return this.wordInfo;
    }

    public void initFrame(int mode) {
        this.initFrame(mode, false, 0);
    }

    /**
     * Turns seconds into frames at TT per second. In loop state the pass starts at frame 0 and
     * lasts the stored span. Otherwise start and end include the added delay and startSaveFrame,
     * and openTextSE moves startFrame back by startSaveFrame while keeping frameCount. Start 1.0,
     * end 1.5 and save 10 give frames 60 to 85 (count 25) without openTextSE and 50 to 85 (count
     * 25) with it.
     */
    public void initFrame(int mode, boolean openTextSE, int startSaveFrame) {
        if(this.isLoopStatus) {
            this.startFrame = 0;
            this.endFrame = Math.round((this.endTime - this.startTime) * (float) TT);
            this.frameCount = this.endFrame - this.startFrame;
        } else {
            this.startFrame = Math.round((this.addedDelayTime + this.startTime) * (float) TT) + (openTextSE?0:startSaveFrame);
            this.endFrame = Math.round((this.addedDelayTime + this.endTempTime) * (float) TT) + startSaveFrame;
            this.frameCount = this.endFrame - this.startFrame - (openTextSE?startSaveFrame:0);
        }

        this.playMode = mode;
    }

    /**
     * Prepares a play: resets the end state and delay, enforces a minimum played span and resolves
     * random effects. On first use, or after setEffectInfo or setEffectStyle, it also picks
     * operation, infoDetail and the duration from the effect tables.
     */
    public void initOperation() {
        this.isAnimationEnd = false;
        this.addedDelayTime = 0.0F;
        this.noFillAndLine = false;
        this.setSpeed(this.speed);
        this.endTempTime = this.endTime;
        // A stored span of 0.1 s is played as 0.28 s through endTempTime, while endTime keeps the
        // 0.1 s span.
        if(this.endTime - this.startTime < 0.28) {
            this.endTempTime = this.startTime + 0.28F;
        }

        this.radomIndex = -1;
        this.isBadData = false;
        // Entrance 16 and exit 15 mean a random effect. A new index from 0 to 50 is drawn until it
        // is neither 15 nor 16, with entrance 12 and exit 11 bumped to the next index. The
        // original index waits in radomIndex until setStartEndFrames restores it, and the drawn
        // effect plays at speed 4.
        boolean isRandom = this.effectType == 0 && this.effectIndex == 16 || this.effectType == 2 && this.effectIndex == 15;
        if(isRandom) {
            this.radomIndex = this.effectIndex;

            while(this.effectIndex == 16 || this.effectIndex == 15) {
                this.effectIndex = (int)(Math.random() * 51.0D);
                if(this.effectIndex == 12 && this.effectType == 0 || this.effectIndex == 11 && this.effectType == 2) {
                    ++this.effectIndex;
                }
            }

            this.setEffectInfo(this.effectType, this.effectIndex);
            this.speed = 4;
        }

        if(!this.hasInitSet) {
            // Re-derives endTime from the speed preset; a custom speed of -1 keeps playTime.
            this.setSpeed(this.speed);
            this.hasInitSet = true;
            if(this.effectType == 0 && this.effectIndex == 2 || this.effectType == 2 && this.effectIndex == 17) {
                this.setSpeed(4);
            }

            if(this.effectType == 0) {
                if(this.effectIndex > 51) {
                    this.effectIndex = 16;
                }

                // The tables hold pairs, hence index * 2. A style row is grouped in threes per
                // style (detail records, path type, clip type), and a style beyond the row falls
                // back to the first.
                int tableIndex = this.effectIndex * 2;
                if(tableIndex > -1 && tableIndex < SheetView.entranceOperations.length) {
                    this.operation = SheetView.entranceOperations[tableIndex];
                    int[] styles = SheetView.entranceStyles[this.effectIndex];
                    int index = this.effectStyle < 0?0:this.effectStyle * 3;
                    index = index > styles.length - 3?0:index;
                    this.infoDetail = SheetView.entranceDetails[styles[index]];
                }

                if(this.effectIndex == 12) {
                    this.setBackAfterPlay(true);
                }
            } else if(this.effectType == 1) {
                if(this.effectIndex > 30) {
                    this.effectIndex = 0;
                } else if(this.effectIndex == 18) {
                    this.setPlayShape(false);
                }

                int tableIndex = this.effectIndex * 2;
                if(tableIndex > -1 && tableIndex < SheetView.emphasisOperations.length) {
                    // A whole-shape emphasis without a text style drops the font name, font colour
                    // and font style bits (6656 = 4096 + 2048 + 512). A paragraph target drops
                    // bits 32, 64 and 128 (224), which include the fill and line colour bits.
                    boolean para = this.paraOffset != -1;
                    int textStyle = this.getComplexTextStyle();
                    this.operation = SheetView.emphasisOperations[tableIndex];
                    if(!para && textStyle == -1) {
                        this.operation &= -6657;
                    } else if(this.paraOffset > -1) {
                        this.operation &= -225;
                    }

                    // For emphasis, the pair's second int selects the detail records.
                    this.infoDetail = SheetView.emphasisDetails[SheetView.emphasisOperations[tableIndex + 1]];
                }
            } else if(this.effectType == 2) {
                if(this.effectIndex > 51) {
                    this.effectIndex = 15;
                }

                int tableIndex = this.effectIndex * 2;
                if(tableIndex > -1 && tableIndex < SheetView.exitOperations.length) {
                    this.operation = SheetView.exitOperations[tableIndex];
                    int[] styles = SheetView.exitStyles[this.effectIndex];
                    int index = this.effectStyle < 0?0:this.effectStyle * 3;
                    index = index > styles.length - 3?0:index;
                    this.infoDetail = SheetView.exitDetails[styles[index]];
                }
            } else if(this.effectType == 3) {
                this.operation = 1;
                // Custom paths use one motion record: a single segment from 0 to 100 percent with
                // progress 0 to 100 and path type 0. With no times set at all, the span becomes 2
                // s.
                this.infoDetail = new int[]{1, 5, 0, 100, 0, 100, 0};
                if(this.startTime == 0.0F && this.endTempTime == 0.0F) {
                    this.setSpeed(2);
                }
            } else if(this.effectType == 4) {
                this.operation = 0;
                this.infoDetail = null;
            }

            // 2 when font size animates, 1 when font style, colour or name does, else 0.
            if((this.operation & 1024) != 0) {
                this.animationType = 2;
            } else if((this.operation & 6656) != 0) {
                this.animationType = 1;
            } else {
                this.animationType = 0;
            }

        }
    }

    public boolean isAnimationEnd() {
        return this.isAnimationEnd;
    }

    public boolean isBackAfterPlay() {
        return this.isBackAfterPlay;
    }

    public boolean isBadData() {
        return this.isBadData;
    }

    public boolean isCanBounce() {
        return this.canBounce;
    }

    public boolean isHideMovieWhenNoPlay() {
        int ishid = AttrUtil.getInt(this.others, 16137);
        return AttrUtil.isSet(ishid) && ishid != 0;
    }

    public boolean isLoopStatus() {
        return this.isLoopStatus;
    }

    public boolean isNeedParaInterval() {
        int need = AttrUtil.getInt(this.others, 16019);
        return AttrUtil.isSet(need) && need == 1;
    }

    public boolean isQuiet() {
        int isMute = AttrUtil.getInt(this.others, 16147);
        return AttrUtil.isSet(isMute) && isMute != 0;
    }

    public boolean isReverse() {
        int reverse = AttrUtil.getInt(this.others, 16145);
        return AttrUtil.isSet(reverse) && reverse == 1;
    }

    public boolean isRototalWithPath() {
        int isWith = AttrUtil.getInt(this.others, 16153);
        return AttrUtil.isSet(isWith) && isWith == 1;
    }

    public boolean isShade() {
        return this.isShade;
    }

    public boolean isZoomToAllScreen() {
        int full = AttrUtil.getInt(this.others, 16138);
        return AttrUtil.isSet(full) && full != 0;
    }

    public void justSave(RealTimeSaver realTimeSaver, DoorsSheet sheet, int shapeID, int index, boolean onlyID, int orgIndex) {
    }

    /**
     * Picks the first word to paint at frame frameIDX. During the first frameCount frames of a
     * text pass it is 0; after that it advances one word per textDelayFrame and wraps after words
     * + 1. With frameCount 50, textDelayFrame 5 and a relative frame of 62, 12 / 5 + 1 = 3.4 gives
     * 3.
     */
    public void refreshPaintWordIndex(int frameIDX) {
        if(this.wordInfo != null && this.wordInfo.length > 0) {
            frameIDX = (frameIDX - this.startFrame) % this.textOnceTotalFrame;
            this.paintWordIndex = frameIDX < this.frameCount?0:(int)((float)(frameIDX - this.frameCount) / this.textDelayFrame + 1.0F) % (this.wordInfo.length + 1);
        }

    }

    public void removeSpringObject() {
        this.others = AttrUtil.remove(this.others, 16141);
    }

    public void setAddSpeed(int addSpeed) {
        this.addSpeed = addSpeed;
    }

    public void setAfterPlayColor(int color) {
        this.others = AttrUtil.setInt(this.others, 16149, color, false);
    }

    public void setAfterPlayColorIndex(int index) {
        this.others = AttrUtil.setInt(this.others, 16148, index, false);
    }

    public void setAnimationEnd(boolean animationEnd) {
        this.isAnimationEnd = animationEnd;
    }

    /**
     * Turning flip on doubles the played span and turning it off halves it, stored as a custom
     * play time, so 1 s becomes 2 s. Asking for the current state changes nothing.
     */
    public void setAutoFlip(boolean autoFlip) {
        boolean isFlip = this.getAutoFlip();
        float pt;
        if(isFlip && !autoFlip) {
            pt = (this.endTempTime - this.startTime) / 2.0F;
        } else if(!isFlip && autoFlip) {
            pt = (this.endTempTime - this.startTime) * 2.0F;
        } else {
            return;
        }

        this.setPlayTime(pt);
        this.others = AttrUtil.setInt(this.others, 16132, autoFlip?1:0, false);
    }

    public void setBackAfterPlay(boolean isBackAfterPlay) {
        this.isBackAfterPlay = isBackAfterPlay;
    }

    public void setBadData(boolean isBadData) {
        this.isBadData = isBadData;
    }

    public void setCalmEnd(boolean calm) {
        this.others = AttrUtil.setInt(this.others, 16131, calm?1:0, false);
    }

    public void setCalmStart(boolean calm) {
        this.others = AttrUtil.setInt(this.others, 16130, calm?1:0, false);
    }

    public void setCanBounce(boolean canBounce) {
        this.canBounce = canBounce;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public void setColNumber(int colNumber) {
        this.colNumber = colNumber;
    }

    public void setComplexTextStyle(int textStyle) {
        this.others = AttrUtil.setInt(this.others, 16142, textStyle, false);
    }

    public void setEffectAfterPlay(int effectAfterPlay) {
        this.effectAfterPlay = effectAfterPlay;
    }

    public void setEffectIndex(int index) {
        this.effectIndex = index;
    }

    /**
     * Types above 5 become entrance 16, the random entrance. Clearing hasInitSet makes the next
     * initOperation rebuild operation and infoDetail.
     */
    public void setEffectInfo(int t, int v) {
        if(t > 5) {
            t = 0;
            v = 16;
        }

        this.effectType = t;
        this.effectIndex = v;
        this.hasInitSet = false;
    }

    /**
     * Clears hasInitSet because the style chooses the detail records.
     */
    public void setEffectStyle(int style) {
        this.effectStyle = style;
        this.hasInitSet = false;
    }

    public void setEffectType(int type) {
        this.effectType = type;
    }

    public void setEmphColor(int color) {
        this.others = AttrUtil.setInt(this.others, 16121, color, false);
    }

    public void setEmphColorIndex(int colorIndex) {
        this.others = AttrUtil.setInt(this.others, 16120, colorIndex, false);
    }

    public void setEmphFont(int index) {
        this.others = AttrUtil.setInt(this.others, 32755, index, false);
    }

    /**
     * Stores the name in the sheet's object table 24 and keeps its index, which getEmphFont reads
     * back; the sheet must be set.
     */
    public void setEmphFont(String fontName) {
        int index = this.sheet.setCellObject(24, fontName);
        this.others = AttrUtil.setInt(this.others, 32755, index, false);
    }

    public void setEmphFontStyle(int style) {
        this.others = AttrUtil.setInt(this.others, 16122, style, false);
    }

    /**
     * Adds style bits to those already stored instead of replacing them.
     */
    public void setEmphFontStyleForFc(int style) {
        int old = this.getEmphFontStyle();
        int value = style | (!AttrUtil.isSet(old)?0:old);
        this.others = AttrUtil.setInt(this.others, 16122, value, false);
    }

    public void setEmphRotoalDirect(int direction) {
        this.others = AttrUtil.setInt(this.others, 16125, direction, false);
    }

    public void setEmphScaleCustomSize(float scale) {
        this.others = AttrUtil.setFloat(this.others, 16118, scale, false);
    }

    public void setEmphScaleDirect(int direction) {
        this.others = AttrUtil.setInt(this.others, 16119, direction, false);
    }

    public void setEmphScaleSize(int size) {
        this.others = AttrUtil.setInt(this.others, 16117, size, false);
    }

    public void setFloatValue(int key, float v) {
        this.others = AttrUtil.setFloat(this.others, key, v, false);
    }

    public void setGroupTextId(int id) {
        this.others = AttrUtil.setInt(this.others, 16578, id, false);
    }

    public void setGrpId(int grpid) {
        this.others = AttrUtil.setInt(this.others, 16575, grpid, false);
    }

    public void setHideMovieWhenNoPlay(boolean isHide) {
        this.others = AttrUtil.setInt(this.others, 16137, isHide?1:0, false);
    }

    public void setIntValue(int key, int v) {
        this.others = AttrUtil.setInt(this.others, key, v, false);
    }

    public void setLetterDelay(float letterDelay) {
        this.others = AttrUtil.setFloat(this.others, 16151, letterDelay, false);
    }

    public void setLoopStatus(boolean loop) {
        this.isLoopStatus = loop;
    }

    public void setMoveX(float moveX) {
        this.moveX = moveX;
    }

    public void setMoveY(float moveY) {
        this.moveY = moveY;
    }

    public void setMovieOperate(int oper) {
        this.others = AttrUtil.setInt(this.others, 16116, oper, false);
    }

    public void setMoviePlayStart(int start) {
        this.others = AttrUtil.setInt(this.others, 16133, start, false);
    }

    public void setMoviePlayStartTime(int time) {
        this.others = AttrUtil.setInt(this.others, 16134, time, false);
    }

    public void setMovieStop(int stop) {
        this.others = AttrUtil.setInt(this.others, 16135, stop, false);
    }

    public void setMovieStopAfterSlide(int stop) {
        this.others = AttrUtil.setInt(this.others, 16136, stop, false);
    }

    public void setNoFillAndLine(boolean noFillAndLine) {
        this.noFillAndLine = noFillAndLine;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public void setPaintWordIndex(int paintWordIndex) {
        this.paintWordIndex = paintWordIndex;
    }

    public void setParagraphIndex(int index) {
        this.paraOffset = index;
    }

    public void setParagraphIntervalTime(float time) {
        this.others = AttrUtil.setFloat(this.others, 16143, time, false);
    }

    public void setParagraphNeedInterval(boolean needInterval) {
        this.others = AttrUtil.setInt(this.others, 16019, needInterval?1:0, false);
    }

    public void setPathID(int pathID) {
        this.others = AttrUtil.setInt(this.others, 16115, pathID, false);
    }

    /**
     * Also applies the value as a speed preset before storing it.
     */
    public void setPeriod(int period) {
        this.setSpeed(period);
        this.others = AttrUtil.setInt(this.others, 16140, period, false);
    }

    /**
     * Moves the effect while keeping its stored length: 1.0 to 1.5 with delay 3 becomes 3.0 to
     * 3.5. endTempTime is set without the 0.28 s minimum.
     */
    public void setPlayDelay(float delay) {
        float pt = this.endTime - this.startTime;
        this.startTime = delay;
        this.endTime = this.startTime + pt;
        this.endTempTime = this.endTime;
    }

    public void setPlayShape(boolean play) {
        this.others = AttrUtil.setInt(this.others, 16144, play?1:0, false);
    }

    /**
     * Speed -1 marks a custom length, which setSpeed then keeps.
     */
    public void setPlayTime(float playTime) {
        this.playTime = playTime;
        this.speed = -1;
        this.endTime = this.startTime + this.playTime;
    }

    public void setQuiet(boolean isMute) {
        this.others = AttrUtil.setInt(this.others, 16147, isMute?1:0, false);
    }

    public void setRecordParaInfo(Hashtable<Integer, int[]> records) {
        this.paraRecord = records;
    }

    public void setReferPointType(int rfPointType) {
        this.referPointType = rfPointType;
    }

    /**
     * Maps presets to pass counts: 1 to 2, 2 to 3, 3 to 4, 4 to 5 and 5 to 10. Every other value,
     * including modes 6 and 7, which calculateTime treats as open-ended, leaves the count at 0.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
        this.repeatNum = 0;
        if(repeat != 0) {
            if(repeat == 1) {
                this.repeatNum = 2;
            } else if(repeat == 2) {
                this.repeatNum = 3;
            } else if(repeat == 3) {
                this.repeatNum = 4;
            } else if(repeat != 4) {
                if(repeat != 5) {
                    return;
                }

                this.repeatNum = 10;
            } else {
                this.repeatNum = 5;
            }

        }
    }

    /**
     * Counts above 100 are capped at 100.
     */
    public void setRepeatNum(int num) {
        this.repeatNum = num > 100?100:num;
    }

    public void setReverse(boolean reverse) {
        this.others = AttrUtil.setInt(this.others, 16145, reverse?1:0, false);
    }

    public void setRotationDirect(int direction) {
        this.rotationDirect = direction;
    }

    public void setRotationRange(int rotationRange) {
        this.rotationRange = rotationRange;
    }

    public void setRototalAdjust(int angle) {
        this.others = AttrUtil.setInt(this.others, 16433, angle, false);
    }

    public void setRototalWithPath(boolean rototalWithPath) {
        this.others = AttrUtil.setInt(this.others, 16153, rototalWithPath?1:0, false);
    }

    /**
     * endTime keeps the given end, while the played end, endTempTime, is at least 0.28 s after
     * start.
     */
    public void setScope(float start, float end) {
        this.startTime = start;
        this.endTempTime = end;
        this.endTime = this.endTempTime;
        if(this.endTempTime - this.startTime < 0.28) {
            this.endTempTime = this.startTime + 0.28F;
        }

    }

    public void setShade(boolean shade) {
        this.isShade = shade;
    }

    public void setShapeID(int shapeID) {
        this.others = AttrUtil.setInt(this.others, 16384, shapeID, false);
    }

    public void setSheet(DoorsSheet sheet) {
        this.sheet = sheet;
    }

    public void setSmartartGroupshape(int shapeId) {
        this.others = AttrUtil.setInt(this.others, 16574, shapeId, false);
    }

    public void setSmartartReverse(boolean r) {
        this.others = AttrUtil.setInt(this.others, 16576, r?1:0, false);
    }

    public void setSoundAmount(int amount) {
        this.others = AttrUtil.setInt(this.others, 16146, amount, false);
    }

    public void setSoundIndex(int index) {
        this.soundIndex = index;
    }

    public void setSoundPath(int path) {
        this.others = AttrUtil.setInt(this.others, 32756, path, false);
    }

    /**
     * Presets 0 to 3 give 5, 3, 2 and 1 s, and presets 4 to 6 give 0.5 s; values above 6 become 4.
     * -1 keeps a positive playTime, and other values leave endTime unchanged. Every value except
     * -1 copies endTime into endTempTime.
     */
    public void setSpeed(int speed) {
        if(speed > 6) {
            speed = 4;
        }

        this.speed = speed;
        if(speed == 0) {
            this.endTime = this.startTime + 5.0F;
        } else if(speed == 1) {
            this.endTime = this.startTime + 3.0F;
        } else if(speed == 2) {
            this.endTime = this.startTime + 2.0F;
        } else if(speed == 3) {
            this.endTime = this.startTime + 1.0F;
        } else if(speed == 4 || speed == 5 || speed == 6) {
            this.endTime = this.startTime + 0.5F;
        } else if(speed == -1) {
            if(this.playTime > 0.0F) {
                this.endTime = this.startTime + this.playTime;
            }
        }

        if(speed != -1) {
            this.endTempTime = this.endTime;
        }

    }

    public void setSpringObject(int springID) {
        this.others = AttrUtil.setInt(this.others, 16141, springID, false);
    }

    public void setStartCondition(int condition) {
        this.startCondition = condition;
    }

    /**
     * Prepares a play of this effect on one shape. It keeps the bounds, fixes the reference point,
     * then builds the per-frame data through init and the frame bounds through calculateTime, in
     * that order because calculateTime reads the wordInfo init may set. initOperation and
     * initFrame must run first, since init sizes its arrays from frameCount.
     */
    public void setStartEndFrames(Rectangle objBound, Rectangle shapeBounds, Rectangle playBounds, double widthScale, double heightScale, BasicSlide slide, ShapeObject shapeObject, Rectangle textBounds, int[] para, Rectangle pixBounds, boolean withNearSides) {
        Rectangle referRect = objBound;
        this.objR = objBound;
        this.shapeR = shapeBounds;
        this.soundInit = true;
        this.textR = textBounds;
        // Entrance 17 plays as entrance 15, and exit 16 plays as exit 14.
        if(this.effectType == 0 && this.effectIndex == 17) {
            this.effectIndex = 15;
        } else if(this.effectType == 2 && this.effectIndex == 16) {
            this.effectIndex = 14;
        }

        // The text box grows by 15 percent about its centre: 200 wide at x 100 becomes 230 wide at
        // x 85. The caller's Rectangle object is changed in place.
        if(this.textR != null) {
            double textWidth = this.textR.width * 0.15D;
            double textHeight = this.textR.height * 0.15D;
            this.textR.setFrame(this.textR.getX() - textWidth / 2.0D, this.textR.getY() - textHeight / 2.0D, this.textR.getWidth() + textWidth, this.textR.getHeight() + textHeight);
        }

        // Reference rectangle: objBound for a whole object, shapeR for kind 1, and pixBounds for a
        // paragraph when it is given.
        if(this.animationObjType != 0) {
            if(this.animationObjType == 1) {
                referRect = this.shapeR;
            } else if(pixBounds != null) {
                referRect = pixBounds;
            }
        }

        // A connector with a centre reference uses the connector's own scaled centre point.
        if(this.referPointType == 0 && this.animationObjType != 2 && emo.graphics.objects.ShapeAttributeUtils.isConnector(shapeObject.getShapeType())) {
            Point2D ap = shapeObject.getFinalCenterPoint(widthScale, heightScale, new Point2D.Float(0.0F, 0.0F));
            this.referPointX = (float)ap.getX();
            this.referPointY = (float)ap.getY();
        } else {
            this.initReferPoint(referRect);
        }

        this.playArea = playBounds;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        if(this.wordInfo != null) {
            // Words painted at once are 100 / letterDelay, at least 1; a delay of 10 gives 10.
            this.paintWordLen = (int)(100.0F / this.getLetterDelay());
            this.paintWordLen = this.paintWordLen == 0?1:this.paintWordLen;
        }

        this.otherSoundIndex = this.getSoundPath();
        this.paintWordIndex = 0;
        this.init(slide, shapeObject, para, referRect, withNearSides);
        this.calculateTime();
        // Restores the random-effect marker that initOperation swapped out, now that init has used
        // the drawn index.
        if(this.radomIndex != -1) {
            this.effectIndex = this.radomIndex;
        }

        // Frames between word starts: 50 frames and a delay of 10 give 5.
        this.textDelayFrame = (float)this.frameCount * this.getLetterDelay() / 100.0F;
    }

    public void setTempAffineTransform(AffineTransform at) {
        this.tempAT = at;
    }

    public void setTempAttributeSet(ESimpleAttributeSet attr) {
        this.attr = attr;
    }

    public void setTempGraphics(GraphicsContext g) {
        this.tempG = g;
    }

    public void setTextStyle(int style) {
        this.others = AttrUtil.setInt(this.others, 16150, style, false);
    }

    public void setWordInfo(WordInfo[] info) {
        this.wordInfo = info;
    }

    public void setZoomToAllScreen(boolean fullScreen) {
        this.others = AttrUtil.setInt(this.others, 16138, fullScreen?1:0, false);
    }

    /**
     * Drops everything built for one play: the words are disposed, the strip bitmap is recycled,
     * and all per-frame arrays, rectangles and the camera are released. Settings, operation,
     * infoDetail and frame numbers stay, so setStartEndFrames must run again before getGraphics
     * reads the arrays.
     */
    public void tempInfoClear() {
        int num;
        int i;
        if(this.wordInfo != null) {
            num = this.wordInfo.length;

            for(i = 0; i < num; ++i) {
                this.wordInfo[i].dispose();
            }

            this.wordInfo = null;
        }

        if(this.tempG != null) {
            this.tempG = null;
        }

        if(this.tempAT != null) {
            this.tempAT = null;
        }

        if(this.paraRecord != null) {
            this.paraRecord.clear();
            this.paraRecord = null;
        }

        if(this.filterImg != null) {
            this.filterImg.recycle();
            this.filterImg = null;
        }

        this.filterPos = null;
        this.finalShape = null;
        this.fontStyle = null;
        this.backgrounds = null;
        this.lineColor = null;
        this.font = null;
        this.fontSize = null;
        this.fontColor = null;
        this.clips = null;
        this.textClips = null;
        this.rototals = null;
        this.alphas = null;
        this.objR = null;
        this.shapeR = null;
        this.textR = null;
        this.playArea = null;
        this.positions = null;
        this.xShears = null;
        this.yShears = null;
        this.xScales = null;
        this.yScales = null;
        this.attr = null;
        this.cameraXRotates = null;
        this.cameraYRotates = null;
        this.cameraZRotates = null;
        this.cameraXTranslates = null;
        this.cameraYTranslates = null;
        this.cameraZTranslates = null;
        this.camera3d = null;
        this.matrix = null;
    }
}
