package emo.fc.html;

import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import com.android.java.awt.ImageSource2;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.CellReference;
import emo.commonobj.Picture;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.GifTemplates;
import emo.frame.shape.ShapeImageWriter;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.SlideAnimationHelper;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;
import text.chars.ScaleFactors;

public class VmlShapeWriter {
    private int rowCount;
    private int columnCount;
    protected HtmlWriter context;
    private String unit = "pt";
    private int exportMode;
    private Worksheet sheet;
    private ShapeObject shape;
    private String cacheKey;
    private boolean compact;
    private boolean cellObjects;
    private CellWriter cellWriter;
    private TextWriter textWriter;
    private boolean relativePaths;
    private HashMap<String, String> attrMap;
    private boolean dirtyFlag;
    private boolean nested;
    private ObjectOps formatter;
    private IntObjectMap document;
    private IntObjectMap shapeMap;
    private BasicSlide slide;
    protected int shapeIdCounter = 1026;

    private String writeSpacerImage(int index) {
        String path = this.context.createFileName(this.context.filesDir, ".gif");
        this.context.prepareFilesDir();
        try {
            RandomAccessStream out = BitFlags.openStream(path, "rw", MainControl.isWeb);
            out.write(GifTemplates.header);
            int[] data = GifTemplates.imageData[index];
            for (int i = 0; i < data.length; i++) {
                out.writeByte(data[i]);
            }
            // writeShort is big-endian, so this writes the bytes 0x00 then 0x3B (59): a
            // zero-length block terminator followed by the GIF trailer.
            out.writeShort(59);//gif_end_data
            out.close();
        } catch (Exception e) {
        }
        if (this.relativePaths) {
            if (this.context.relativeDir == null) {
                this.context.initRelativeDir();
            }
            path = this.context.relativeDir.concat(path.substring(path.lastIndexOf(File.separator) + 1));
        } else {
            path = path.substring(path.lastIndexOf(File.separator) + 1);
        }
        this.context.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
        if (this.context.useFileUrl) {
            path = "file:///" + path;
        }
        return path;
    }

    /**
     * Three routes. Metafile keys (.wmz/.emz), a missing key, or a group whose object type is not
     * 8 are rendered to a new file. Pictures that are flipped, adjusted or cropped are
     * re-exported. Anything else returns cacheKey unchanged.
     */
    private String exportImage(boolean editing, boolean direct) {
        if (this.cacheKey == null || this.cacheKey.endsWith(".emz") || this.cacheKey.endsWith(".wmz") || this.shape.isGroup() && this.shape.getObjectType() != 8) {
            if (this.shape == null) {
                return " ";
            }
            // Reuses the path stored by an earlier export of a metafile with the same base name,
            // so each metafile is written once per document.
            if (this.attrMap != null && this.cacheKey != null && !this.shape.isGroup() && (this.cacheKey.endsWith(".wmz") || this.cacheKey.endsWith(".emz"))) {
                String fname = this.cacheKey.substring(0, this.cacheKey.lastIndexOf('.'));
                String path = this.attrMap.get(fname);
                if (path != null) {
                    if (this.relativePaths) {
                        if (this.context.relativeDir == null) {
                            this.context.initRelativeDir();
                        }
                        path = this.context.relativeDir.concat(path);
                    }
                    return path;
                }
            }
            this.context.prepareFilesDir();
            String fileName = null;
            boolean gifWmf = false;
            ImageSource2 img = null;
            if (this.cacheKey != null && (this.cacheKey.endsWith(".wmz") || this.cacheKey.endsWith(".emz"))) {
                ShapeEditor shapeData = this.shape.getDataByPointer();
                if (shapeData instanceof Picture) {
                    img = this.getPictureImage(this.shape, (Picture) shapeData);
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.context.filesDir).append(File.separator);
                    if (this.relativePaths) {
                        sb.append(this.cacheKey.substring(this.cacheKey.lastIndexOf(File.separator) + 1, this.cacheKey.lastIndexOf('.')));
                    } else {
                        sb.append(this.cacheKey.substring(0, this.cacheKey.lastIndexOf('.')));
                    }
                    fileName = sb.append(".gif").toString();
                }
            }
            if (fileName == null) {
                fileName = this.context.createFileName(this.context.filesDir, ".gif");
                // The link box is switched on and composite flips are undone only for the
                // rendering call. Both are restored right after it, so the live shape keeps its
                // state.
                if (this.shape.isEditing()) {
                    this.shape.setLinkBox(true);
                }
                FcShapeLayout.flipIfComposite(this.shape, false);
                // When editing in export mode 5, the view image is used and the GIF attempt is
                // skipped, so this image always goes to PNG.
                if (editing && this.exportMode == 5) {
                    img = this.shape.getViewImage();
                    gifWmf = true;
                } else {
                    img = ShapeImageWriter.renderShapeImage(this.shape);
                }
                this.shape.setLinkBox(false);
                FcShapeLayout.flipIfComposite(this.shape, true);
            }
            boolean success = false;
            if (!direct && !gifWmf) {
                success = ImageToFile.imageToFile(img, fileName, !MainControl.forEIOConvert ? 2 : 0);
                this.context.addFile(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
            }
            // Reached when the GIF write failed or was skipped. The same base name is reused with
            // a .png extension, and any partial GIF is deleted first.
            if (!success) {
                new File(fileName).delete();
                fileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".png";
                ImageToFile.imageToFile(img, fileName);
                this.context.addFile(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
            }
            String path;
            if (this.relativePaths) {
                if (this.context.relativeDir == null) {
                    this.context.initRelativeDir();
                }
                path = this.context.relativeDir.concat(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
            } else {
                path = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
            }
            // Records the result under the metafile name without its extension, for the lookup
            // above.
            if (this.cacheKey != null && (this.cacheKey.endsWith(".wmz") || this.cacheKey.endsWith(".emz"))) {
                if (this.attrMap == null) {
                    this.attrMap = new HashMap();
                }
                this.attrMap.put(this.cacheKey.substring(0, this.cacheKey.lastIndexOf('.')), path);
            }
            return path;
        }
        ShapeEditor shapeData = this.shape.getDataByPointer();
        if (shapeData instanceof Picture) {
            String path;
            Picture pic = (Picture) shapeData;
            // A flipped picture is written from a pre-flipped copy of its source when one can be
            // made. Otherwise it falls through to the checks below.
            if (this.shape.isVerticalFlip() || this.shape.isHorizontalFlip()) {
                String rawPath = PictureStreamUtil.resolvePicturePath(pic, 0);
                String flipPath = ImageKit.getFlipSrcImage(rawPath, pic.getImage(), this.shape.isHorizontalFlip(), this.shape.isVerticalFlip());
                if (flipPath != null) {
                    path = this.context.copyFile(flipPath, this.relativePaths);
                    if (this.relativePaths) {
                        if (this.context.relativeDir == null) {
                            this.context.initRelativeDir();
                        }
                        path = this.context.relativeDir.concat(path.substring(path.lastIndexOf(File.separator) + 1));
                    } else {
                        path = path.substring(path.lastIndexOf(File.separator) + 1);
                    }
                    this.context.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                    return path;
                }
            }
            // Any transparency colour, contrast, luminance other than 1, mode 1 or 2, crop, or
            // positive rotation needs a fresh PNG. Only rotation renders the whole shape; the
            // other cases take the picture's own image.
            if (pic.getTransparencyColor() != null || pic.getContrast() != 0.0f || pic.getLum() != 1.0f || pic.getMode() == 1 || pic.getMode() == 2 || pic.getCropBottom() != 0.0f || pic.getCropLeft() != 0.0f || pic.getCropTop() != 0.0f || pic.getCropRight() != 0.0f || this.shape.getRotateAngle() > 0.0f) {
                ImageSource2 img = this.shape.getRotateAngle() > 0.0f ? ShapeImageWriter.renderShapeImage(this.shape) : this.getPictureImage(this.shape, pic);
                String fileName = this.context.createFileName(this.context.filesDir, ".png");
                ImageToFile.imageToFile(img, fileName, 3);
                if (!this.relativePaths) {
                    path = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                } else {
                    if (this.context.relativeDir == null) {
                        this.context.initRelativeDir();
                    }
                    path = this.context.relativeDir.concat(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
                }
                this.context.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                return path;
            }
            // For cell objects, a PNG is re-encoded as GIF. If that write fails, the original
            // cacheKey path is kept.
            if (this.cellObjects && this.cacheKey.endsWith(".png")) {
                ImageSource2 img = this.getPictureImage(this.shape, pic);
                String fileName = this.context.createFileName(this.context.filesDir, ".gif");
                String value = this.cacheKey;
                if (ImageToFile.imageToFile(img, fileName)) {
                    value = fileName;
                }
                if (!this.relativePaths) {
                    path = value.substring(value.lastIndexOf(File.separator) + 1);
                } else {
                    if (this.context.relativeDir == null) {
                        this.context.initRelativeDir();
                    }
                    path = this.context.relativeDir.concat(value.substring(value.lastIndexOf(File.separator) + 1));
                }
                this.context.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                return path;
            }
        }
        return this.cacheKey;
    }

    /**
     * Positions are fixed-point with 65536 meaning 1. Exact halves and ones are written as plain
     * decimals. Any other value gets the "f" suffix, e.g. 16384 gives "16384.0f". Zero gives an
     * empty string.
     */
    private String formatFloat(float value) {
        if (value == 32768.0f) {
            return "0.5";
        }
        if (value == -32768.0f) {
            return "-0.5";
        }
        if (value == 65536.0f) {
            return "1";
        }
        if (value == -65536.0f) {
            return "-1";
        }
        if (value == 0.0f) {
            return "";
        }
        return Float.toString(value) + "f";
    }

    private void addAnimation(Element element, AnimationInfo animationInfo) {
        Element el = element.addElement(new QName("ANIMATION", this.context.pptNamespace));
        // directionValues must return at least two entries: effect, then direction.
        String[] ops = this.directionValues(animationInfo.getEffectIndex(), animationInfo.getEffectStyle());
        el.addAttribute("number", "2");
        el.addAttribute("delay", String.valueOf(0.0f));
        el.addAttribute("type", "object");
        el.addAttribute("effect", ops[0]);
        el.addAttribute("direction", ops[1]);
        el.addAttribute("flag", "17408");
    }

    // For every phase, registers the first entry effect (type 0) by its shape id.
    private void collectAnimations(BasicSlide slide) {
        SlideAnimationHelper animationList = slide.getAnimationList();
        if (animationList != null) {
            // A new map is created only when the slide has an animation list. Otherwise any
            // earlier map is left in place.
            this.textWriter.animationMap = new HashMap<>();
            AnimationItem item = animationList.getFirstItem();
            if (item != null) {
                Vector<Integer> phasePoints = item.getPhasePoints();
                int last = phasePoints.size() - 1;
                // Phase p covers animation indices from phasePoints[p] up to, but not including,
                // phasePoints[p + 1]. The last point is only an end bound.
                for (int phase = 0; phase < last; phase++) {
                    for (int index = phasePoints.get(phase).intValue(); index < phasePoints.get(phase + 1).intValue(); index++) {
                        AnimationInfo animation = item.getAnimation(index);
                        int shapeID = item.getShapeID(index);
                        if (animation != null && animation.getEffectType() == 0) {
                            animation.setOrderID(phase);
                            // Only the first entry effect of each phase is kept. A shape that has
                            // entry effects in several phases ends up with the one from the latest
                            // phase.
                            this.textWriter.animationMap.put(shapeID, animation);
                            break;
                        }
                    }
                }
            }
        }
    }

    private String resolveNamedReference(String name) {
        if (name != null && this.sheet != null) {
            Vector<DefinedName> nameList = this.sheet.getBook().getNamedVector();
            if (nameList != null && nameList.size() > 0) {
                // The list is scanned from the end, so a later definition of the same name wins.
                // Definitions without addresses are skipped.
                for (int i = nameList.size() - 1; i >= 0; --i) {
                    DefinedName prop = nameList.elementAt(i);
                    if (!name.equals(prop.getName())) continue;
                    CellReference[] refs = prop.getAddress(this.sheet);
                    if (refs == null || refs.length <= 0) continue;
                    return this.sheetName(refs[0].address);
                }
            }
        }
        return null;
    }

    private boolean hasPictureData(ShapeObject shape) {
        int objectType = shape.getObjectType();
        boolean result = false;
        // Only object types 5, 6 and 12 are checked for a resolvable picture path.
        if (objectType == 5 || objectType == 12 || objectType == 6) {
            ShapeEditor shapeData = shape.getDataByPointer();
            if (shapeData != null && shapeData instanceof Picture && PictureStreamUtil.resolvePicturePath(shapeData, 0) != null) {
                result = true;
            }
        }
        return result;
    }

    private boolean isTextShape(ShapeObject shape) {
        if (shape.getObjectType() == 1 && shape.getShapeType() == 1) {
            return true;
        }
        // Placeholders count as text only outside export modes 1 and 2, and only for placeholder
        // types 1 to 29.
        if (this.exportMode != 1 && this.exportMode != 2 && shape.getObjectType() == 7 && shape.getShapeType() == 202) {
            int placeHolderType = shape.getPlaceHolderType();
            if (placeHolderType > 0 && placeHolderType < 30) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a separator before the file name and a dot after its start. For example,
     * "/tmp/pic.png" gives "pic", while "pic.png" with no separator gives null.
     */
    private String getBaseName(String path) {
        if (path != null) {
            int end = path.lastIndexOf('.');
            int start = path.lastIndexOf(File.separator) + 1;
            if (start > 0 && start < end) {
                return path.substring(start, end);
            }
        }
        return null;
    }

    private void addArrowSize(int arrowType, Element element, boolean isStart) {
        String widthVal = null;
        // Length defaults to "long". Type 4 and unknown types clear it, so they write neither
        // attribute. Type 5 writes only the length.
        String lengthVal = "long";
        switch (arrowType) {
            case 0: {
                widthVal = "narrow";
                lengthVal = "short";
                break;
            }
            case 1: {
                widthVal = "narrow";
                lengthVal = null;
                break;
            }
            case 2: {
                widthVal = "narrow";
                break;
            }
            case 3: {
                lengthVal = "short";
                break;
            }
            case 5: {
                break;
            }
            case 6: {
                widthVal = "wide";
                lengthVal = "short";
                break;
            }
            case 7: {
                widthVal = "wide";
                lengthVal = null;
                break;
            }
            case 8: {
                widthVal = "wide";
                break;
            }
            default: {
                lengthVal = null;
            }
        }
        if (widthVal != null) {
            element.addAttribute(isStart ? "startarrowwidth" : "endarrowwidth", widthVal);
        }
        if (lengthVal != null) {
            element.addAttribute(isStart ? "startarrowlength" : "endarrowlength", lengthVal);
        }
    }

    private ImageSource2 getPictureImage(ShapeObject shape, Picture pic) {
        ImageSource2 img = pic.getImage();
        return img;
    }

    private void addArrowType(int arrowType, boolean isStart, Element el) {
        String typeVal = null;
        switch (arrowType) {
            // Type 0 and unknown types add no arrow attribute.
            case 0: {
                break;
            }
            case 1: {
                typeVal = "block";
                break;
            }
            case 2: {
                typeVal = "open";
                break;
            }
            case 3: {
                typeVal = "classic";
                break;
            }
            case 4: {
                typeVal = "diamond";
                break;
            }
            case 5: {
                typeVal = "oval";
                break;
            }
        }
        if (typeVal != null) {
            el.addAttribute(isStart ? "startarrow" : "endarrow", typeVal);
        }
    }

    /**
     * fractions holds segment widths, and each stop is the running sum of them, so fractions needs
     * at least colors.length - 1 entries. Example: fractions {0.25, 0.5} with three colours gives
     * stops 0, 16384.0f and 49152.0f. No colours gives null.
     */
    private String buildGradientStops(Color[] colors, float[] fractions) {
        float pos = 0.0f;
        String prefix = null;
        int count = colors.length;
        for (int i = 0; i < count; ++i) {
            if (i == 0) {
                prefix = "0 " + this.colorValue(colors[i], -1, "");
                continue;
            }
            // fractions[i - 1] is added before pos is advanced, so the stop lands at the end of
            // segment i - 1.
            prefix = prefix + ";" + this.formatFloat((fractions[i - 1] + pos) * 65536.0f) + " " + this.colorValue(colors[i], -1, "");
            pos += fractions[i - 1];
        }
        return prefix;
    }

    private void addDashStyle(int styleType, Element el) {
        String dashVal = "1 1";
        switch (styleType) {
            // Types 1 and 2 share the same dash pattern. Only type 1 adds round end caps. Type 0
            // and unknown types add nothing.
            case 1: {
                dashVal = "1 1";
                el.addAttribute("endcap", "round");
                break;
            }
            case 2: {
                dashVal = "1 1";
                break;
            }
            case 3: {
                dashVal = "dash";
                break;
            }
            case 4: {
                dashVal = "dashDot";
                break;
            }
            case 5: {
                dashVal = "longDash";
                break;
            }
            case 6: {
                dashVal = "longDashDot";
                break;
            }
            case 7: {
                dashVal = "longDashDotDot";
                break;
            }
            default: {
                dashVal = null;
            }
        }
        if (dashVal != null) {
            el.addAttribute("dashstyle", dashVal);
        }
    }

    /**
     * fractions holds absolute positions indexed like colors, so it needs colors.length entries;
     * fractions[0] is never read. Example: {0, 0.5, 1} gives "0 c0;0.5 c1;1 c2".
     */
    private String buildLinearGradientStops(Color[] colors, float[] fractions) {
        String prefix = null;
        int count = colors.length;
        for (int i = 0; i < count; ++i) {
            if (i == 0) {
                prefix = "0 " + this.colorValue(colors[i], -1, "");
                continue;
            }
            prefix = prefix + ";" + this.formatFloat(fractions[i] * 65536.0f) + " " + this.colorValue(colors[i], -1, "");
        }
        return prefix;
    }

    private void appendJoinType(StringBuffer sb, byte joinType) {
        switch (joinType) {
            case 1: {
                sb.append("hh");
                break;
            }
            case 2: {
                sb.append("hf");
                break;
            }
            case 3: {
                sb.append("hd");
                break;
            }
            // Type 0 and unknown types append nothing.
            case 0: {
                break;
            }
        }
    }

    /**
     * Subtracts the heights of the first rowCount rows and the widths of the first columnCount
     * columns, so the position is relative to the first exported cell. It is then divided by
     * Units.pointScale.
     */
    private float[] computeShapePosition(ShapeObject shape) {
        float x = shape.getX();
        float y = shape.getY();
        for (int i = 0; i < this.rowCount; ++i) {
            y -= (float) this.sheet.getRowHeight(i, false);
        }
        for (int j = 0; j < this.columnCount; ++j) {
            x -= (float) this.sheet.getColumnWidth(j, false);
        }
        float size = Units.pointScale;
        return new float[]{x /= size, y /= size};
    }

    private void appendRotation(StringBuffer sb, double angle) {
        if (angle != 0.0) {
            // The cast truncates toward zero. A zero angle appends nothing.
            sb.append((int) (angle * ScaleFactors.rotationScale));
        }
    }

    /**
     * Returns the fill image's src, or null. Null is returned when export mode is 1, when sub is
     * negative, when the mode is not 2 to 7, or when no image was written.
     */
    public String resolveFill(Element element, SharedAttrLib attrLib, int index, int sub) {
        String result = null;
        if (this.exportMode != 1 && sub >= 0) {
            Element el = null;
            String spid = null;
            if (this.exportMode == 2) {
                // Mode 2 always uses id 1025. shapeIdCounter starts at 1026, so the counted ids in
                // modes 3 to 7 never repeat it.
                spid = "_x0000_s1025";
                el = element.addIFComment("[if gte mso 9]").addElement(new QName("BACKGROUND", this.context.vmlNamespace));
            } else if (this.exportMode == 3 || this.exportMode == 4 || this.exportMode == 5 || this.exportMode == 6 || this.exportMode == 7) {
                spid = "_x0000_s" + this.shapeIdCounter++;
                el = element.addElement(new QName("BACKGROUND", this.context.vmlNamespace));
            }
            if (el != null) {
                el.addAttribute("id", spid);
                boolean gradient = FillPaintKit.isGradientFill(attrLib, index, sub);
                // An explicit fillColor is written only for gradient fills of fill type -1. When
                // the shadow flag is set, the theme default colour is used instead of the base
                // colour.
                if (gradient && FillPaintKit.getFillType(attrLib, index, sub) == -1) {
                    Color neutral = ColorUtil.neutralColor;
                    boolean shadow = FillPaintKit.isShadowFlagSet(attrLib, index, sub);
                    String color = this.colorValue(shadow ? Theme.defaultColor : FillPaintKit.getBaseColor(attrLib, index, sub), FillPaintKit.getFillStyleIndex(attrLib, index, sub), "white");
                    el.addAttribute("fillColor", color);
                }
                Element fillElement = el.addElement(new QName("FILL", this.context.vmlNamespace));
                boolean hasFill = false;
                try {
                    hasFill = this.writeFill(fillElement, attrLib, index, sub);
                    // The FILL element is added before writeFill runs. It is removed again when
                    // nothing was written or writeFill threw an exception.
                    if (!hasFill) {
                        el.remove(fillElement);
                    }
                } catch (Exception e) {
                    el.remove(fillElement);
                    FcShapeLayout.logException(e);
                }
                // src is read from the fill element even after it has been detached.
                result = fillElement.attributeValue("src");
            }
        }
        return result;
    }
}
