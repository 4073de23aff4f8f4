package emo.fc.html;

import com.android.java.awt.Color;
import app.editor.ShapeObject;
import emo.commonkit.ColorUtil;
import emo.commonkit.FileCompare;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.PaintCache;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.f.animation.SlideUtils;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.resource.object.format.TextureConstantsObj;
import emo.wp.control.TextObject;
import java.io.File;
import java.util.HashMap;
import orge.dom4j.Element;
import org.dom4j.QName;

public class VmlShapeWriter {
    private boolean exportFlag;
    private HtmlExporter2 cachedDir;
    private HtmlTableWriter objectWriter;
    private int exportMode;
    private ShapeObject shape;
    private BasicSlide slide;
    private Worksheet sheet;
    private IntObjectMap document;
    private String cacheKey;
    protected ExportContext2 context;
    private SlideTextWriter formatter;
    private SheetHtmlWriter imageWriter;
    private HtmlExporter3 basePath;
    private boolean sheetFlag;
    private boolean sheetState;
    private int sheetCount;
    private int sheetRow;
    private int sheetColumn;
    private IntObjectMap masterCache;
    private HashMap<String, String> attrMap;
    private boolean relativeFilePath;
    private boolean dirtyFlag;
    protected HashMap<Integer, String> idToName;
    private String unit = "pt";
    /**
     * Ids start at 1026. writeSlide moves the counter to the next block of 1024 for each slide.
     */
    protected int shapeIdCounter = 1026;

    protected boolean writeFill(Element root, SharedAttrLib attrLib, int row, int col) {
        // A hidden fill is written as the slide's background fill. This reads from the slide, so
        // it needs a slide set even when shape-level attributes are passed in.
        boolean noFill = FillPaintKit.isFillHidden(attrLib, row, col);
        if (noFill) {
            // The shape shows the slide background
            root.addAttribute("type", "solid");
            root.addElement(new QName("FILL", context.officeNamespace)).addAttribute("type", "background");
            int fillAttr = slide.getFill();
            SharedAttrLib lib = slide.getSharedAttrLib();
            String color;
            // A color is written only when the slide background is a gradient. Otherwise just
            // color2 is written.
            if (FillPaintKit.isGradientFill(lib, 268435479, fillAttr)) {
                Color baseColor = ColorUtil.BASE_COLOR;
                color = colorValue(FillPaintKit.isShadowFlagSet(lib, 268435479, fillAttr) ? Theme.highlightText
                        : FillPaintKit.getFillType(lib, 268435479, fillAttr) == 0
                        && FillPaintKit.getColorMode(lib, 268435479, fillAttr) != 2
                        ? FillPaintKit.getShadowColor(lib, 268435479, fillAttr)
                        : FillPaintKit.getBaseColor(lib, 268435479, fillAttr),
                        FillPaintKit.getFillStyleIndex(lib, 268435479, fillAttr), "white");
            } else {
                color = null;
            }
            if (null != color) {
                root.addAttribute("color", color);
            }
            root.addAttribute("color2", "white [0]");
            return true;
        }
        if (FcShapeLayout.isPastedLink(shape)) {
            return false;
        }
        boolean solidFill = FillPaintKit.isGradientFill(attrLib, row, col);
        // When the fill is not a gradient fill, only placeholder types 11 and 4 in export mode 7
        // produce output, and that output is a click-detection attribute rather than a fill.
        if (!solidFill) {
            if (exportMode != 7) {
                return false;
            }
            if (shape == null) {
                return false;
            }
            int type = shape.getPlaceHolderType();
            if (type != 11 && type != 4) {
                return false;
            }
            root.addAttribute(new QName("detectmouseclick", context.officeNamespace), "t");
            return true;
        }
        // Only an enabled fill gets rotate="t", and only when one of the fill branches writes it.
        boolean isVisible = FillPaintKit.isFillEnabled(attrLib, row, col);
        String rotateString = null;
        if (isVisible) {
            rotateString = "t";
        }

        // Get and set "opacity" and "opacity2" attributes
        int fillType = FillPaintKit.getFillType(attrLib, row, col);
        String opacity = null;
        int op = FillPaintKit.getOpacityValue(attrLib, row, col);
        if (op != 0) {
            // The value is stored as 16.16 fixed point with an "f" suffix, computed as 65536 - op
            // * 655.36. For example, op 25 gives 49152f and op 100 gives 0f. A value of 0 writes
            // no attribute.
            opacity = Integer.toString((int) (65536.0 - op * 655.36)).concat("f");
        }
        String opacity2 = null;
        int op2 = FillPaintKit.getTransparencyLevel(attrLib, row, col);
        if (op2 != 0) {
            opacity2 = Integer.toString((int) (65536.0 - op2 * 655.36)).concat("f");
        }
        // Pattern fills use one opacity for both colors, so opacity2 is replaced even when a
        // separate value was read.
        if (fillType == 2) {
            opacity2 = opacity;
        }
        if (opacity != null) {
            root.addAttribute("opacity", opacity);
        }
        if (opacity2 != null) {
            root.addAttribute("opacity2", opacity2);
        }

        switch (fillType) {
            case -1:
                // With fill type -1, the fill counts as written only if an opacity attribute was
                // added.
                return opacity != null;
            /* ---- picture ---- */
            case 3: {
                String imagePath = PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureObject(attrLib, row, col), 3);
                if (imagePath == null || imagePath.length() == 0) {
                    return false;
                }
                // Compressed metafiles are unpacked next to the source. If unpacking fails or
                // throws, the compressed path is kept.
                if (imagePath != null && (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz"))) {
                    // Compressed metafiles are unpacked; the original path stays if that fails
                    try {
                        String newPath = PictureStreamUtil.toDataPath(imagePath);
                        if (FileCompare.unpack(imagePath, newPath)) {
                            imagePath = newPath;
                        }
                    } catch (Exception e1) {
                    }
                }
                String title = getFileTitle(imagePath);
                String isPictureLogoIma = null;
                String imageLayout = null;
                String imagePictureOrigin = null;
                String imagePictureAspect = null;
                // Layout mode 2 is the only case that writes the size, aspect, origin and position
                // attributes.
                if (FillPaintKit.getFillLayoutMode(attrLib, row, col) == 2) {
                    isPictureLogoIma = "0, 0";
                    imageLayout = "atLeast";
                    imagePictureOrigin = "-32767f,-32767f";
                    imagePictureAspect = "-32767f,-32767f";
                }
                String relativeFileName = context.resolveImagePath(imagePath, relativeFilePath);
                // Only the file name after the last separator is registered as a resource. A name
                // with no separator is registered whole.
                context.addResourceFile(relativeFileName.substring(relativeFileName.lastIndexOf(File.separator) + 1));

                Color baseColor = ColorUtil.BASE_COLOR;
                Color color;
                if (FillPaintKit.isShadowFlagSet(attrLib, row, col)) {
                    color = Theme.highlightText;
                } else {
                    color = FillPaintKit.getBaseColor(attrLib, row, col);
                }
                int idx = FillPaintKit.getFillStyleIndex(attrLib, row, col);
                if (null == color && (idx <= 0 || idx >= 0x07) && null != color && shape.getFillInfo() != null) {
                    PaintCache cache = shape.getFillInfo();
                    color = cache.getFillColor(attrLib, row, col, slide == null ? null : slide.getColorScheme(), 0, 1);
                }
                root.addAttribute("color", colorValue(color, idx, null));
                root.addAttribute("src", context.useFileUrl ? "file:///" + relativeFileName : relativeFileName);
                root.addAttribute(new QName("title", context.officeNamespace), title == null ? "" : title);
                if (imageLayout != null) {
                    root.addAttribute("size", isPictureLogoIma);
                    root.addAttribute("aspect", imageLayout);
                    root.addAttribute("origin", imagePictureOrigin);
                    root.addAttribute("position", imagePictureAspect);
                }
                if (rotateString != null) {
                    root.addAttribute("rotate", rotateString);
                }
                root.addAttribute("type", "frame");
                return true;
            }
            /* ---- pattern ---- */
            case 2: {
                // The pattern index selects both the spacer image and the title text.
                int patternIdx = FillPaintKit.getPrimaryFillIndex(attrLib, row, col);
                String fgColor = colorValue(FillPaintKit.getQuaternaryFillColor(attrLib, row, col), FillPaintKit.getTertiaryIndex(attrLib, row, col), "black");
                String bgColor = colorValue(FillPaintKit.getSecondaryFillColor(attrLib, row, col), FillPaintKit.getTertiaryFillIndex(attrLib, row, col), "white");
                if (fgColor != null) {
                    root.addAttribute("color", fgColor);
                }
                root.addAttribute("src", writeSpacerImage(patternIdx));
                String titleString = BitFlags.getString(TextureConstantsObj.key1, patternIdx);
                root.addAttribute(new QName("title", context.officeNamespace), titleString == null ? "" : titleString);
                if (bgColor != null) {
                    root.addAttribute("color2", bgColor);
                }
                if (rotateString != null) {
                    root.addAttribute("rotate", rotateString);
                }
                root.addAttribute("type", "pattern");
                return true;
            }
            /* ---- texture ---- */
            case 1: {
                int imageType = FillPaintKit.getImageType(attrLib, row, col);
                String imageFileName = FillPaintKit.getFillPathString(attrLib, row, col);
                String relativeFileName;
                // Image types from 32 up come from the fill's own picture object, and lower types
                // from the built-in textures.
                if (imageType >= 32) {
                    String imagePath = PictureStreamUtil.resolvePicturePath(FillPaintKit.getImageFileObject(attrLib, row, col), 3);
                    if (imagePath == null || imagePath.length() == 0) {
                        return false;
                    }
                    if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                        try {
                            String newPath = PictureStreamUtil.toDataPath(imagePath);
                            if (FileCompare.unpack(imagePath, newPath)) {
                                imagePath = newPath;
                            }
                        } catch (Exception e1) {
                        }
                    }
                    relativeFileName = context.resolveImagePath(imagePath, relativeFilePath);
                } else {
                    context.initResources();
                    String texturePath = null;
                    if (relativeFilePath) {
                        if (context.resourceDir == null) {
                            context.initResourceDir();
                        }
                        relativeFileName = context.resourceDir.concat(texturePath.substring(texturePath.lastIndexOf(File.separator) + 1));
                    } else {
                        relativeFileName = texturePath.substring(texturePath.lastIndexOf(File.separator) + 1);
                    }
                }
                if (relativeFileName == null || relativeFileName.length() == 0) {
                    return false;
                }
                context.addResourceFile(relativeFileName.substring(relativeFileName.lastIndexOf(File.separator) + 1));

                Color bgbaseColor = ColorUtil.BASE_COLOR;
                Color bgcolor = FillPaintKit.isShadowFlagSet(attrLib, row, col) ? Theme.highlightText : FillPaintKit.getBaseColor(attrLib, row, col);
                int type = FillPaintKit.getFillStyleIndex(attrLib, row, col);
                // Style indexes outside 1 to 6 take their color from the shape's paint cache,
                // using the slide's color scheme, or null when no slide is set.
                if ((shape != null) && (null != shape.getFillInfo()) && (type <= 0 || type >= 0x07)) {
                    bgcolor = shape.getFillInfo().getFillColor(attrLib, row, col, slide == null ? null : slide.getColorScheme(), 0, 1);
                }
                root.addAttribute("color", colorValue(bgcolor, type, null));
                root.addAttribute("src", context.useFileUrl ? "file:///" + relativeFileName : relativeFileName);
                root.addAttribute(new QName("title", context.officeNamespace), imageFileName == null ? "" : imageFileName);
                if (rotateString != null) {
                    root.addAttribute("rotate", rotateString);
                }
                root.addAttribute("type", "tile");
                return true;
            }
            /* ---- gradient ---- */
            case 0: {
                int colorType = FillPaintKit.getColorMode(attrLib, row, col);
                String colorsString;
                String colorValue;
                String color2;
                String method;
                if (colorType == 2) {
                    Color[] colors = FillPaintKit.getColorArray(attrLib, row, col);
                    float[] points = FillPaintKit.getFloatArray(attrLib, row, col);
                    colorsString = null;
                    if (colors != null && points != null) {
                        // One more color than stop positions and an equal count are built by
                        // different helpers. Any other pairing leaves colorsString null, and the
                        // fill is then not written.
                        if (colors.length == points.length + 1) {
                            colorsString = buildGradientStops(colors, points);
                        } else if (colors.length == points.length) {
                            colorsString = buildLinearGradientStops(colors, points);
                        }
                    }
                    if (colorsString == null || colorsString.length() == 0) {
                        return false;
                    }
                    // Multi-color gradients take their first and last colors as color and color2,
                    // with method "none".
                    colorValue = colorValue(colors[0], -1, null);
                    color2 = colorValue(colors[colors.length - 1], -1, null);
                    method = "none";
                } else {
                    method = colorType == 0 ? "linear sigma" : null;
                    colorValue = colorValue(FillPaintKit.getShadowColor(attrLib, row, col), FillPaintKit.getFillColorIndex(attrLib, row, col), "white");
                    if (colorType == 0) {
                        int index = FillPaintKit.getShadeLevel(attrLib, row, col);
                        // A shade level of -1 or above 510 falls back to 118. Levels 256 to 510
                        // mirror into lighten(510 - level), so 300 gives lighten(210). Lower
                        // levels give darken(level) directly, so 100 gives darken(100).
                        if (index == -1 || index > 510) {
                            index = 118;
                        }
                        if (index > 255) {
                            index = 510 - index;
                            color2 = "fill lighten(" + index + ")";
                        } else {
                            color2 = "fill darken(" + index + ")";
                        }
                    } else {
                        color2 = colorValue(FillPaintKit.getGradientStartColor(attrLib, row, col), FillPaintKit.getGradientEndType(attrLib, row, col), "black");
                    }
                    colorsString = null;
                }
                int refType = FillPaintKit.getFillRotation(attrLib, row, col);
                int fillDirection = FillPaintKit.getFillDirection(attrLib, row, col);
                String focus = "100%";
                String angleString = null;
                String focusposition = null;
                String gradientType;
                // Rotations 4 and 5 are radial. All others are linear, where 1, 2 and 3 map to
                // angles -90, -135 and -45, and 0 writes no angle.
                if (refType != 4 && refType != 5) {
                    if (refType == 1) {
                        angleString = "-90";
                    }
                    if (refType == 2) {
                        angleString = "-135";
                    }
                    if (refType == 3) {
                        angleString = "-45";
                    }
                    if (fillDirection == 3) {
                        focus = refType == 0 ? "-50%" : "50%";
                    } else if (fillDirection != 2) {
                        // When the direction is 1, focus stays 100% only for rotation 3. For any
                        // other direction that is not 2 or 3, it stays 100% for every rotation
                        // except 3. Otherwise no focus attribute is written.
                        focus = (fillDirection == 1 ? refType == 3 : refType != 3) ? "100%" : null;
                    } else {
                        focus = refType != 0 ? "-50%" : "50%";
                    }
                    gradientType = "gradient";
                } else {
                    if (refType == 4) {
                        // Rotation 4 adds a child FILL element marking a centered gradient. Its
                        // focusposition depends on the direction and is omitted for directions
                        // other than 1 to 3.
                        Element f = root.addElement(new QName("FILL", context.officeNamespace));
                        f.addAttribute(new QName("ext", context.vmlNamespace), "view");
                        f.addAttribute("type", "gradientCenter");
                        if (fillDirection == 1) {
                            focusposition = "1";
                        } else if (fillDirection == 2) {
                            focusposition = ",1";
                        } else if (fillDirection == 3) {
                            focusposition = "1,1";
                        } else {
                            focusposition = null;
                        }
                    } else {
                        focusposition = ".5,.5";
                    }
                    gradientType = "gradientRadial";
                    // A radial fill with rotation 5 and direction 1 writes no focus.
                    if (refType == 5 && fillDirection == 1) {
                        focus = null;
                    }
                }
                if (colorValue != null) {
                    root.addAttribute("color", colorValue);
                }
                if (color2 != null) {
                    root.addAttribute("color2", color2);
                }
                if (rotateString != null) {
                    root.addAttribute("rotate", rotateString);
                }
                if (focusposition != null) {
                    root.addAttribute("focusposition", focusposition);
                }
                if (angleString != null) {
                    root.addAttribute("angle", angleString);
                }
                if (colorsString != null) {
                    root.addAttribute("colors", colorsString);
                } else if (colorType == 2) {
                    return false;
                }
                if (method != null) {
                    root.addAttribute("method", method);
                }
                if (focus != null) {
                    root.addAttribute("focus", focus);
                }
                root.addAttribute("type", gradientType);
                return true;
            }
            default:
                return false;
        }
    }

    protected void writeSlide(Element element, BasicSlide slide, SlideTextWriter formatter) {
        this.slide = slide;
        this.formatter = formatter;
        initSlide(slide);
        int modelType = this.slide.getModelType();
        // Model types 0 to 2 export as mode 4, 3 and 5 as mode 7, and 4 as mode 5. Any other type
        // keeps the mode set earlier.
        if (modelType == 0 || modelType == 1 || modelType == 2) {
            exportMode = 4;
        } else if (modelType == 3 || modelType == 5) {
            exportMode = 7;
        } else if (modelType == 4) {
            exportMode = 5;
        }
        // This rounds the counter down to a multiple of 1024 and adds 1025, so each slide starts
        // its ids in a fresh block. For example, 1026 becomes 2049 and 2100 becomes 3073.
        shapeIdCounter = shapeIdCounter / 1024 * 1024 + 1025;
        // In mode 5, a background that follows the master is taken from the master. Everything
        // else uses the slide's own fill.
        if (exportMode == 5 && this.slide.isBackgroundFollowMaster()) {
            writeMasterBackground(element);
        } else {
            addFill(element, this.slide.getSharedAttrLib(), 268435479, this.slide.getFill());
        }
        if (modelType == 4 && !this.slide.isIgnore()) {
            formatter.writeSlideText(element, createTextRoot(element), this.slide);
        }
        ShapeObject[] objects = this.slide.getObjects();
        if (objects != null) {
            for (ShapeObject obj : objects) {
                // Child shapes are skipped here because their parent writes them.
                if (obj.getParentObject() != null) {
                    continue;
                }
                writeObject(element, obj, false);
                // Text fills and text output are handled only in mode 5. Other modes write the
                // shape alone.
                if (exportMode != 5) {
                    continue;
                }
                int objectType = obj.getObjectType();
                boolean textFill;
                boolean addText;
                boolean nonText;
                // Object types 0, 17, 6, 5 and 12, and free tables, always get their text written.
                // Groups mark textFill but write no separate text fill.
                if (objectType != 0 && objectType != 17 && objectType != 6 && objectType != 5
                        && objectType != 12 && !obj.isPGFreeTable()) {
                    if (obj.isGroup()) {
                        textFill = true;
                        addText = false;
                        nonText = false;
                    } else {
                        textFill = needsTextFill(obj);
                        if (textFill) {
                            if (obj != null && obj.getDataByPointer() instanceof TextObject) {
                                addText = true;
                                nonText = true;
                            } else {
                                nonText = true;
                                addText = false;
                            }
                        } else {
                            addText = false;
                            nonText = false;
                        }
                    }
                } else {
                    textFill = true;
                    addText = true;
                    nonText = false;
                }
                // Content size is reset before the text is written, so the text uses the current
                // size.
                if (obj.isFirstPaint()) {
                    obj.resetContentSize(formatter.editor.getMediator());
                }
                if (addText) {
                    writeTextFill(element, nonText, textFill);
                }
                if (obj != null && obj.isComposite()) {
                    formatter.writeComposite(obj, element);
                } else if (obj.getDataByPointer() instanceof TextObject) {
                    formatter.writeTextObject(element, obj, null, textFill);
                }
            }
        }
    }

    protected void writeSheetShape(Element element, ShapeObject obj, boolean sheetFlag, int row, int column) {
        // The id of the previously written sheet is kept, or -1 when none is set, so a change of
        // sheet can be detected.
        Worksheet sheet = this.sheet;
        int id;
        if (sheet != null) {
            id = sheet.getID();
        } else {
            id = -1;
        }
        SheetHtmlWriter imageWriter = this.imageWriter;
        this.sheet = imageWriter != null ? imageWriter.sheet : basePath.sheet;
        // A different sheet than the last one starts over
        if (imageWriter == null || imageWriter.sheet.getID() == id) {
            HtmlExporter3 basePath = this.basePath;
            if (basePath != null && basePath.sheet.getID() != id) {
                sheetState = false;
                sheetCount = 0;
            }
        } else {
            sheetState = false;
            sheetCount = 0;
        }
        this.sheetFlag = sheetFlag;
        // Once set, sheetState stays true until the sheet changes, even if later calls pass false.
        if (sheetFlag) {
            sheetState = true;
        }
        sheetRow = row;
        sheetColumn = column;
        writeObject(element, obj, false);
    }

    public void writeTableRules(Element root, DoorsSheet sheet) {
        if (root == null) {
            return;
        }
        // A count below 1 writes nothing, not even the conditional comment block.
        int count = sheet.getColumnCount(49);

        if (count < 1) {
            return;
        }
        // The rules sit in an "[if gte mso 9]" conditional comment under xml, SHAPELAYOUT and
        // RULES.
        Element shapelayout = root.addIFComment("[if gte mso 9]").addElement("xml")
                .addElement(new QName("SHAPELAYOUT", context.officeNamespace)).addElement(new QName("RULES", context.officeNamespace));
        for (int i = 0; i < count; i++) {
            ShapeObject shape = (ShapeObject) sheet.getCellObjectForFC(49, i);
            // Only non-composite shapes of chart type get a connector rule. The loop index is
            // passed as the rule's position.
            if (shape != null && !shape.isComposite()
                    && ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
                writeConnectorRule(shape, shapelayout, i);
            }
        }
    }

    /**
     * This drops every reference, including context and unit. setSource must run before the writer
     * is used again.
     */
    public void reset() {
        unit = null;
        cachedDir = null;
        objectWriter = null;
        shape = null;
        slide = null;
        sheet = null;
        cacheKey = null;
        context = null;
        formatter = null;
        imageWriter = null;
        basePath = null;
        if (document != null) {
            document.clear();
            document = null;
        }
        if (masterCache != null) {
            masterCache.clear();
            masterCache = null;
        }
        if (attrMap != null) {
            attrMap.clear();
            attrMap = null;
        }
        if (idToName != null) {
            idToName.clear();
            idToName = null;
        }
    }

    /**
     * Only the string cache is cleared. The id counter and the other maps are kept.
     */
    public void flushCache() {
        if (document != null) {
            document.clear();
        }
    }

    public void setSource(int mode, ExportContext2 context, Object source) {
        this.exportMode = mode;
        this.context = context;
        dirtyFlag = false;
        // A null source clears all four source fields.
        if (source == null) {
            cachedDir = null;
            imageWriter = null;
            basePath = null;
            objectWriter = null;
        } else if (mode == 2 || mode == 8) {
            if (context.useFileUrl) {
                objectWriter = (HtmlTableWriter) source;
            } else {
                cachedDir = (HtmlExporter2) source;
            }
        } else if (mode == 1) {
            if (source instanceof SheetHtmlWriter) {
                imageWriter = (SheetHtmlWriter) source;
            } else {
                basePath = (HtmlExporter3) source;
            }
        }
        // The current shape is cleared for every new source.
        shape = null;

        relativeFilePath = false;
        // This test uses the mode argument, so mode 8 keeps relative paths off even though it is
        // stored as mode 2 below.
        if (mode == 2) {
            relativeFilePath = true;
        } else if (mode == 8) {
            // mode 8 is written like mode 2, but without relative file paths
            exportMode = 2;
        }
    }

    /**
     * Returns true when a shape, or any shape nested in a group, has non-blank text that has a
     * fill type other than 0 or -1, or that is rotated with a nonzero angle. A group with no
     * member array gives false.
     */
    protected boolean needsTextFill(ShapeObject shape) {
        if (shape != null) {
            if (shape.isGroup()) {
                ShapeObject[] group = shape.getObjects();
                if (group == null) {
                    return false;
                }
                for (ShapeObject label : group) {
                    if (needsTextFill(label)) {
                        return true;
                    }
                }
            } else if (shape.getDataByPointer() instanceof TextObject) {
                int row = shape.getTextAttRow();
                int lib = shape.getTextAttLib();
                SharedAttrLib attrLib = shape.getShareAttLib();
                int fillType = TextAttrUtil.getTextFillType(attrLib, row, lib);
                if (!SlideUtils.isBlank((TextObject) shape.getDataByPointer())) {
                    if (fillType != 0 && fillType != -1) {
                        return true;
                    }
                    if (TextAttrUtil.isTextRotated(attrLib, row, lib) && shape.getRotateAngle() != 0f) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no cache or no entry for the id. Stored values must be strings.
     */
    protected String lookupString(int id) {
        String text = null;
        if (document != null) {
            Object obj = document.get(id);
            if (obj != null) {
                text = (String) obj;
            }
        }
        return text;
    }

    /**
     * This restarts shape ids at 1026 and empties the string cache, but keeps the other maps.
     */
    public void clearState() {
        shapeIdCounter = 1026;
        if (document != null) {
            document.clear();
        }
    }
}
