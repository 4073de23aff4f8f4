package emo.pg.animatic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import androidx.appcompat.app.AppCompatActivity;

import com.android.java.awt.AttrFilter;
import com.android.java.awt.CanvasMediator;
import com.android.java.awt.Color;
import com.android.java.awt.FontConstants;
import com.android.java.awt.HtmlWriter;
import com.android.java.awt.PaintSource;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.BaseExporter;
import com.android.java.awt.image.RasterImage;
import app.editor.ShapeObject;
import emo.commonkit.font.AndroidCanvasPainter;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.image.ImageLib;
import emo.main.Utils;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.TextAnimUtilities;
import java.util.Hashtable;
import java.util.Map;

/**
 * Plays a slide. It paints its shapes with their shape and paragraph animations into the graphics
 * and drawCanvas contexts, and draws buffered frames with optional blur.
 */
public class Projector implements PlaybackHost, AnimaticTransformer {
    public Color fillColor;
    private int[] stepFlags;
    public boolean styleFlag;
    public Color strokeColor;
    public Color accentColor;
    public String title;
    public float scale;
    private Rectangle clipBounds;
    private boolean drawing;
    public int displayMode;
    public int count;
    private float cachedHeight;
    private float cachedWidth;
    public Matrix transformMatrix;
    private boolean stateSaved;
    private int savedZIndex;
    private boolean endReached;
    private Hashtable<Integer, Integer> drawOrderMap;
    private HtmlWriter savedBorder;
    private PaintSource renderer;
    private HtmlWriter savedInnerBorder;
    private Color savedFillColor;
    private BasicSlide currentSlide;
    private boolean savedStyleFlag;
    private boolean animationsEnabled;
    private ShapeObject[] shapes;
    private Rectangle dirtyRect;
    private Color savedStrokeColor;
    private Color savedAccentColor;
    public int currentStep;
    private String savedTitle;
    private int lastStep;
    private HtmlWriter extraBorder;
    private float savedScale;
    private BaseExporter viewTransform;
    private AffineTransform baseTransform;
    private int savedDisplayMode;
    public float rotation;
    private int[][] shapeAttributes;
    private int[][] shapeData;
    public boolean dirty;
    private PlayView container;
    private ViewHost animController;
    private int frameOffset;
    private boolean incremental;
    private int repeatCount;
    public double timeScale;
    public boolean interactive;
    private int pendingIndex;
    private int stepCount;
    public boolean blurEnabled;
    private RasterImage bitmap;
    private int animationState;
    private boolean released;
    private GraphicsContext graphics;
    private GraphicsContext drawCanvas;
    public float offsetX;
    public float offsetY;
    private GraphicsContext canvasHolder;
    public HtmlWriter border;
    public HtmlWriter innerBorder;
    private Hashtable<Integer, Rectangle> objectBounds;
    private double[] timeStamps;
    public int zIndex;
    private Rectangle bounds;
    private Hashtable<Integer, int[][]> animEntries;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    public int selectedIndex = -1;
    public AffineTransform rotationTransform;
    private Map<Integer, RasterImage> bitmapCache;
    private AppCompatActivity activity;

    /**
     * With repaintAll false and a dirtyRect set, incremental mode skips shapes lying wholly
     * outside dirtyRect.
     */
    private void paintSlide(boolean repaintAll) {
        // Re-entry guard: nothing is painted while drawing is set.
        if (drawing) {
            return;
        }
        int length = shapes.length;
        // All three canvases get night mode 0 before any painting.
        Utils.setNightModeCanvas(activity, this.graphics.getCanvas(), 0);
        Utils.setNightModeCanvas(activity, drawCanvas.getCanvas(), 0);
        Utils.setNightModeCanvas(activity, canvasHolder.getCanvas(), 0);
        boolean incremental = this.incremental;
        // Cleared once the painted images use too much of the image memory budget.
        int withinMemory = 1;
        // Full mode repaints the background and every shape into drawCanvas, then returns. The
        // incremental path below paints into both graphics and drawCanvas.
        if (!incremental) {
            FontConstants renderingHints = drawCanvas.getRenderingHints();
            drawCanvas.setRenderingHint(FontConstants.HINT_KEY, FontConstants.HINT_VALUE);
            prepareCanvas(drawCanvas.getCanvas());
            int scaledFill;
            // Non-Color paints are laid over white first. A background fill type of 1 selects the
            // scaled fill below.
            if (!(renderer instanceof Color)) {
                BasicSlide slide = currentSlide;
                scaledFill = slide != null && slide.getBackgroundFillType() == 1 ? 1 : 0;
                drawCanvas.setPaint(Color.white);
                drawCanvas.fillRect(0, 0, (int) getViewWidth(), (int) getViewHeight());
            } else {
                scaledFill = 0;
            }
            drawCanvas.setPaint(renderer);
            double factor;
            // The zero check keeps the division and the reciprocal scale defined. Fill sizes are
            // in slide units plus 1 to cover truncation: 800 px wide at scaleX 2 fills 401 units.
            // Scaling by the reciprocal afterwards undoes the scale.
            if (scaledFill != 0 && (factor = this.scaleX) != 0.0) {
                drawCanvas.scale(factor, scaleY);
                drawCanvas.fillRect(0, 0, (int) ((int) getViewWidth() / this.scaleX) + 1, (int) ((int) getViewHeight() / scaleY) + 1);
                AttrFilter.clipRect(drawCanvas, 0, 0, (int) ((int) getViewWidth() / this.scaleX) + 1, (int) ((int) getViewHeight() / scaleY) + 1);
                drawCanvas.scale(1.0 / this.scaleX, 1.0 / scaleY);
            } else {
                AttrFilter.clipRect(drawCanvas, 0, 0, (int) getViewWidth(), (int) getViewHeight());
                drawCanvas.clearRect(0, 0, (int) getViewWidth(), (int) getViewHeight());
                drawCanvas.fillRect(0, 0, (int) getViewWidth(), (int) getViewHeight());
            }
            int usedMemory = 0;
            for (int index = 0; index < length; index++) {
                Object clipState = AttrFilter.saveClip(drawCanvas);
                // Cache keys combine the object id with a layer code.
                int cacheKey = shapes[index].getObjectID() + 10 << 20 | 0x2400;
                // Without a cached bitmap under this key, the proxy is cleared so the shape paints
                // itself. It is set back to this after painting.
                if (!bitmapCache.containsKey(cacheKey)) {
                    shapes[index].setObjPaintProxy(null);
                }
                if (shapes[index].getObjectType() == 0) {
                    if (withinMemory != 0) {
                        int memoryBefore = ImageLib.getInstance().getUseMemory();
                        shapes[index].paint(drawCanvas, this.scaleX, scaleY, viewTransform, false, false, -1, 0);
                        int memoryAfter = ImageLib.getInstance().getUseMemory();
                        // A drop in library memory means images were released, so the count
                        // restarts at the new total instead of going below zero. Growth adds only
                        // the delta.
                        if (memoryAfter < memoryBefore) {
                            usedMemory = memoryAfter;
                        } else {
                            usedMemory += memoryAfter - memoryBefore;
                        }
                        // With a threshold of 100, type-0 painting stops once the running total
                        // passes 80. Later type-0 shapes in this pass are skipped but still get
                        // the proxy set below.
                        if (usedMemory > ImageLib.getInstance().getMemroyShold() * 0.8) {
                            withinMemory = 0;
                        }
                    }
                } else {
                    shapes[index].paint(drawCanvas, this.scaleX, scaleY, viewTransform, false, false, -1, 0);
                }
                shapes[index].setObjPaintProxy(this);
                AttrFilter.restoreClip(drawCanvas, clipState);
            }
            drawCanvas.setRenderingHints(renderingHints);
            return;
        }
        FontConstants renderingHints = this.graphics.getRenderingHints();
        FontConstants canvasRenderingHints = drawCanvas.getRenderingHints();
        GraphicsContext graphics = this.graphics;
        FontConstants.Key hintKey = FontConstants.HINT_KEY;
        Object hintValue = FontConstants.HINT_VALUE;
        graphics.setRenderingHint(hintKey, hintValue);
        drawCanvas.setRenderingHint(hintKey, hintValue);
        if (!repaintAll && dirtyRect != null) {
            // Objects outside the dirty area are marked as already drawn.
            Rectangle rectangle = new Rectangle();
            for (int index = 0; index < length; index++) {
                // drawOrderMap must already exist here, since it is created only further down.
                // objectBounds needs an entry for every index not yet in the map, and bounds are
                // shifted by attributes 6 and 7 before the test.
                if (drawOrderMap.get(index) == null) {
                    Rectangle objectRect = objectBounds.get(index);
                    int x = objectRect.x;
                    int[][] attributes = shapeAttributes;
                    rectangle.setBounds(x + attributes[index][6], objectRect.y + attributes[index][7], objectRect.width, objectRect.height);
                    Rectangle dirtyArea = dirtyRect;
                    if (dirtyArea != null && !dirtyArea.intersects(rectangle)) {
                        drawOrderMap.put(index, index);
                    }
                }
            }
        }
        // Both clips are saved here and restored at the end. In between they are narrowed to
        // dirtyRect, or to clipBounds when there is none.
        Object graphicsState = AttrFilter.saveClip(this.graphics);
        Object canvasState = AttrFilter.saveClip(drawCanvas);
        Rectangle rectangle = dirtyRect;
        GraphicsContext target;
        Rectangle clip;
        if (rectangle != null) {
            AttrFilter.setClip(this.graphics, rectangle);
            target = drawCanvas;
            clip = dirtyRect;
        } else {
            AttrFilter.setClip(this.graphics, clipBounds);
            target = drawCanvas;
            clip = clipBounds;
        }
        AttrFilter.setClip(target, clip);
        PaintSource paint = renderer;
        int scaledFill;
        if (!(paint instanceof Color)) {
            // Texture fills get the slide bounds and no white underlay.
            if (!(paint instanceof emo.dialog.texture.TextureFill)) {
                BasicSlide slide = currentSlide;
                scaledFill = slide != null && slide.getBackgroundFillType() == 1 ? 1 : 0;
                this.graphics.setColor(Color.white);
                this.graphics.fillRect(0, 0, (int) getViewWidth(), (int) getViewHeight());
            } else {
                emo.dialog.texture.TextureFill texture = (emo.dialog.texture.TextureFill) paint;
                texture.setBounds(bounds);
                renderer = texture;
                scaledFill = 0;
            }
        } else {
            scaledFill = 0;
        }
        this.graphics.setPaint(renderer);
        double factor;
        if (scaledFill != 0 && (factor = this.scaleX) != 0.0) {
            this.graphics.scale(factor, scaleY);
            this.graphics.fillRect(0, 0, (int) ((int) getViewWidth() / this.scaleX) + 1, (int) ((int) getViewHeight() / scaleY) + 1);
            this.graphics.scale(1.0 / this.scaleX, 1.0 / scaleY);
        } else {
            this.graphics.fillRect(0, 0, (int) getViewWidth(), (int) getViewHeight());
        }
        // drawCanvas starts from the stored bitmap stretched to the view, inside the clip set
        // above.
        drawCanvas.drawImage(this.bitmap, 0, 0, (int) getViewWidth(), (int) getViewHeight(), null);
        // Both transforms are reset to these after every paragraph paint below.
        AffineTransform transform = this.graphics.getTransform();
        AffineTransform canvasTransform = drawCanvas.getTransform();
        // An entry in drawOrderMap makes the animated loop skip that shape. This method never
        // clears the map.
        if (drawOrderMap == null) {
            drawOrderMap = new Hashtable<>();
        }
        prepareShapes();
        for (int index = 0; index < length; index++) {
            resetShapeState();
            int[][] attributes = shapeAttributes;
            // If attribute 18 is 2, the shape is skipped. If it is 1, the shape is unhidden, or
            // for a group only its type-8 children are.
            if (attributes[index][18] != 2) {
                if (attributes[index][18] == 1) {
                    if (shapes[index].isGroup()) {
                        ShapeObject[] objects = shapes[index].getObjects();
                        int childCount = objects.length;
                        for (int child = 0; child < childCount; child++) {
                            if (objects[child].getObjectType() == 8) {
                                objects[child].setHide(0);
                            }
                        }
                    } else {
                        shapes[index].setHide(0);
                    }
                }
                ShapeObject painted;
                // With animations off, shapes flagged in attribute 12 are skipped and the rest are
                // painted to drawCanvas only.
                if (!animationsEnabled) {
                    if (shapeAttributes[index][12] != 0) {
                        continue;
                    }
                    int cacheKey = shapes[index].getObjectID() + 10 << 20 | 0x2400;
                    if (!bitmapCache.containsKey(cacheKey)) {
                        shapes[index].setObjPaintProxy(null);
                    }
                    shapes[index].paint(drawCanvas, this.scaleX, scaleY, viewTransform, false, false, -1, 0);
                    painted = shapes[index];
                } else {
                    if (drawOrderMap.get(index) != null) {
                        continue;
                    }
                    int[][] data = this.shapeData;
                    if (data[index] != null) {
                        int effect = data[index][0];
                        // Animated painting needs an effect that is not 65280, is either 61440 or
                        // has bit 0x01 or 0x20, and is not 0x20 without 0x08. So 0x01 and 0x29
                        // pass and 0x21 fails. Shapes that fail this, or have no data, fall
                        // through to the plain paint on both targets below.
                        if (effect != 65280 && (effect == 61440 || (effect & 0x21) != 0) && (effect & 0x28) != 32) {
                            Hashtable<Integer, int[][]> animEntries = this.animEntries;
                            int[][] entries;
                            if (animEntries != null) {
                                entries = animEntries.get(index);
                            } else {
                                entries = null;
                            }
                            if (entries != null) {
                                if (entries != null) {
                                    ShapeObject shape;
                                    if (entries[1] != null) {
                                        // The shape-level entry paints when its bit 0x01 is set,
                                        // or when bit 0x04 is set on the last step with
                                        // endReached. This branch paints drawCanvas only; without
                                        // entries[1], both targets are painted from slot 10.
                                        if ((entries[1][0] & 1) != 0 || currentStep == lastStep && endReached && (entries[1][0] & 4) != 0) {
                                            shapes[index].setObjPaintProxy(null);
                                            GraphicsContext canvas = drawCanvas;
                                            int[][] attrs = shapeAttributes;
                                            int[][] animData;
                                            int effectParam;
                                            // The effect parameter comes from slot 14 only when
                                            // attribute 1 or 3 equals 1 and slot 13 is below 2;
                                            // otherwise it is 721.
                                            if ((attrs[index][1] == 1 || attrs[index][3] == 1) && (animData = this.shapeData)[index][13] < 2) {
                                                effectParam = animData[index][14];
                                            } else {
                                                effectParam = 721;
                                            }
                                            paintShapeAnimation(canvas, index, effectParam);
                                            shape = shapes[index];
                                            shape.setObjPaintProxy(this);
                                        }
                                    } else {
                                        int[][] animData = this.shapeData;
                                        int exitEffect = animData[index][10];
                                        // Exit test: -1, 61440, bit 0x01 with 0x20 clear, or both
                                        // 0x20 and 0x08 set.
                                        if (exitEffect == -1 || exitEffect == 61440 || (exitEffect & 0x21) == 1 || (exitEffect & 0x28) == 40) {
                                            int[][] attrs = shapeAttributes;
                                            int effectParam;
                                            if (attrs[index][1] != 1 && attrs[index][3] != 1 || animData[index][13] >= 2) {
                                                effectParam = 721;
                                            } else {
                                                effectParam = animData[index][14];
                                            }
                                            shapes[index].setObjPaintProxy(null);
                                            paintShapeAnimation(drawCanvas, index, effectParam);
                                            paintShapeAnimation(this.graphics, index, effectParam);
                                            shape = shapes[index];
                                            shape.setObjPaintProxy(this);
                                        }
                                    }
                                    // Entries 0 and 1 are shape-level. Paragraph p is entries[p +
                                    // 2], matching slot 20 + 10p in shapeData.
                                    int paragraphCount = entries.length - 2;
                                    for (int paragraph = 0; paragraph < paragraphCount; paragraph++) {
                                        int entryIndex = paragraph + 2;
                                        if (entries[entryIndex] != null) {
                                            if ((entries[entryIndex][0] & 1) != 0 || currentStep == lastStep && endReached && (entries[entryIndex][0] & 4) != 0) {
                                                if (drawCanvas.getClip() == null) {
                                                    AttrFilter.setClip(drawCanvas, bounds);
                                                }
                                                int cacheKey = shapes[index].getObjectID() + 10 << 20 | paragraph + 10;
                                                if (!bitmapCache.containsKey(cacheKey)) {
                                                    TextAnimUtilities.setObjPaintProxy(null);
                                                }
                                                GraphicsContext canvas = drawCanvas;
                                                int[][] animData = this.shapeData;
                                                int[] shapeEntry = animData[index];
                                                int offset = paragraph * 10;
                                                int effectParam;
                                                // Each paragraph has a block of 10 slots starting at
                                                // 20. Paragraph 1 reads its effect at 30, its flag
                                                // at 33 and its parameter at 34. The parameter is
                                                // used only while the flag is below 2; otherwise 721
                                                // is used.
                                                if (shapeEntry[offset + 23] < 2) {
                                                    int[] entry = animData[index];
                                                    offset += 24;
                                                    effectParam = entry[offset];
                                                } else {
                                                    effectParam = 721;
                                                }
                                                paintTextAnimation(canvas, index, paragraph, null, null, effectParam);
                                                TextAnimUtilities.setObjPaintProxy(this);
                                                drawCanvas.setTransform(canvasTransform);
                                            }
                                        } else {
                                            int[] shapeEntry = this.shapeData[index];
                                            int offset = paragraph * 10;
                                            int textEffect = shapeEntry[offset + 20];
                                            // Same exit test, applied to this paragraph's effect
                                            // slot.
                                            if (textEffect == -1 || textEffect == 61440 || (textEffect & 0x21) == 1 || (textEffect & 0x28) == 40) {
                                                if (this.graphics.getClip() == null) {
                                                    AttrFilter.setClip(this.graphics, bounds);
                                                }
                                                if (drawCanvas.getClip() == null) {
                                                    AttrFilter.setClip(drawCanvas, bounds);
                                                }
                                                int[][] animData = this.shapeData;
                                                int effectParam;
                                                if (animData[index][offset + 23] < 2) {
                                                    int[] entry = animData[index];
                                                    offset += 24;
                                                    effectParam = entry[offset];
                                                } else {
                                                    effectParam = 721;
                                                }
                                                int cacheKey = shapes[index].getObjectID() + 10 << 20 | paragraph + 10;
                                                if (!bitmapCache.containsKey(cacheKey)) {
                                                    TextAnimUtilities.setObjPaintProxy(null);
                                                }
                                                paintTextAnimation(this.graphics, index, paragraph, null, null, effectParam);
                                                paintTextAnimation(drawCanvas, index, paragraph, null, null, effectParam);
                                                this.graphics.setTransform(transform);
                                                drawCanvas.setTransform(canvasTransform);
                                                TextAnimUtilities.setObjPaintProxy(this);
                                            }
                                        }
                                    }
                                }
                                // The branches above put the paint proxy back themselves, so the
                                // shared reset at the end of the loop body is bypassed.
                                continue;
                            }
                            int[][] animData = this.shapeData;
                            int exitEffect = animData[index][10];
                            // Same exit test on slot 10, used when the shape has no animation
                            // entries.
                            if (exitEffect == -1 || exitEffect == 61440 || (exitEffect & 0x21) == 1 || (exitEffect & 0x28) == 40) {
                                int[][] attrs = shapeAttributes;
                                int effectParam;
                                if (attrs[index][1] != 1 && attrs[index][3] != 1 || animData[index][13] >= 2) {
                                    effectParam = 721;
                                } else {
                                    effectParam = animData[index][14];
                                }
                                shapes[index].setObjPaintProxy(null);
                                paintShapeAnimation(drawCanvas, index, effectParam);
                                paintShapeAnimation(this.graphics, index, effectParam);
                                shapes[index].setObjPaintProxy(this);
                            }
                            int dataLength = this.shapeData[index].length;
                            // Slots from 20 up form 10-wide paragraph blocks. A length of 40 gives
                            // 2 paragraphs; a length of 20 or 25 gives none.
                            int paragraphCount = dataLength > 20 ? dataLength / 10 - 2 : 0;
                            for (int paragraph = 0; paragraph < paragraphCount; paragraph++) {
                                int[] shapeEntry = this.shapeData[index];
                                int offset = paragraph * 10;
                                int textEffect = shapeEntry[offset + 20];
                                // Same exit test on each paragraph's effect slot.
                                if (textEffect == -1 || textEffect == 61440 || ((textEffect & 0x21) == 1 || (textEffect & 0x28) == 40)) {
                                    if (drawCanvas.getClip() == null) {
                                        AttrFilter.setClip(drawCanvas, bounds);
                                    }
                                    if (this.graphics.getClip() == null) {
                                        AttrFilter.setClip(this.graphics, bounds);
                                    }
                                    accentColor = null;
                                    int[][] textData = this.shapeData;
                                    int effectParam;
                                    if (textData[index][offset + 23] < 2) {
                                        int[] entry = textData[index];
                                        offset += 24;
                                        effectParam = entry[offset];
                                    } else {
                                        effectParam = 721;
                                    }
                                    int cacheKey = shapes[index].getObjectID() + 10 << 20 | paragraph + 10;
                                    if (!bitmapCache.containsKey(cacheKey)) {
                                        TextAnimUtilities.setObjPaintProxy(null);
                                    }
                                    // The clip is saved and restored around each paint, since it
                                    // may just have been set to bounds because it was empty.
                                    Object textCanvasState = AttrFilter.saveClip(drawCanvas);
                                    paintTextAnimation(drawCanvas, index, paragraph, null, null, effectParam);
                                    AttrFilter.restoreClip(drawCanvas, textCanvasState);
                                    Object textGraphicsState = AttrFilter.saveClip(this.graphics);
                                    paintTextAnimation(this.graphics, index, paragraph, null, null, effectParam);
                                    AttrFilter.restoreClip(this.graphics, textGraphicsState);
                                    TextAnimUtilities.setObjPaintProxy(this);
                                    this.graphics.setTransform(transform);
                                    drawCanvas.setTransform(canvasTransform);
                                }
                            }
                        }
                        continue;
                    }
                    int cacheKey = shapes[index].getObjectID() + 10 << 20 | 0x2400;
                    if (!bitmapCache.containsKey(cacheKey)) {
                        shapes[index].setObjPaintProxy(null);
                    }
                    shapes[index].paint(this.graphics, this.scaleX, scaleY, viewTransform, false, false, -1, 0);
                    shapes[index].paint(drawCanvas, this.scaleX, scaleY, viewTransform, false, false, -1, 0);
                    painted = shapes[index];
                }
                painted.setObjPaintProxy(this);
            }
        }
        AttrFilter.restoreClip(this.graphics, graphicsState);
        AttrFilter.restoreClip(drawCanvas, canvasState);
        drawCanvas.setRenderingHints(canvasRenderingHints);
        this.graphics.setRenderingHints(renderingHints);
    }

    private void drawBufferedImage(CanvasMediator target, RasterImage image) {
        if (blurEnabled) {
            float progress = animController.timeline.getProgress();
            if (progress > 1.0F) {
                progress = 1.0F;
            }
            // Downscale factor for the blurred copy.
            float ratio;
            // Progress is clamped to 1, so the copy is at most 1/8 size; 0 or less uses 0.01.
            // Smaller copies look blurrier once stretched back, so the blur eases as progress
            // rises. Example: progress 0.5 gives 0.0625, and a 1000×800 image becomes 63×51 (62
            // and 50, each plus 1). The +1 keeps both sizes at least 1 px.
            if (progress <= 0.0F) {
                ratio = 0.01F;
            } else {
                ratio = progress / 8.0F;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            Bitmap bitmap = Bitmap.createScaledBitmap(image.getBitmap(), (int) (width * ratio) + 1, (int) (height * ratio) + 1, false);
            // A RenderScript context is created and destroyed on every call. Radius 5 is within
            // the blur intrinsic's 0–25 range.
            RenderScript script = RenderScript.create(container.getContext());
            Allocation allocation = Allocation.createFromBitmap(script, bitmap);
            Allocation output = Allocation.createTyped(script, allocation.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
            blur.setInput(allocation);
            blur.setRadius(5.0F);
            blur.forEach(output);
            output.copyTo(bitmap);
            script.destroy();
            // GraphicsContext and AndroidCanvasPainter targets stretch the copy back to the full
            // image size. Other targets get it at its own small size, placed at offsetX, offsetY.
            if (target instanceof GraphicsContext) {
                GraphicsContext context = (GraphicsContext) target;
                context.drawBitmap(bitmap, 0, 0, width, height, context.getSpaint());
            } else if (target instanceof AndroidCanvasPainter) {
                AndroidCanvasPainter painter = (AndroidCanvasPainter) target;
                painter.drawBitmap(bitmap, 0, 0, width, height, painter.getAndroidPaint());
            } else {
                target.drawImage(new RasterImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), 2), null,
                        (int) offsetX, (int) offsetY);
            }
        } else {
            Matrix matrix;
            // transformMatrix is concatenated onto the Android canvas. The prior matrix, taken as
            // a copy by getMatrix, is put back after drawing. Other target types draw without it.
            if (transformMatrix != null) {
                Canvas canvas;
                if (target instanceof GraphicsContext) {
                    GraphicsContext context = (GraphicsContext) target;
                    matrix = context.getCanvas().getMatrix();
                    canvas = context.getCanvas();
                    canvas.concat(transformMatrix);
                } else if (!(target instanceof AndroidCanvasPainter)) {
                    matrix = null;
                } else {
                    AndroidCanvasPainter painter = (AndroidCanvasPainter) target;
                    matrix = painter.getAndroidCanvas().getMatrix();
                    canvas = painter.getAndroidCanvas();
                    canvas.concat(transformMatrix);
                }
            } else {
                matrix = null;
            }
            target.drawImage(image, 0, 0, null);
            if (matrix != null) {
                Canvas canvas;
                if (target instanceof GraphicsContext) {
                    canvas = ((GraphicsContext) target).getCanvas();
                } else {
                    if (!(target instanceof AndroidCanvasPainter)) {
                        return;
                    }
                    canvas = ((AndroidCanvasPainter) target).getAndroidCanvas();
                }
                canvas.setMatrix(matrix);
            }
        }
    }

    /**
     * For each shape index in stepFlags, copies each entry's first value into its shapeData slot
     * with 0x20 set. Entry 0 goes to slot 0, entry 1 to slot 10 and entry k to slot 20 + 10(k -
     * 2), so entry 3 lands in slot 30. Then step currentStep - 1 is applied. animEntries must be
     * non-null whenever stepFlags is.
     */
    private void reapplyPendingSteps() {
        int[] pending = stepFlags;
        if (pending != null) {
            int length = pending.length;
            for (int i = 0; i < length; i++) {
                int shapeIndex = stepFlags[i];
                int[][] entries = animEntries.get(shapeIndex);
                if (entries != null) {
                    if (entries[0] != null) {
                        // With 0x20 set and 0x08 clear, the effect test in paintSlide sends the
                        // shape to plain painting.
                        shapeData[shapeIndex][0] = entries[0][0] | 0x20;
                    }
                    if (entries[1] != null) {
                        shapeData[shapeIndex][10] = entries[1][0] | 0x20;
                    }
                    int entryCount = entries.length;
                    for (int entry = 2; entry < entryCount; entry++) {
                        if (entries[entry] != null) {
                            shapeData[shapeIndex][(entry - 2) * 10 + 20] = entries[entry][0] | 0x20;
                        }
                    }
                }
            }
            applyStep(currentStep - 1);
        }
    }

    /**
     * Snapshots the public style fields into the saved copies and sets stateSaved.
     * savedInnerBorder records innerBorder before the fallback, so it stays null when innerBorder
     * takes border's value.
     */
    private void saveState() {
        stateSaved = true;
        savedZIndex = zIndex;
        HtmlWriter currentBorder = border;
        savedBorder = currentBorder;
        if ((savedInnerBorder = innerBorder) == null && currentBorder != null) {
            innerBorder = currentBorder;
        }
        savedFillColor = fillColor;
        savedStrokeColor = strokeColor;
        savedAccentColor = accentColor;
        savedScale = scale;
        savedDisplayMode = displayMode;
        savedTitle = title;
        savedStyleFlag = styleFlag;
    }
}
