/*
 * Turns the editor's shape objects into RTF drawing output: shp and shpgrp groups holding sn/sv
 * properties, inline shppict/pict pictures, SHAPE fields with a nonshppict fallback, and embedded
 * object groups. writeShape is the entry point for one top-level object. It routes groups to
 * writeGroup, which recurses over the children, and routes every other object to writeShapeObject,
 * which writes bounds, anchors and geometry and then, through writeShapeBody, reaches
 * writeCommonShapeProps and writeShapeExtras for placement, line, shadow, 3D and fill properties.
 * All groups are opened and closed through the shared RtfWriter, and several methods close groups
 * that their callers opened, so the order of calls sets the nesting. nextShapeId and shapeIdMap
 * hand out shplid values across calls, while pictureOffsets and pictureNames collect the output
 * position and the file name of each picture or object file whose bytes are not written at that
 * point.
 */
package emo.fc.rtf;

import com.android.java.awt.Color;
import com.android.java.awt.geom.Point2D;

import text.chars.ScaleFactors;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.convert.RandomAccessStream;
import emo.chart.model.ApplicationChart;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ColorUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.FileCompare;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.Media;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeImageWriter;
import emo.frame.shape.ShapeList;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.Formula2;
import emo.graphics.shapes.HandlePoint;
import emo.graphics.shapes.ShapeFormulas;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;
import emo.main.MainControl;
import emo.wp.control.TextObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class ShapeRtfWriter {
    /**
     * The stream that writeHexBytes writes to directly, not through writer. Its current length is
     * also recorded as the offset of each picture or embedded file. The constructor and setOutput
     * set it, and release clears it.
     */
    private RandomAccessStream output;
    /**
     * The exporter supplies ignoreInlineRotation, cellIndexMap, shapeCount, the ShapeList helper
     * and writeShapeText. When cellIndexMap is present, this class advances shapeCount for shapes
     * of types 9 and 13.
     */
    private RtfExporter context;
    private RtfWriter writer;
    /**
     * Created lazily by writePictureData or writeOleObject. Each entry is the output length taken
     * just before a file name is added to pictureNames, so index i of both lists belongs to the
     * same picture or object file.
     */
    protected IntList pictureOffsets;
    protected Vector<String> pictureNames;
    /**
     * The source of shplid values. Every assignment post-increments it, so ids run 1026, 1027 and
     * onward in write order, except where shapeIdMap hands back an id reserved earlier.
     */
    private int nextShapeId = 1026;
    /**
     * Set on each writeShape call and read only by writeTextBox. When true, lTxid adds 848 to the
     * data pointer; when false, it adds 66384.
     */
    private boolean useLegacyOffsets;
    /**
     * Maps a shape's column number to the shplid it was given. writeTextBox reserves an id here
     * for the next linked box named by hspNext. writePictureBlock and writeShapeObject reuse that
     * id for objects of types 1 and 7, so the link and the target shape carry the same id.
     */
    private IntObjectMap shapeIdMap;

    public ShapeRtfWriter(RandomAccessStream os, RtfExporter context, RtfWriter writer) {
        this.output = os;
        this.context = context;
        this.writer = writer;
        // On a newly built instance the field is still null, so the map is always created here.
        // Only release sets it back to null.
        if (this.shapeIdMap == null) {
            this.shapeIdMap = new IntObjectMap();
        }
    }

    /**
     * Writes the shape's line properties. The line's paint is read through FillPaintKit with the
     * fill row and lineOtherLib, not lineAttLib; lineAttLib and lineAttRow supply the width, style
     * and cap. When the line is off, only fLine 0 is written and the method stops. Otherwise it
     * writes the solid (-1) or pattern (2) paint, then width, dashing, arrowheads for shape
     * objects and, in some cases, a cap style.
     */
    private void writeLineFormat(ShapeObject shapeObject) {
        SharedAttrLib sharedAttrLib = shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
        int lineOtherLib = shapeObject.getLineOtherLib();
        int fillAttRow = shapeObject.getFillAttRow();
        if (!FillPaintKit.isFillOn(sharedAttrLib, fillAttRow, lineOtherLib)) {
            this.writeIntProp("fLine", 0);
            return;
        }
        this.writeIntProp("fLine", 1);
        int lineAttLib = shapeObject.getLineAttLib();
        int lineAttRow = shapeObject.getLineAttRow();
        int fillType = FillPaintKit.getFillType(sharedAttrLib, fillAttRow, lineOtherLib);
        if (fillType == -1) {
            // A solid line uses the automatic line color when the auto flag is set, and the stored
            // fill color otherwise. colorToString turns either one into a BGR integer string.
            this.writeStringProp("lineColor", this.colorToString(FillPaintKit.isAutoColor(sharedAttrLib, fillAttRow, lineOtherLib)
                    ? ColorUtil.autoLineColor : FillPaintKit.getFillColor(sharedAttrLib, fillAttRow, lineOtherLib)));
            // Only a transparency of exactly 50 is carried over, written as 32768, which is half
            // of 65536. Any other transparency leaves lineOpacity unset.
            if (FillPaintKit.getTransparency(sharedAttrLib, fillAttRow, lineOtherLib) == 50) {
                this.writeStringProp("lineOpacity", "32768");
            }
        } else if (fillType == 2) {
            // A pattern line writes its fore and back colors only when they are present and marks
            // lineType 1. It then passes the pattern image as a blip with no shape, so
            // writePictureBlock takes the non-inline branch and, because lineFill is true, names
            // the property lineFillBlip.
            Color color = FillPaintKit.getPatternForeColor(sharedAttrLib, fillAttRow, lineOtherLib);
            if (color != null) {
                this.writeStringProp("lineColor", this.colorToString(color));
            }
            Color backColor = FillPaintKit.getPatternBackColor(sharedAttrLib, fillAttRow, lineOtherLib);
            if (backColor != null) {
                this.writeStringProp("lineBackColor", this.colorToString(backColor));
            }
            this.writeIntProp("lineType", 1);
            this.writeFillBlip(null, -1, 1.0f, 1.0f,
                    ColorUtil.getPatternImage(FillPaintKit.getPatternType(sharedAttrLib, fillAttRow, lineOtherLib)), null, true);
        }
        // The width is getRadius scaled by 12700 and truncated: 0.75 gives 9525, and 2.0 gives
        // 25400. lineStyle is written from getWidth unchanged.
        this.writeIntProp("lineWidth", (int) (BorderAttrHelper.getRadius(sharedAttrLib, lineAttRow, lineAttLib) * 12700.0f));
        this.writeIntProp("lineStyle", BorderAttrHelper.getWidth(sharedAttrLib, lineAttRow, lineAttLib));
        int style = BorderAttrHelper.getStyle(sharedAttrLib, lineAttRow, lineAttLib);
        int dashing;
        // Maps the border style to a lineDashing code. Styles 1 and 2 both give 2; styles 3 to 7
        // give 6, 8, 7, 9 and 10; any other style gives 0. The original style is kept for the cap
        // test at the end.
        switch (style) {
            case 1:
            case 2: {
                dashing = 2;
                break;
            }
            case 3: {
                dashing = 6;
                break;
            }
            case 4: {
                dashing = 8;
                break;
            }
            case 5: {
                dashing = 7;
                break;
            }
            case 6: {
                dashing = 9;
                break;
            }
            case 7: {
                dashing = 10;
                break;
            }
            default: {
                dashing = 0;
            }
        }
        this.writeIntProp("lineDashing", dashing);
        // Arrowheads are written only for object type 1, and only when the shape reports
        // isArrowOK. Other objects never get arrow properties.
        if (shapeObject.getObjectType() == 1) {
            BaseShape shape = shapeObject.getShapeByPointer();
            if (shape.isArrowOK()) {
                int startArrowhead;
                // Begin and end styles map the same way: 0 and 1 stay as they are, 2 becomes 5, 3
                // becomes 2, 4 becomes 3, and any other value becomes 4.
                switch (shape.getBeginArrowStyle()) {
                    case 0: {
                        startArrowhead = 0;
                        break;
                    }
                    case 1: {
                        startArrowhead = 1;
                        break;
                    }
                    case 2: {
                        startArrowhead = 5;
                        break;
                    }
                    case 3: {
                        startArrowhead = 2;
                        break;
                    }
                    case 4: {
                        startArrowhead = 3;
                        break;
                    }
                    default: {
                        startArrowhead = 4;
                    }
                }
                int endArrowhead;
                switch (shape.getEndArrowStyle()) {
                    case 0: {
                        endArrowhead = 0;
                        break;
                    }
                    case 1: {
                        endArrowhead = 1;
                        break;
                    }
                    case 2: {
                        endArrowhead = 5;
                        break;
                    }
                    case 3: {
                        endArrowhead = 2;
                        break;
                    }
                    case 4: {
                        endArrowhead = 3;
                        break;
                    }
                    default: {
                        endArrowhead = 4;
                    }
                }
                this.writeIntProp("lineStartArrowhead", startArrowhead);
                this.writeIntProp("lineEndArrowhead", endArrowhead);
                // The arrow size holds width and length in base 3: size 7 gives width 7 / 3 = 2
                // and length 7 % 3 = 1. Nothing is written for an end whose arrowhead mapped to 0.
                if (startArrowhead != 0) {
                    int size = shape.getBeginArrowSize();
                    this.writeIntProp("lineStartArrowWidth", size / 3);
                    this.writeIntProp("lineStartArrowLength", size % 3);
                }
                if (endArrowhead != 0) {
                    int size = shape.getEndArrowSize();
                    this.writeIntProp("lineEndArrowWidth", size / 3);
                    this.writeIntProp("lineEndArrowLength", size % 3);
                }
            }
        }
        String capStyle;
        // Cap style 1 is written for side 2 on shape type 20. Otherwise a cap, with value 0, is
        // written only when the border style is 1; every other style returns without a cap
        // property.
        if (BorderAttrHelper.getSide(sharedAttrLib, lineAttRow, lineAttLib) == 2 && shapeObject.getShapeType() == 20) {
            capStyle = "1";
        } else {
            if (style != 1) {
                return;
            }
            capStyle = "0";
        }
        this.writeStringProp("lineEndCapStyle", capStyle);
    }

    /**
     * Writes placement, wrap, lock and flag properties shared by shapes and pictures, then calls
     * writeShapeExtras and writePictureProps. n is not read. inGroup marks a shape inside a group and
     * selects the relative flip names further down.
     */
    private void writeCommonShapeProps(ShapeObject shapeObject, int n, boolean inGroup) {
        // Layout type 6 is treated as inline throughout this class. It drives posrelh and posrelv
        // 3, fPseudoInline, and the position and rotation locks below.
        boolean inline = shapeObject.getLayoutType() == 6;
        int objectType = shapeObject.getObjectType();
        if (shapeObject.isAnchorLock()) {
            this.writer.writeControlWord("shplockanchor");
        }
        // Watermark names are written only for object types 0 and 2. A watermark on any other type
        // writes no wzName.
        if (shapeObject.getWaterMarkStringByPointer() != null) {
            String watermarkName = null;
            if (objectType == 0) {
                watermarkName = "WordPictureWatermark3";
            } else if (objectType == 2) {
                watermarkName = "PowerPlusWaterMarkObject3";
            }
            if (watermarkName != null) {
                this.writeStringProp("wzName", watermarkName);
            }
        }
        int pictureKind = this.getPictureKind(shapeObject);
        // Wrap distances are converted as value * 12700 / Units.scale and truncated. Left and
        // right are left out when they equal 114300 (9 × 12700), and top and bottom when they are
        // 0, so only non-default distances are written.
        int n4 = (int) (shapeObject.getLevelLeft() * 12700.0f / Units.scale);
        int n5 = (int) (shapeObject.getLevelUp() * 12700.0f / Units.scale);
        int n6 = (int) (shapeObject.getLevelRight() * 12700.0f / Units.scale);
        int n7 = (int) (shapeObject.getLevelDown() * 12700.0f / Units.scale);
        if (n4 != 114300) {
            this.writeIntProp("dxWrapDistLeft", n4);
        }
        if (n5 != 0) {
            this.writeIntProp("dyWrapDistTop", n5);
        }
        if (n6 != 114300) {
            this.writeIntProp("dxWrapDistRight", n6);
        }
        if (n7 != 0) {
            this.writeIntProp("dyWrapDistBottom", n7);
        }
        // n5 is reused here to hold the alignment type. A value of -1 means none and writes
        // nothing; because of the +1, type 0 is written as posh 1.
        if ((n5 = shapeObject.getHorAlignType()) != -1) {
            this.writeIntProp("posh", n5 + 1);
        }
        // Inline drawn shapes, and rotated inline pictures of kind 0, are positioned with posrelh
        // 3 instead of the stored align-to value. The same test selects posrelv below.
        if (inline && (pictureKind == -1 || shapeObject.getRotateAngle() != 0.0f && pictureKind == 0)) {
            this.writeIntProp("posrelh", 3);
        } else {
            this.writeIntProp("posrelh", shapeObject.getHorAlignTo());
        }
        if ((n5 = shapeObject.getVerAlignType()) != -1) {
            this.writeIntProp("posv", n5 + 1);
        }
        if (inline && (pictureKind == -1 || shapeObject.getRotateAngle() != 0.0f && pictureKind == 0)) {
            this.writeIntProp("posrelv", 3);
        } else {
            this.writeIntProp("posrelv", shapeObject.getVerAlignTo());
        }
        // Layout 5 writes fBehindDocument 0, other non-inline layouts write 1, and inline shapes
        // write nothing.
        if (shapeObject.getLayoutType() == 5) {
            this.writeIntProp("fBehindDocument", 0);
        } else if (!inline) {
            this.writeIntProp("fBehindDocument", 1);
        }
        boolean bl3 = FcShapeLayout.getConvertType(shapeObject) == 3;
        if (!shapeObject.isAllowOverlap()) {
            this.writeIntProp("fAllowOverlap", 0);
        }
        // Unlike the posrel tests, this marks every rotated inline shape as fPseudoInline,
        // whatever its picture kind.
        if (inline && (pictureKind == -1 || shapeObject.getRotateAngle() != 0.0f)) {
            this.writeIntProp("fPseudoInline", 1);
        }
        // The aspect ratio is locked unless the ratio lock is off and the convert type is 3. For
        // every other convert type it is locked even when getLockRatio is not 1.
        if (shapeObject.getLockRatio() == 1 || !bl3) {
            this.writeIntProp("fLockAspectRatio", 1);
        } else {
            this.writeIntProp("fLockAspectRatio", 0);
        }
        if (inline) {
            this.writeIntProp("fLockPosition", 1);
            this.writeIntProp("fLockRotation", 1);
        }
        // The cast assumes that an object of type 1 with shape type 0 holds a Line. Ink marks are
        // flagged with fRenderInk.
        if (objectType == 1 && shapeObject.getShapeType() == 0 && ((Line) shapeObject.getShapeByPointer()).isInkMark()) {
            this.writeIntProp("fRenderInk", 1);
        }
        // Group objects of type 22, and type 21 objects carrying the first escaped name, skip
        // callout and text-box output. Of those, only top-level inline ones write
        // fRecolorFillAsPicture 0 and fUseShapeAnchor 0. Image kind 1 also skips the block but
        // gets nothing in its place.
        if (objectType != 22 && (objectType != 21 || !"\u5bf9\u8c61".equals(shapeObject.getName()))) {
            if (pictureKind != 1) {
                // The second escaped name is the one writeGroup gives a diagram for its picture
                // pass, so that pass writes fPreferRelativeResize 0.
                if (objectType == 21 && "\u56fe\u7247".equals(shapeObject.getName())) {
                    this.writeIntProp("fPreferRelativeResize", 0);
                }
                // writeCalloutProps casts the shape to Callout, and this ShapeAttributeUtils test
                // is the only check made before that cast.
                if (ShapeAttributeUtils.isConnector(shapeObject.getShapeType(), false, false)) {
                    this.writeCalloutProps(shapeObject);
                }
                ShapeEditor shapeEditor = shapeObject.getDataByPointer();
                // Text-box properties are written only when the data's content type is 7 and the
                // text attribute library index is above 0.
                if (shapeEditor != null && shapeEditor.getContentType() == 7 && shapeObject.getTextAttLib() > 0) {
                    this.writeTextBox(shapeObject);
                }
            }
        } else if (!inGroup && inline) {
            this.writeIntProp("fRecolorFillAsPicture", 0);
            this.writeIntProp("fUseShapeAnchor", 0);
        }
        // The extras (flips, line, shadow, 3D, fill and adjust values) always come before the
        // picture properties, so crop and pib values follow the fill properties in the output.
        this.writeShapeExtras(shapeObject, inGroup);
        this.writePictureProps(shapeObject, inGroup);
    }

    /**
     * Writes crop, transparency, color adjustments and pibName. When the data is a Picture, the
     * name comes from the Picture's own file. Other image kinds, except type 21, are rendered to a
     * new temporary PNG and that file's name is used. Drawn shapes get no name.
     */
    private void writePictureProps(ShapeObject shapeObject, boolean bl) {
        int objectType = shapeObject.getObjectType();
        ShapeEditor shapeEditor = shapeObject.getDataByPointer();
        Picture picture = null;
        int gray = 0;
        String string;
        if (shapeEditor instanceof Picture) {
            picture = (Picture) shapeEditor;
            string = PictureStreamUtil.resolvePicturePath(picture, 0);
        } else if (this.getPictureKind(shapeObject) != -1 && objectType != 21) {
            string = BitFlags.createTempFile(".png");
            ImageToFile.imageToFile(ShapeHelper.renderObjects(new ShapeObject[]{shapeObject}, true), string, 3);
        } else {
            string = null;
        }
        if (picture != null) {
            // Crop values are scaled by 655.2636 and truncated, and each side is written only when
            // it is not zero: a crop of 10 gives 6552.636, written as 6552.
            float cropLeft = picture.getCropLeft() * 655.2636f;
            float cropRight = picture.getCropRight() * 655.2636f;
            float cropTop = picture.getCropTop() * 655.2636f;
            float cropBottom = picture.getCropBottom() * 655.2636f;
            if (cropTop != 0.0f) {
                this.writeIntProp("cropFromTop", (int) cropTop);
            }
            if (cropBottom != 0.0f) {
                this.writeIntProp("cropFromBottom", (int) cropBottom);
            }
            if (cropLeft != 0.0f) {
                this.writeIntProp("cropFromLeft", (int) cropLeft);
            }
            if (cropRight != 0.0f) {
                this.writeIntProp("cropFromRight", (int) cropRight);
            }
            Color color = picture.getTransparencyColor();
            if (color != null) {
                this.writeStringProp("pictureTransparent", this.colorToString(color));
            }
            // Embedded objects of type 17 get no pibFlags; every other Picture writes pibFlags 2.
            if (objectType != 17) {
                this.writeIntProp("pibFlags", 2);
            }
            // Contrast, brightness and color mode are written only when the picture has a sheet.
            // Contrast and brightness of 50 are skipped; other values pass through FcShapeLayout's
            // converters.
            if (picture.getISheet() != null) {
                int contrast = picture.getContrastInt();
                if (contrast != 50) {
                    this.writeIntProp("pictureContrast", FcShapeLayout.toContrast(contrast));
                }
                int brightness = picture.getLumInt();
                if (brightness != 50) {
                    this.writeIntProp("pictureBrightness", FcShapeLayout.toBrightness(brightness));
                }
                // Mode 1 writes pictureGray 1 with pictureBiLevel 0. Mode 2 writes both as 1. Mode
                // 3 sets gray to -1, so only pictureBiLevel 0 is written. Any other mode writes
                // both as 0.
                int mode = picture.getMode();
                int biLevel;
                if (mode == 1) {
                    biLevel = 0;
                    gray = 1;
                } else if (mode == 2) {
                    biLevel = 1;
                    gray = 1;
                } else if (mode == 3) {
                    biLevel = 0;
                    gray = -1;
                } else {
                    biLevel = 0;
                }
                if (gray != -1) {
                    this.writeIntProp("pictureGray", gray);
                }
                this.writeIntProp("pictureBiLevel", biLevel);
            }
        }
        if (string != null) {
            // Only the part after the last separator is written. A path with no separator gives
            // lastIndexOf -1, so the whole string is used.
            this.writeStringProp("pibName", string.substring(string.lastIndexOf(File.separator) + 1));
        }
    }

    /**
     * Writes the shape as a picture. Returns true for object types 17, 14, 5, 6, 13 and 9, and
     * writeShapeBody then registers those with the exporter. Drawn shapes go to a temporary EMF,
     * with a rendered bitmap used if saving it fails or for a chart. Type 21 passes no file.
     */
    private boolean writeShapeImage(ShapeObject shapeObject, int n, boolean noObject) {
        String path;
        int objectType = shapeObject.getObjectType();
        // Types 0, 17, 5, 6 and 12 use their stored picture unless FcShapeLayout reports that the
        // object needs rendering. Type 14 is always rendered here, even though getPictureKind
        // groups it with the stored pictures as kind 0.
        if (objectType != 0 && objectType != 17 && objectType != 5 && objectType != 6 && objectType != 12) {
            if (objectType == 21) {
                path = null;
            } else {
                path = BitFlags.createTempFile(".emf");
                // A chart (type 3) draws nothing into the EMF's graphics, so it goes out as the rendered bitmap.
                if (objectType == 3 || !PictureUtil.saveObjects(new ShapeObject[]{shapeObject}, path)) {
                    path = ImageToFile.imageToFile(ShapeImageWriter.renderShapeImage(shapeObject), 3);
                }
            }
        } else if (!FcShapeLayout.needsRendering(shapeObject)) {
            path = PictureStreamUtil.resolvePicturePath((Picture) shapeObject.getDataByPointer(), 0);
        } else {
            path = BitFlags.createTempFile(".emf");
            if (!PictureUtil.saveObjects(new ShapeObject[]{shapeObject}, path)) {
                path = ImageToFile.imageToFile(ShapeImageWriter.renderShapeImage(shapeObject), 3);
            }
        }
        // The path is passed both as the blip source and as the base path for unzipping. The
        // shape's own width and height become the goal size from which picscalex and picscaley are
        // computed.
        this.writePictureBlock(shapeObject, n, shapeObject.getWidth(), shapeObject.getHeight(), path, path, false, noObject);
        // Types 0 and 12 write a picture but return false, so writeShapeBody registers their text
        // only if the data is a TextObject.
        return objectType == 17 || objectType == 14 || objectType == 5 || objectType == 6 || objectType == 13 || objectType == 9;
    }

    /**
     * Fill and line blips have no owner shape; lineFill selects lineFillBlip over fillBlip.
     */
    private void writeFillBlip(ShapeObject shapeObject, int n, float goalWidth, float goalHeight, Object sourceObject, String basePath, boolean lineFill) {
        // With a null shape, writePictureBlock never takes the inline branch, so the noObject
        // value false is never read.
        this.writePictureBlock(shapeObject, n, goalWidth, goalHeight, sourceObject, basePath, lineFill, false);
    }

    /**
     * Writes one picture. A shape with layout type 6 gets the inline shppict/pict form, or, for a
     * rotated type 0 picture, a SHAPE field followed by a plain pict. Everything else becomes a
     * pib, fillBlip or lineFillBlip property holding a pict, and nothing at all is written there
     * when sourceObject is null. The closes of each branch must match the opens of both the branch and
     * the caller.
     */
    private void writePictureBlock(ShapeObject shapeObject, int n, float goalWidth, float goalHeight, Object sourceObject, String basePath, boolean lineFill, boolean noObject) {
        // Kept in a local so that both property branches can choose between the fill and line-fill
        // names.
        String string3 = "sn lineFillBlip";
        if (shapeObject != null && shapeObject.getLayoutType() == 6) {
            int objectType = shapeObject.getObjectType();
            // For type 17 the caller writeShapeObject has already opened the shppict, pict and
            // picprop groups and closed picprop, so only the picture data and one close are
            // written here.
            if (objectType != 17) {
                // Every other non-zero inline type gets its own shppict group. Four groups are
                // opened; picprop is closed before the data, and pict and shppict after it,
                // leaving the outer group for the shared closes below.
                if (objectType != 0) {
                    this.writer.openGroup();
                    this.writer.openGroup();
                    this.writer.writeControlWord("*");
                    this.writer.writeControlWord("shppict");
                    this.writer.openGroup();
                    this.writer.writeControlWord("pict");
                    this.writer.openGroup();
                    this.writer.writeControlWord("*");
                    this.writer.writeControlWord("picprop");
                    Integer shapeId;
                    // Inside this branch the shape is never null. Objects of types 1 and 7 take
                    // the id already stored for their column number, if writeTextBox reserved one
                    // through hspNext, and store a new one otherwise. Other types always take the
                    // next id.
                    if (shapeObject != null) {
                        int columnNumber = shapeObject.getColumnNumber();
                        if ((shapeObject.getObjectType() == 7 || shapeObject.getObjectType() == 1) && this.shapeIdMap != null) {
                            shapeId = (Integer) this.shapeIdMap.get(columnNumber);
                            if (shapeId == null) {
                                shapeId = this.nextShapeId++;
                                this.shapeIdMap.put(columnNumber, shapeId);
                            }
                        } else {
                            shapeId = this.nextShapeId++;
                        }
                    } else {
                        shapeId = this.nextShapeId++;
                    }
                    this.writer.writeControlWordValue("shplid", shapeId);
                    this.writeCommonShapeProps(shapeObject, n, false);
                    this.writer.closeGroup();
                    this.writePictureData(shapeObject, goalWidth, goalHeight, sourceObject, basePath);
                    this.writer.closeGroup();
                    this.writer.closeGroup();
                } else {
                    // For type 0 pictures, the exporter's ignoreInlineRotation flag sends a
                    // rotated picture down the unrotated path.
                    float angle = shapeObject.getRotateAngle();
                    if (angle != 0.0f && this.context.ignoreInlineRotation) {
                        angle = 0.0f;
                    }
                    if (angle == 0.0f) {
                        // Here pict follows shppict inside the same group, so three groups are
                        // opened and only picprop is closed before the data. When noObject is
                        // false, the two shared closes at the end of the method close the other
                        // two.
                        this.writer.openGroup();
                        this.writer.openGroup();
                        this.writer.writeControlWord("*");
                        this.writer.writeControlWord("shppict");
                        this.writer.writeControlWord("pict");
                        this.writer.openGroup();
                        this.writer.writeControlWord("*");
                        this.writer.writeControlWord("picprop");
                        // The id is taken without consulting shapeIdMap; that map serves only
                        // types 1 and 7, not type 0.
                        this.writer.writeControlWordValue("shplid", this.nextShapeId);
                        ++this.nextShapeId;
                        float originalAngle = shapeObject.getRotateAngle();
                        boolean angleCleared;
                        // The angle is cleared only while the common properties are written.
                        if (originalAngle != 0.0f && this.context.ignoreInlineRotation) {
                            shapeObject.setRotateAngle(0.0f);
                            angleCleared = true;
                        } else {
                            angleCleared = false;
                        }
                        this.writeCommonShapeProps(shapeObject, n, false);
                        if (angleCleared) {
                            shapeObject.setRotateAngle(originalAngle);
                        }
                        this.writer.closeGroup();
                        this.writePictureData(shapeObject, goalWidth, goalHeight, sourceObject, basePath);
                    } else {
                        // A rotated inline picture is written twice: first as a shape inside the
                        // fldrslt of a SHAPE field, then, still inside fldrslt, as a plain pict
                        // with fixed inline properties.
                        this.writeFieldStart();
                        this.writer.openGroup();
                        this.writer.writeControlWord("fldrslt");
                        this.writer.openGroup();
                        this.writeShapeStart();
                        int right;
                        int bottom;
                        // ScaleFactors.twipsFactor / Units.scale converts the shape's units into
                        // the values written for shape bounds and picture goals. The same factor
                        // appears throughout the class.
                        float twips = ScaleFactors.twipsFactor / Units.scale;
                        // Between 45 and 135 degrees, and between 225 and 315, width and height
                        // are swapped. At 90 degrees a 100 by 50 picture gets right = 50 × twips
                        // and bottom = 100 × twips.
                        if (!(angle >= 45.0f && angle < 135.0f) && !(angle >= 225.0f && angle < 315.0f)) {
                            right = (int) (goalWidth * twips);
                            bottom = (int) (twips * goalHeight);
                        } else {
                            right = (int) (goalHeight * twips);
                            bottom = (int) (twips * goalWidth);
                        }
                        this.writeShapeBounds(0, 0, right, bottom);
                        this.writeAnchorPosition(shapeObject);
                        this.writeWrapType(shapeObject);
                        this.writeShapeZOrder(shapeObject);
                        // The layout type is always 6 in this branch, so shplockanchor is always
                        // written here.
                        if (shapeObject.getLayoutType() == 6 || shapeObject.isAnchorLock()) {
                            this.writer.writeControlWord("shplockanchor");
                        }
                        this.writeCommonShapeProps(shapeObject, n, false);
                        this.writer.openGroup();
                        this.writer.writeControlWord("sp");
                        this.writer.openGroup();
                        // The shape is never null here, so this always writes pib; the fill names
                        // are never reached in this branch.
                        if (shapeObject != null) {
                            this.writer.writeControlWord("sn pib");
                        } else {
                            this.writer.writeControlWord(!lineFill ? "sn fillBlip" : string3);
                        }
                        this.writer.closeGroup();
                        this.writer.openGroup();
                        this.writer.writeControlWord("sv ");
                        this.writer.openGroup();
                        this.writer.writeControlWord("pict");
                        this.writePictureData(shapeObject, goalWidth, goalHeight, sourceObject, basePath);
                        // These six closes end pict, sv, sp, shpinst, shp and the content group
                        // opened after fldrslt. fldrslt and the field group stay open, and the
                        // shared closes at the end of the method close them after the plain pict.
                        this.writer.closeGroup();
                        this.writer.closeGroup();
                        this.writer.closeGroup();
                        this.writer.closeGroup();
                        this.writer.closeGroup();
                        this.writer.closeGroup();
                        this.writer.writeControlWordValue("insrsid", 12877521);
                        this.writer.openGroup();
                        this.writer.writeControlWord("pict");
                        this.writer.openGroup();
                        this.writer.writeControlWord("*");
                        this.writer.writeControlWord("picprop");
                        // The plain copy carries the two flips and fixed pseudo-inline,
                        // layout-in-cell and lock flags instead of the full common properties.
                        this.writeIntProp("fFlipV", shapeObject.isVerticalFlip() ? 1 : 0);
                        this.writeIntProp("fFlipH", shapeObject.isHorizontalFlip() ? 1 : 0);
                        this.writeIntProp("fPseudoInline", 1);
                        this.writeIntProp("fLayoutInCell", 1);
                        this.writeIntProp("fLockPosition", 1);
                        this.writeIntProp("fLockRotation", 1);
                        this.writer.closeGroup();
                        this.writePictureData(shapeObject, goalWidth, goalHeight, sourceObject, basePath);
                        this.writer.closeGroup();
                    }
                }
            } else {
                this.writePictureData(shapeObject, goalWidth, goalHeight, sourceObject, basePath);
                this.writer.closeGroup();
            }
            // This close runs only when noObject is false. writeShapeObject passes in the result of
            // writeOleObject, which is false exactly when an \object group was left open, so this
            // close keeps the group count even for type 17.
            if (this.getPictureKind(shapeObject) != 1 && objectType != 14 && objectType != 5 && objectType != 6 && objectType != 8 && !noObject) {
                this.writer.closeGroup();
            }
            // Type 21 returns here and skips the final close, unlike every other inline type.
            if (objectType == 21) {
                return;
            }
        } else {
            // A non-inline block with no source writes nothing at all, not even an empty property.
            if (sourceObject == null) {
                return;
            }
            // The property takes the form {\sp{\sn name}{\sv {\pict ...}}}. Four groups are
            // opened: sn is closed early, pict and sv are closed after the data, and the last
            // statement of the method closes sp.
            this.writer.openGroup();
            this.writer.writeControlWord("sp");
            this.writer.openGroup();
            if (shapeObject != null) {
                this.writer.writeControlWord("sn pib");
            } else {
                this.writer.writeControlWord(!lineFill ? "sn fillBlip" : string3);
            }
            this.writer.closeGroup();
            this.writer.openGroup();
            this.writer.writeControlWord("sv ");
            this.writer.openGroup();
            this.writer.writeControlWord("pict");
            this.writePictureData(shapeObject, goalWidth, goalHeight, sourceObject, basePath);
            this.writer.closeGroup();
            this.writer.closeGroup();
        }
        this.writer.closeGroup();
    }

    /**
     * Writes the horizontal and vertical anchor words. An align-to value of 0 is margin and 1 is
     * page; any other value falls back to column horizontally and para vertically. Each axis is
     * followed by its ignore word.
     */
    private void writeAnchorPosition(ShapeObject shapeObject) {
        switch (shapeObject.getHorAlignTo()) {
            case 0: {
                this.writer.writeControlWord("shpbxmargin");
                break;
            }
            case 1: {
                this.writer.writeControlWord("shpbxpage");
                break;
            }
            default: {
                this.writer.writeControlWord("shpbxcolumn");
            }
        }
        this.writer.writeControlWord("shpbxignore");
        switch (shapeObject.getVerAlignTo()) {
            case 0: {
                this.writer.writeControlWord("shpbymargin");
                break;
            }
            case 1: {
                this.writer.writeControlWord("shpbypage");
                break;
            }
            default: {
                this.writer.writeControlWord("shpbypara");
            }
        }
        this.writer.writeControlWord("shpbyignore");
    }

    /**
     * Writes shadow properties from the shadow attribute row. A flags value of Integer.MAX_VALUE
     * hands the row to writeShadowFromAttr. Any other value is the shadowType itself, with
     * opacity, color and offsets stored in character-attribute slots. Every path except the early
     * return for a plain shadow ends with the trailing fShadow and fshadowObscured writes.
     */
    private void writeShadow(ShapeObject object) {
        SharedAttrLib library = object.getCellObjectSheet().getParent().getSharedAttrLib();
        int shadowLib = object.getShadowAttLib();
        int shadowRow = object.getShadowAttRow();
        int shadowType = CharAttrHelper.getFlags(library, shadowRow, shadowLib);
        if (shadowType == Integer.MAX_VALUE) {
            this.writeShadowFromAttr(object, library, shadowLib, shadowRow);
        } else {
            int opacity = CharAttrHelper.getKerning(library, shadowRow, shadowLib);
            Color color = CharAttrHelper.getCharColor(library, shadowRow, shadowLib);
            int offsetX = (int) CharAttrHelper.getRatio(library, shadowRow, shadowLib);
            int offsetY = (int) CharAttrHelper.getMidline(library, shadowRow, shadowLib);
            // Type 0 with no offsets is treated as a plain shadow: only color, a half opacity and
            // the visibility flags are written, and the method returns.
            if (shadowType == 0 && offsetX == 0 && offsetY == 0) {
                if (color != null) {
                    this.writeStringProp("shadowColor", this.colorToString(color));
                }
                // As with lines, only an opacity of exactly 128 is carried over, written as 32768.
                // Other values write no shadowOpacity.
                if (opacity == 128) {
                    this.writeIntProp("shadowOpacity", 32768);
                }
                // fShadow comes from the italic flag and fshadowObscured from the underline flag
                // of the same row; fshadowObscured is written only when that flag is set.
                this.writeIntProp("fShadow", CharAttrHelper.isItalic(library, shadowRow, shadowLib) ? 1 : 0);
                if (CharAttrHelper.isUnderline(library, shadowRow, shadowLib)) {
                    this.writeIntProp("fshadowObscured", CharAttrHelper.isUnderline(library, shadowRow, shadowLib) ? 1 : 0);
                }
                return;
            }
            this.writeIntProp("shadowType", shadowType);
            if (color != null) {
                this.writeStringProp("shadowColor", this.colorToString(color));
            }
            int size = CharAttrHelper.getSize(library, shadowRow, shadowLib);
            // Sizes 12, 16 and 17 add a fixed shadowHighlight value; other sizes write none.
            if (size == 12 || size == 16 || size == 17) {
                this.writeIntProp("shadowHighlight", 275121139);
            }
            if (opacity == 128) {
                this.writeIntProp("shadowOpacity", 32768);
            }
            // Offsets are scaled by 12700: an offset of 2 writes 25400, and -3 writes -38100. The
            // second offsets come from the right and left slots and are written only when not
            // zero.
            this.writeIntProp("shadowOffsetX", offsetX * 12700);
            this.writeIntProp("shadowOffsetY", offsetY * 12700);
            if ((size = (int) CharAttrHelper.getRight(library, shadowRow, shadowLib)) != 0) {
                this.writeIntProp("shadowSecondOffsetX", size * 12700);
            }
            if ((size = (int) CharAttrHelper.getLeft(library, shadowRow, shadowLib)) != 0) {
                this.writeIntProp("shadowSecondOffsetY", size * 12700);
            }
            // Only shadowType 2 writes the six transform entries: scale X-to-X, Y-to-X, X-to-Y and
            // Y-to-Y, then perspective X and Y. Each is left out when zero, and the array must
            // hold at least six values.
            if (shadowType == 2) {
                float[] fArray = CharAttrHelper.getCharFloats(library, shadowRow, shadowLib);
                if (fArray[0] != 0.0f) {
                    this.writeIntProp("shadowScaleXToX", (int) fArray[0]);
                }
                if (fArray[1] != 0.0f) {
                    this.writeIntProp("shadowScaleYToX", (int) fArray[1]);
                }
                if (fArray[2] != 0.0f) {
                    this.writeIntProp("shadowScaleXToY", (int) fArray[2]);
                }
                if (fArray[3] != 0.0f) {
                    this.writeIntProp("shadowScaleYToY", (int) fArray[3]);
                }
                if (fArray[4] != 0.0f) {
                    this.writeIntProp("shadowPerspectiveX", (int) fArray[4]);
                }
                if (fArray[5] != 0.0f) {
                    this.writeIntProp("shadowPerspectiveY", (int) fArray[5]);
                }
            }
            // Origins are written unscaled from the bottom and top slots, unlike the offsets. The
            // property name ShadowOriginY keeps its capital S, as in writeShadowFromAttr.
            if ((size = (int) CharAttrHelper.getBottom(library, shadowRow, shadowLib)) != 0) {
                this.writeIntProp("shadowOriginX", size);
            }
            if ((size = (int) CharAttrHelper.getTop(library, shadowRow, shadowLib)) != 0) {
                this.writeIntProp("ShadowOriginY", size);
            }
        }
        this.writeIntProp("fShadow", CharAttrHelper.isItalic(library, shadowRow, shadowLib) ? 1 : 0);
        if (CharAttrHelper.isUnderline(library, shadowRow, shadowLib)) {
            this.writeIntProp("fshadowObscured", CharAttrHelper.isUnderline(library, shadowRow, shadowLib) ? 1 : 0);
        }
    }

    /**
     * Writes common properties, then the picture when pictureKind is not -1 or for a
     * type 21 object renamed by writeGroup. Text shapes are then registered with the exporter.
     */
    private void writeShapeBody(ShapeObject shapeObject, int n, int pictureKind, boolean inGroup) {
        this.writeCommonShapeProps(shapeObject, n, inGroup);
        int objectType = shapeObject.getObjectType();
        // Object type 28 is marked with a DropCap_Box property before any picture output.
        if (objectType == 28) {
            this.writeStringProp("DropCap_Box", "1");
        }
        boolean registerText = false;
        // A picture is written for every image kind, and for a type 21 object only while
        // writeGroup has given it the temporary name for its picture pass.
        if (pictureKind != -1 || objectType == 21 && "\u56fe\u7247".equals(shapeObject.getName())) {
            registerText = this.writeShapeImage(shapeObject, n, false);
        }
        // Text goes to the exporter when writeShapeImage returned true or the data is a
        // TextObject, but only for shapes whose getPreSolidInLink is null. The flag tells
        // writeShapeText which of the two cases applies.
        if ((registerText || shapeObject.getDataByPointer() instanceof TextObject) && shapeObject.getPreSolidInLink() == null) {
            this.context.writeShapeText(shapeObject, registerText);
        }
    }

    /**
     * Writes a pihlShape property holding an hl destination, with the address given as hlfr and as
     * either hlloc or hlsrc, then an optional tooltip and fIsButton 1. A null or empty address
     * writes nothing at all.
     */
    private void writeHyperlink(HyperLink hyperLink) {
        String address = hyperLink.getHyperlinkAddress();
        if (address != null && address.length() != 0) {
            hyperLink.getShowText();
            int index = hyperLink.getHyperlinkIndex();
            // Index 1 adds a "_" prefix unless the WP type is 2. Index 3 adds mailto:, so an
            // address value x becomes mailto:x. Index 1 is also the only index written under
            // hlloc; all others use hlsrc.
            if (index == 1 && hyperLink.getWPType() != 2) {
                address = "_".concat(address);
            } else if (index == 3) {
                address = "mailto:".concat(address);
            }
            this.writer.openGroup();
            this.writer.writeControlWord("sp");
            this.writer.openGroup();
            this.writer.writeControlWord("sn");
            this.writer.writeText("pihlShape");
            this.writer.closeGroup();
            this.writer.openGroup();
            this.writer.writeControlWord("sv");
            this.writer.openGroup();
            this.writer.writeControlWord("*\\hl");
            this.writer.openGroup();
            this.writer.writeControlWord("hlfr");
            this.writer.writeText(address);
            this.writer.closeGroup();
            this.writer.openGroup();
            this.writer.writeControlWord(index == 1 ? "hlloc" : "hlsrc");
            this.writer.writeText(address);
            this.writer.closeGroup();
            this.writer.closeGroup();
            this.writer.closeGroup();
            this.writer.closeGroup();
            String tipText = hyperLink.getTipText();
            // The tooltip is written only when it is not empty.
            if (tipText != null && tipText.length() != 0) {
                this.writeStringProp("wzTooltip", hyperLink.getTipText());
            }
            this.writeIntProp("fIsButton", 1);
        }
    }

    /**
     * Writes text-box properties: the lTxid text id, an hspNext link to the next box, insets,
     * wrapping, anchor, text flow, font direction, and the fit and rotate flags.
     */
    private void writeTextBox(ShapeObject shapeObject) {
        SharedAttrLib sharedAttrLib = shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
        int textRow = shapeObject.getTextAttRow();
        int textLib = shapeObject.getTextAttLib();
        // The text id is the data pointer plus a base chosen by useLegacyOffsets. Pointer 5 gives
        // 853 with the legacy base and 66389 otherwise.
        this.writeIntProp("lTxid", this.useLegacyOffsets ? shapeObject.getDataPointer() + 848 : shapeObject.getDataPointer() + 66384);
        if (this.shapeIdMap != null) {
            ShapeObject next = shapeObject.getNextSolidInLink();
            // The next linked shape may not have been written yet, so its id is reserved in
            // shapeIdMap under its column number. When that shape is later written as type 1 or 7,
            // it picks up the same id, so hspNext matches its shplid.
            if (next != null) {
                int columnNumber = next.getColumnNumber();
                Integer shapeId = (Integer) this.shapeIdMap.get(columnNumber);
                if (shapeId == null) {
                    shapeId = this.nextShapeId++;
                    this.shapeIdMap.put(columnNumber, shapeId);
                }
                this.writeIntProp("hspNext", shapeId);
            }
        }
        // Insets are scaled by 12700 without dividing by Units.scale, unlike the wrap distances:
        // an inset of 0.5 gives 6350.
        this.writeIntProp("dxTextLeft", (int) (TextAttrUtil.getLeftInset(sharedAttrLib, textRow, textLib) * 12700.0f));
        this.writeIntProp("dyTextTop", (int) (TextAttrUtil.getTopInset(sharedAttrLib, textRow, textLib) * 12700.0f));
        this.writeIntProp("dxTextRight", (int) (TextAttrUtil.getRightInset(sharedAttrLib, textRow, textLib) * 12700.0f));
        this.writeIntProp("dyTextBottom", (int) (TextAttrUtil.getBottomInset(sharedAttrLib, textRow, textLib) * 12700.0f));
        // WrapText 2 is written only when word wrap is off; shapes that wrap leave the property
        // out.
        if (!TextAttrUtil.isWordWrap(sharedAttrLib, textRow, textLib)) {
            this.writeIntProp("WrapText", 2);
        }
        int anchor = TextAttrUtil.getAnchor(sharedAttrLib, textRow, textLib);
        // Anchor, text flow and font direction are written only when greater than 0, so a stored 0
        // or negative value leaves the reader's default.
        if (anchor > 0) {
            this.writeIntProp("anchorText", anchor);
        }
        int textFlow = TextAttrUtil.getTextFlow(sharedAttrLib, textRow, textLib);
        if (textFlow > 0) {
            this.writeIntProp("txflTextFlow", textFlow);
        }
        int fontDirection = TextAttrUtil.getFontDirection(sharedAttrLib, textRow, textLib);
        if (fontDirection > 0) {
            this.writeIntProp("cdirFont", fontDirection);
        }
        // fFitShapeToText is always written, as 1 or 0, while fRotateText appears only when it is
        // set.
        if (TextAttrUtil.isFitShapeToText(sharedAttrLib, textRow, textLib)) {
            this.writeIntProp("fFitShapeToText", 1);
        } else {
            this.writeIntProp("fFitShapeToText", 0);
        }
        if (TextAttrUtil.isRotateText(sharedAttrLib, textRow, textLib)) {
            this.writeIntProp("fRotateText", 1);
        }
    }

    /**
     * Writes extrusion properties when 3D is on, and only f3D 0 when it is off. Light type 0
     * selects wireframe rendering, 2 a specular amount, and 3 specular and diffuse amounts plus
     * the metallic flag. Depth, color, rotation, skew and lighting follow, most of them written
     * only when they differ from a default.
     */
    private void write3DFormat(ShapeObject shapeObject) {
        SharedAttrLib sharedAttrLib = shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
        int n3 = shapeObject.getThreeDAttLib();
        int n4 = shapeObject.getThreeDAttRow();
        if (AttributeChecker.isThreeDOn(sharedAttrLib, n4, n3)) {
            this.writeIntProp("f3D", 1);
            int lighting = AttributeChecker.getThreeDLight(sharedAttrLib, n4, n3);
            boolean metallic = false;
            boolean wireframe = false;
            switch (lighting) {
                case 0: {
                    wireframe = true;
                    break;
                }
                case 2: {
                    this.writeIntProp("c3DSpecularAmt", 80000);
                    break;
                }
                case 3: {
                    this.writeIntProp("c3DSpecularAmt", 80000);
                    this.writeIntProp("c3DDiffuseAmt", 43712);
                    metallic = true;
                    break;
                }
                default: {
                    break;
                }
            }
            // Depth is scaled by 12700, and its sign selects the property: -0.5 gives -6350,
            // written as c3DExtrudeForward 6350, while 0.5 writes c3DExtrudeBackward 6350.
            int depth = (int) (AttributeChecker.getDepth(sharedAttrLib, n4, n3) * 12700.0f);
            String string;
            if (depth < 0) {
                depth = -depth;
                string = "c3DExtrudeForward";
            } else {
                string = "c3DExtrudeBackward";
            }
            this.writeIntProp(string, depth);
            Color color = AttributeChecker.getThreeDColor(sharedAttrLib, n4, n3);
            if (color != null) {
                this.writeStringProp("c3DExtrusionColor", this.colorToString(color));
            }
            if (metallic) {
                this.writeIntProp("fc3DMetallic", 1);
            }
            // Angles are written in 65536ths: a Y rotation of 20 gives 1310720. The X rotation is
            // negated, so 10 degrees writes -655360.
            int rotationY = (int) (AttributeChecker.getRotationY(sharedAttrLib, n4, n3) * 65536.0f);
            if (rotationY != 0) {
                this.writeIntProp("c3DYRotationAngle", rotationY);
            }
            int rotationX = (int) (AttributeChecker.getRotationX(sharedAttrLib, n4, n3) * 65536.0f);
            if (rotationX != 0) {
                this.writeIntProp("c3DXRotationAngle", -rotationX);
            }
            if (wireframe) {
                this.writeIntProp("c3DRenderMode", 1);
            }
            // Skew angles are compared in 65536ths. -8847360 is -135 × 65536, and for that angle
            // no skew, viewpoint or origin properties are written at all.
            int skewAngle = (int) (AttributeChecker.getSkewAngle(sharedAttrLib, n4, n3) * 65536.0f);
            if (skewAngle != -8847360) {
                int xViewpoint = -1250000;
                int yViewpoint = 1250000;
                int originX = -32768;
                int originY;
                // Viewpoint and origin follow the skew direction; -1 leaves a value unset.
                switch (skewAngle) {
                    // The cases are -360, -90, -45, 0, 45, 90, 135 and 180 degrees, each times
                    // 65536. Each starts from viewpoint (-1250000, 1250000) and origin X -32768
                    // and then overrides some values. At 45 degrees, for example, both viewpoints
                    // and origin X are kept and origin Y is set to 32768. Any other angle writes
                    // only c3DSkewAngle.
                    case -23592960: {
                        originY = 0;
                        yViewpoint = 0;
                        break;
                    }
                    case -5898240: {
                        originX = 0;
                        xViewpoint = 0;
                        originY = -1;
                        yViewpoint = -1;
                        break;
                    }
                    case -2949120: {
                        originY = -1;
                        yViewpoint = -1;
                        break;
                    }
                    case 0: {
                        originY = 0;
                        yViewpoint = 0;
                        originX = 0;
                        xViewpoint = 0;
                        break;
                    }
                    case 2949120: {
                        originY = 32768;
                        break;
                    }
                    case 5898240: {
                        originX = 0;
                        xViewpoint = 0;
                        originY = 32768;
                        break;
                    }
                    case 8847360: {
                        originY = 32768;
                        originX = -1;
                        xViewpoint = -1;
                        break;
                    }
                    case 11796480: {
                        originY = 0;
                        yViewpoint = 0;
                        originX = -1;
                        xViewpoint = -1;
                        break;
                    }
                    default: {
                        originY = -1;
                        yViewpoint = -1;
                        originX = -1;
                        xViewpoint = -1;
                    }
                }
                if (xViewpoint != -1) {
                    this.writeIntProp("c3DXViewpoint", xViewpoint);
                }
                if (yViewpoint != -1) {
                    this.writeIntProp("c3DYViewpoint", yViewpoint);
                }
                if (originX != -1) {
                    this.writeIntProp("c3DOriginX", originX);
                }
                if (originY != -1) {
                    this.writeIntProp("c3DOriginY", originY);
                }
                this.writeIntProp("c3DSkewAngle", skewAngle);
            }
            // A skew amount of 32768 is skipped; 0.5 × 65536 gives exactly that value.
            int skewAmount = (int) (AttributeChecker.getSkewAmount(sharedAttrLib, n4, n3) * 65536.0f);
            if (skewAmount != 32768) {
                this.writeIntProp("c3DSkewAmount", skewAmount);
            }
            // Brightness is matched exactly against 0.7 and 0.4 to choose ambient, key and fill
            // intensities. Any other value, even a close one, writes none of the three.
            float brightness = AttributeChecker.getBrightness(sharedAttrLib, n4, n3);
            int ambient;
            int keyIntensity;
            int fillIntensity;
            if (brightness == 0.7f) {
                ambient = 10000;
                keyIntensity = 44000;
                fillIntensity = 24000;
            } else if (brightness == 0.4f) {
                ambient = 4000;
                keyIntensity = 52000;
                fillIntensity = 14000;
            } else {
                ambient = 0;
                keyIntensity = 0;
                fillIntensity = 0;
            }
            if (ambient != 0) {
                this.writeIntProp("c3DAmbientIntensity", ambient);
            }
            // A key light X of 50000 and Y of 0 are skipped, and the fill light skips -50000 and
            // 0. Both arrays need at least two entries.
            float[] keyLight = AttributeChecker.getLightPosition(sharedAttrLib, n4, n3);
            int keyX = (int) keyLight[0];
            if (keyX != 50000) {
                this.writeIntProp("c3DKeyX", keyX);
            }
            int keyY = (int) keyLight[1];
            if (keyY != 0) {
                this.writeIntProp("c3DKeyY", keyY);
            }
            if (keyIntensity != 0) {
                this.writeIntProp("c3DKeyIntensity", keyIntensity);
            }
            float[] fillLight = AttributeChecker.getLightPosition2(sharedAttrLib, n4, n3);
            int fillX = (int) fillLight[0];
            if (fillX != -50000) {
                this.writeIntProp("c3DFillX", fillX);
            }
            int fillY = (int) fillLight[1];
            if (fillY != 0) {
                this.writeIntProp("c3DFillY", fillY);
            }
            if (fillIntensity != 0) {
                this.writeIntProp("c3DFillIntensity", fillIntensity);
            }
            // fc3DParallel is 1 for a non-perspective view and 0 for a perspective one; the byte
            // cast does not change either value.
            this.writeIntProp("fc3DParallel", (byte) (!AttributeChecker.isPerspective(sharedAttrLib, n4, n3) ? 1 : 0));
            return;
        }
        this.writeIntProp("f3D", 0);
    }

    /**
     * Writes WordArt text properties for shapes whose BaseShape is a WordArt; for any other shape
     * nothing is written. The text is written as gtextUNICODE, followed by alignment, size,
     * spacing, font name and a fixed set of gtext flags.
     */
    private void writeWordArt(ShapeObject shapeObject) {
        BaseShape baseShape = shapeObject.getShapeByPointer();
        if (baseShape instanceof WordArt) {
            WordArt wordArt = (WordArt) baseShape;
            String text = wordArt.getText();
            String fontFamily = wordArt.getTextFont().getFamily();
            if (text != null && text.length() != 0) {
                if (FontUtil.isSymbolFont(fontFamily)) {
                    // Symbol fonts use the private-use range starting at U+F000.
                    StringBuffer stringBuffer = new StringBuffer();
                    int length = text.length();
                    for (int i = 0; i < length; ++i) {
                        char c = text.charAt(i);
                        // Characters strictly between space and U+00FF are moved up by 61440, so
                        // 'A' (U+0041) becomes U+F041. Space, control characters, and U+00FF and
                        // above are left unchanged.
                        if (c > ' ' && c < '\u00ff') {
                            c += 61440;
                        }
                        stringBuffer.append(c);
                    }
                    text = stringBuffer.toString();
                }
                this.writeStringProp("gtextUNICODE", text);
            }
            // An alignment index of 1 is left out.
            int n = FcShapeLayout.toAlignIndex(wordArt.getWordArtAlign());
            if (n != 1) {
                this.writeIntProp("gtextAlign", n);
            }
            float f = wordArt.getFontSize();
            // The cast applies before the multiplication, so the size is rounded first and then
            // scaled by 65536. A size of 36 gives 36.5, truncated to 36, then 2359296, which
            // equals the skipped value. A size of 110 on a watermark shape is written as size 1,
            // that is 65536.
            n = (int) ((f - 110.0f == 0.0f && shapeObject.getWaterMarkStringByPointer() != null ? 1.0f : f) + 0.5) * 65536;
            if (n != 2359296) {
                this.writeIntProp("gtextSize", n);
            }
            // Spacing is written only when FcShapeLayout converts the pitch to a non-zero value.
            if ((n = FcShapeLayout.toGtextSpacing(wordArt.getWordArtPitch())) != 0) {
                this.writeIntProp("gtextSpacing", n);
            }
            this.writeStringProp("gtextFont", wordArt.getTextFont().getName());
            this.writeIntProp("gtextFReverseRows", 0);
            this.writeIntProp("fGtext", 1);
            this.writeIntProp("gtextFVertical", wordArt.getWordArtIsErect() ? 1 : 0);
            this.writeIntProp("gtextFKern", wordArt.getWordArtIsFKern() ? 1 : 0);
            this.writeIntProp("gtextFTight", 0);
            this.writeIntProp("gtextFStretch", 1);
            this.writeIntProp("gtextFShrinkFit", 1);
            this.writeIntProp("gtextFBestFit", 1);
            // Even-height WordArt sets both gtextFStrikethrough and gtextFNormalize to 1;
            // otherwise gtextFNormalize is written as 0.
            if (wordArt.getWordArtIsEvenHigh()) {
                this.writeIntProp("gtextFStrikethrough", 1);
                this.writeIntProp("gtextFNormalize", 1);
            } else {
                this.writeIntProp("gtextFNormalize", 0);
            }
            // An anchor-locked WordArt writes fLockAspectRatio 1 here.
            if (shapeObject.isAnchorLock()) {
                this.writeIntProp("fLockAspectRatio", 1);
            }
            if (wordArt.getFontIsBold()) {
                this.writeIntProp("gtextFBold", 1);
            }
            if (wordArt.getFontIsItalic()) {
                this.writeIntProp("gtextFItalic", 1);
            }
        }
    }

    /** Reads eight hex digits at the offset as a little-endian int. */
    private int parseHexWord(String hex, int offset) {
        // Fewer than eight digits from the offset give 0 without reading anything.
        if (offset > hex.length() - 8) {
            return 0;
        }
        byte[] digits = hex.substring(offset, offset + 8).getBytes();
        // Each pair of digits forms one byte, high digit first, and combineBytes treats the first
        // byte as the lowest. "0a000000" gives 10, and "00010000" gives 256.
        byte first = (byte) (this.hexDigitValue(digits[0]) << 4 | this.hexDigitValue(digits[1]));
        byte second = (byte) (this.hexDigitValue(digits[2]) << 4 | this.hexDigitValue(digits[3]));
        byte third = (byte) (this.hexDigitValue(digits[4]) << 4 | this.hexDigitValue(digits[5]));
        byte fourth = (byte) (this.hexDigitValue(digits[6]) << 4 | this.hexDigitValue(digits[7]));
        return this.combineBytes(first, second, third, fourth);
    }

    /**
     * Writes shpz. Without the exporter's cellIndexMap every shape gets 0. With it, types 9 and 13
     * take the exporter's shapeCount and advance it, while other shapes use the index stored for
     * their column number, falling back to 0 when there is none.
     */
    private void writeShapeZOrder(ShapeObject shapeObject) {
        int objectType = shapeObject.getObjectType();
        RtfExporter context = this.context;
        HashMap<Integer, Integer> cellIndexMap = context.cellIndexMap;
        if (cellIndexMap != null) {
            if (objectType == 9 || objectType == 13) {
                this.writer.writeControlWordValue("shpz", context.shapeCount++);
                return;
            }
            Integer index = cellIndexMap.get(shapeObject.getColumnNumber());
            if (index != null) {
                this.writer.writeControlWordValue("shpz", index);
                return;
            }
        }
        this.writer.writeControlWordValue("shpz", 0);
    }

    /**
     * Joins four bytes little-endian, masking each one to 0-255 so a negative byte does not spread
     * sign bits. Bytes 0x34, 0x12, 0, 0 give 0x1234 (4660), and four 0xFF bytes give -1.
     */
    private int combineBytes(byte first, byte second, byte third, byte fourth) {
        return (first & 0xFF) + ((second & 0xFF) << 8) + ((third & 0xFF) << 16) + ((fourth & 0xFF) << 24);
    }

    /**
     * Opens the shpgrp group and its shpinst destination, the two groups that writeGroupEnd
     * closes. All of a group's properties and children go between them.
     */
    private void writeGroupStart() {
        this.writer.openGroup();
        this.writer.writeControlWord("shpgrp");
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("shpinst");
    }

    /**
     * Closes the two groups opened by writeGroupStart and ends the line.
     */
    private void writeGroupEnd() {
        this.writer.closeGroup();
        this.writer.closeGroup();
        this.writer.newLine();
    }

    /**
     * Writes count bytes as 2 * count hex digits, so the target array must hold at least that many bytes. Write
     * errors go to FcShapeLayout.handleException instead of being thrown.
     */
    private void writeHexBytes(byte[] source, byte[] target, int count) {
        for (int i = 0; i < count; ++i) {
            int value = source[i] & 0xFF;
            int pos = i * 2;
            // The high nibble comes first, so a byte of 0xAB writes HEX_DIGITS[10] and then
            // HEX_DIGITS[11]. Masking with 0xFF keeps negative bytes within the table.
            target[pos] = (byte) RtfTokens.HEX_DIGITS[value >>> 4];
            target[pos + 1] = (byte) RtfTokens.HEX_DIGITS[value & 0xF];
        }
        try {
            this.output.write(target, 0, count * 2);
        }
        catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }
    }

    /**
     * Writes the four group coordinate properties in left, top, right, bottom order.
     */
    private void writeGroupBounds(int left, int top, int right, int bottom) {
        this.writeIntProp("groupLeft", left);
        this.writeIntProp("groupTop", top);
        this.writeIntProp("groupRight", right);
        this.writeIntProp("groupBottom", bottom);
    }

    /**
     * Finishes an inline pict whose picprop group the caller left open. It closes picprop first,
     * writes size, scale and goal words and wmetafile 8, then closes the pict group and the group
     * around it. No picture bytes follow.
     */
    private void writeWmfPicture(int width, int height, int scaleX, int scaleY, int widthGoal, int heightGoal) {
        this.writer.closeGroup();
        this.writePictureScale(width, height, scaleX, scaleY);
        this.writer.writeControlWordValue("picwgoal", widthGoal);
        this.writer.writeControlWordValue("pichgoal", heightGoal);
        this.writer.writeControlWordValue("wmetafile", 8);
        this.writer.closeGroup();
        this.writer.closeGroup();
    }

    /**
     * Opens an embedded-object group and its objdata destination and leaves both open for
     * writeOleObject to fill and close. Sizes are multiplied by 20 and truncated, so a width of
     * 72.5 gives objw 1450. Type 14 also gets objsetsize.
     */
    private void writeObjectEmbed(float width, float height, String className, int objectType) {
        this.writer.openGroup();
        this.writer.writeControlWord("object");
        this.writer.writeControlWord("objemb");
        if (objectType == 14) {
            this.writer.writeControlWord("objsetsize");
        }
        this.writer.writeControlWordValue("objw", (int) (width * 20.0f));
        this.writer.writeControlWordValue("objh", (int) (height * 20.0f));
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("objclass");
        this.writer.writeText(className);
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("objdata");
        this.writer.newLine();
    }

    /**
     * Writes an integer property as its decimal text through writeStringProp.
     */
    private void writeIntProp(String name, int value) {
        this.writeStringProp(name, Integer.toString(value));
    }

    /**
     * Writes one shape property as {\sp{\sn name}{\sv value}}. Every property in this class passes
     * through here, and each call opens and closes three groups, so it never changes the nesting.
     */
    private void writeStringProp(String name, String value) {
        this.writer.openGroup();
        this.writer.writeControlWord("sp");
        this.writer.openGroup();
        this.writer.writeControlWord("sn");
        this.writer.writeText(name);
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeControlWord("sv");
        this.writer.writeText(value);
        this.writer.closeGroup();
        this.writer.closeGroup();
    }

    /**
     * Closes a stream if one is given and logs any failure instead of throwing, so a failure
     * closing one stream cannot stop the other from being closed.
     */
    private void closeQuietly(RandomAccessStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }
    }

    /**
     * Writes the four piccrop words in left, right, top, bottom order. Callers pass twips-scaled
     * values or zeros.
     */
    private void writePictureCrop(int left, int right, int top, int bottom) {
        this.writer.writeControlWordValue("piccropl", left);
        this.writer.writeControlWordValue("piccropr", right);
        this.writer.writeControlWordValue("piccropt", top);
        this.writer.writeControlWordValue("piccropb", bottom);
    }

    /**
     * Writes the body of a pict group: size, scale and goal words, the blip type, tag and uid, and
     * then either a recorded file or a fixed metafile. With a null source, only object types 5, 12
     * and 6 are rendered to a PNG; otherwise nothing is written. For a file image the bytes are
     * not written here; the output length and file name go into pictureOffsets and pictureNames.
     */
    private void writePictureData(ShapeObject shapeObject, float goalWidth, float goalHeight, Object sourceObject, String basePath) {
        Object image;
        if (sourceObject == null) {
            if (shapeObject == null) {
                return;
            }
            int objectType = shapeObject.getObjectType();
            if (objectType != 5 && objectType != 12 && objectType != 6) {
                return;
            }
            String tempFile = BitFlags.createTempFile(".png");
            image = tempFile;
            ImageToFile.imageToFile(shapeObject.getViewImage(), tempFile, 3);
        } else {
            image = sourceObject;
        }
        // Only Picture data gets the full size block. Other image kinds write just the goals, and
        // calls without a shape, such as fill blips and bullets, write no size words.
        if (shapeObject != null && shapeObject.getDataByPointer() instanceof Picture) {
            Picture picture = (Picture) shapeObject.getDataByPointer();
            float basicHeight = picture.getBasicHeight();
            float basicWidth = picture.getBasicWidth();
            float cropLeft;
            float cropRight;
            float cropTop;
            float cropBottom;
            // Crop percentages apply only to inline pictures, as fractions of the basic size.
            // Non-inline pictures get zero crop words here, while writePictureProps writes
            // cropFrom properties for any Picture whatever its layout.
            if (shapeObject.getLayoutType() == 6) {
                cropLeft = picture.getCropLeft() / 100.0f * basicWidth;
                cropRight = picture.getCropRight() / 100.0f * basicWidth;
                cropTop = picture.getCropTop() / 100.0f * basicHeight;
                cropBottom = picture.getCropBottom() / 100.0f * basicHeight;
            } else {
                cropBottom = 0.0f;
                cropLeft = 0.0f;
                cropRight = 0.0f;
                cropTop = 0.0f;
            }
            // The scale is the goal size divided by the visible basic size. A basic width of 200
            // with 10 percent cropped on the left leaves 180, and a goal of 90 gives 0.5, written
            // as picscalex 50. A basic size of 0 or less gives a scale of 1.
            float scaleY = basicHeight > 0.0f ? goalHeight / (basicHeight - cropTop - cropBottom) : 1.0f;
            float scaleX = basicWidth > 0.0f ? goalWidth / (basicWidth - cropLeft - cropRight) : 1.0f;
            float scale = Units.scale;
            this.writePictureScale(basicWidth / scale, basicHeight / scale, scaleX, scaleY);
            float twips = ScaleFactors.twipsFactor / scale;
            this.writer.writeControlWordValue("picwgoal", (int) (basicWidth * twips));
            this.writer.writeControlWordValue("pichgoal", (int) (basicHeight * twips));
            this.writePictureCrop((int) (cropLeft * twips), (int) (cropRight * twips), (int) (cropTop * twips), (int) (cropBottom * twips));
        } else if (shapeObject != null && this.getPictureKind(shapeObject) != -1) {
            float twips = ScaleFactors.twipsFactor / Units.scale;
            this.writer.writeControlWordValue("picwgoal", (int) (shapeObject.getWidth() * twips));
            this.writer.writeControlWordValue("pichgoal", (int) (shapeObject.getHeight() * twips));
        }
        String extension = null;
        if (image instanceof String) {
            String name = (String) image;
            // The extension is the lowercased text after the last dot. A name with no dot yields
            // the whole name, which then fails the format check and becomes png. Integer sources
            // are treated as wmf.
            extension = name.substring(name.lastIndexOf(46) + 1).toLowerCase();
        } else if (image instanceof Integer) {
            extension = "wmf";
        }
        // Any extension not listed in RtfTokens.IMAGE_EXTENSIONS is written as png.
        if (!this.isImageFormat(extension)) {
            extension = "png";
        }
        if (extension.equals("jpg")) {
            this.writer.writeControlWord("jpegblip");
        } else if (extension.equals("png")) {
            this.writer.writeControlWord("pngblip");
        } else if (extension.equals("wmf") || extension.equals("wmz")) {
            this.writer.writeControlWordValue("wmetafile", 8);
        } else if (extension.equals("emf") || extension.equals("emz")) {
            this.writer.writeControlWord("emfblip");
        } else {
            // Reached only for an extension that IMAGE_EXTENSIONS accepts but that matches none of
            // the names above. The image then becomes the literal name error.pic.
            this.writer.writeControlWord("pngblip");
            image = "error.pic";
        }
        boolean isFile = image instanceof String;
        if (isFile) {
            // A file gets a random tag from 0 to 100000 and blipupi 300. An Integer source gets
            // its own value plus 196 as the tag, and blipupi 96.
            this.writer.writeControlWordValue("bliptag", (int) Math.round(Math.random() * 100000.0));
            this.writer.writeControlWordValue("blipupi", 300);
        } else if (image instanceof Integer) {
            this.writer.writeControlWordValue("bliptag", (Integer) image + 196);
            this.writer.writeControlWordValue("blipupi", 96);
        }
        this.writer.writeRawText(" ");
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("blipuid ");
        // The blipuid text is the same fixed literal for every picture.
        this.writer.writeText("caf85442a8588bbb86469fcbc6827168");
        this.writer.closeGroup();
        if (isFile) {
            if (extension.equals("wmf")) {
                String source = (String) image;
                RandomAccessStream randomAccessStream = null;
                RandomAccessStream randomAccessStream2 = null;
                try {
                    randomAccessStream = BitFlags.openStream(source, "r", MainControl.isWeb);
                    // Drop any data before the standard metafile header.
                    if (589825 != randomAccessStream.readInt() || 768 != randomAccessStream.readShort()) {
                        int start = 0;
                        // Here seek takes an absolute position. seek(0) rewinds, and seek(position -
                        // 3) after a 4-byte read moves to one byte past the previous attempt.
                        randomAccessStream.seek(0);
                        int length = randomAccessStream.getLength();
                        while (randomAccessStream.getPosition() + 6 <= length) {
                            if (589825 != randomAccessStream.readInt()) {
                                randomAccessStream.seek(randomAccessStream.getPosition() - 3);
                                continue;
                            }
                            if (768 == randomAccessStream.readShort()) {
                                // A full match leaves the position just after the 6-byte header, so
                                // the header starts at position - 6.
                                start = randomAccessStream.getPosition() - 6;
                                break;
                            }
                            // The int matched but the short did not. Go back to one byte after
                            // where the int began, since position - 5 is start + 1.
                            randomAccessStream.seek(randomAccessStream.getPosition() - 5);
                        }
                        // The file is copied from the header start found above to a new temporary
                        // file with the same extension, and that copy replaces the image name. If
                        // no header was found, start stays 0 and the whole file is copied.
                        String tempPath = BitFlags.createTempFile(source.substring(source.lastIndexOf(".")));
                        randomAccessStream2 = BitFlags.openStream(tempPath, "rw", MainControl.isWeb);
                        randomAccessStream.seek(start);
                        randomAccessStream.copyTo(randomAccessStream2, length - start);
                        randomAccessStream2.close();
                        randomAccessStream2 = null;
                        image = tempPath;
                    }
                    randomAccessStream.close();
                    randomAccessStream = null;
                }
                catch (Exception exception) {
                    // On failure both streams are closed quietly. The image keeps its original
                    // name unless the copy had already replaced it.
                    FcShapeLayout.logException(exception);
                    this.closeQuietly(randomAccessStream2);
                    this.closeQuietly(randomAccessStream);
                }
            } else if (extension.equals("wmz") || extension.equals("emz")) {
                try {
                    // Compressed metafiles are unzipped to the data path of basePath when one is
                    // given, otherwise of the file itself. If unzipping fails, the compressed file
                    // is kept.
                    String target = PictureStreamUtil.toDataPath(basePath != null ? basePath : (String) image);
                    if (FileCompare.decompress((String) image, target)) {
                        image = target;
                    }
                }
                catch (Exception exception) {
                }
            }
            try {
                // Each file picture adds one offset and one name, keeping the two lists
                // index-aligned. The offset is the output length at this point. If getLength
                // throws, nothing is recorded for this picture.
                if (this.pictureOffsets == null) {
                    this.pictureOffsets = new IntList();
                }
                if (this.pictureNames == null) {
                    this.pictureNames = new Vector<>();
                }
                this.pictureOffsets.add(this.output.getLength());
                this.pictureNames.addElement((String) image);
            }
            catch (Exception exception) {
            }
        } else if (image instanceof Integer) {
            // An Integer source writes one fixed metafile literal instead of recording a file.
            this.writer.writeRawText("0100090000035a00000000003600000000000400000003010800050000000b0200000000050000000c02080008000500000007010400000036000000430f2000\ncc00000008000800000000000800080000000000280000000800000008000000010001000000000020000000890b0000890b00000200000002000000ffffff0000000000aa000000aa000000aa000000aa000000aa000000aa000000aa000000aa00000005000000070101000000030000000000");
        }
    }

    /**
     * Writes picw and pich as the size times 35.2776 when the size is above 20, and a fixed 720
     * otherwise: width 100 gives 3527, and width 15 gives 720. Scales are written as rounded
     * percentages: 0.5 gives 50, and a result of 0 or less becomes 100.
     */
    private void writePictureScale(float width, float height, float scaleX, float scaleY) {
        int size = width > 20.0f ? (int) (width * 35.2776f) : 720;
        this.writer.writeControlWordValue("picw", size);
        size = height > 20.0f ? (int) (height * 35.2776f) : 720;
        this.writer.writeControlWordValue("pich", size);
        int percent = Math.round(scaleX * 100.0f);
        int scale = percent > 0 ? percent : 100;
        this.writer.writeControlWordValue("picscalex", scale);
        percent = Math.round(scaleY * 100.0f);
        scale = percent > 0 ? percent : 100;
        this.writer.writeControlWordValue("picscaley", scale);
    }

    /**
     * Maps ASCII '0'-'9' to 0-9 by subtracting 48 and 'a'-'f' to 10-15 by subtracting 87, so 'a'
     * (97) gives 10. Only lowercase letters are handled, which matches the Integer.toHexString
     * output that toHexString produces.
     */
    private int hexDigitValue(byte by) {
        return by - (by < 97 ? 48 : 87);
    }

    /**
     * Writes a grouped shape's position as relLeft, relTop, relRight and relBottom properties.
     */
    private void writeRelativeBounds(int left, int top, int right, int bottom) {
        this.writeIntProp("relLeft", left);
        this.writeIntProp("relTop", top);
        this.writeIntProp("relRight", right);
        this.writeIntProp("relBottom", bottom);
    }

    /**
     * Opens the shp group and its shpinst destination. writeShapeEnd closes both, and
     * writeDefaultShape relies on the content group around them still being open.
     */
    private void writeShapeStart() {
        this.writer.openGroup();
        this.writer.writeControlWord("shp");
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("shpinst");
    }

    /** RTF shape colors are written as BGR integers. */
    private String colorToString(Color color) {
        // Pure red (255, 0, 0) gives 255, and pure blue (0, 0, 255) gives 16711680.
        return String.valueOf((color.getBlue() << 16) + (color.getGreen() << 8) + color.getRed());
    }

    /**
     * Closes the shpinst and shp groups opened by writeShapeStart and ends the line.
     */
    private void writeShapeEnd() {
        this.writer.closeGroup();
        this.writer.closeGroup();
        this.writer.newLine();
    }

    /**
     * Writes the shape rectangle control words. Callers pass twips-scaled integers, or 0, 0,
     * width, height for inline shapes.
     */
    private void writeShapeBounds(int left, int top, int right, int bottom) {
        this.writer.writeControlWordValue("shpleft", left);
        this.writer.writeControlWordValue("shptop", top);
        this.writer.writeControlWordValue("shpright", right);
        this.writer.writeControlWordValue("shpbottom", bottom);
    }

    /**
     * Builds "8;count;(color,pos)...;" in which the first stop is always at 0. spacing needs at least count
     * - 1 entries.
     */
    private String buildGradientString(Color[] colors, float[] spacing) {
        int count = colors.length;
        String result = "8;" + count;
        float position = 0.0f;
        for (int i = 0; i < count; ++i) {
            String prefix = result + ";(";
            if (i == 0) {
                result = prefix + this.colorToString(colors[0]) + "," + 0;
            } else {
                // Positions are running sums of spacing scaled by 65536. Three colors with spacing
                // {0.25, 0.5} give positions 0, 16384 and 49152.
                result = prefix + this.colorToString(colors[i]) + "," + (int) ((spacing[i - 1] + position) * 65536.0f);
                position = spacing[i - 1] + position;
            }
            result = result + ")";
        }
        // The stops are separated by ';' and the string ends with one. Two colors with spacing
        // {1.0} give "8;2;(c0,0);(c1,65536);", where c0 and c1 are the BGR strings.
        return result + ";";
    }

    /** Little-endian hex of the lowest byteCount bytes of the value. */
    private String toHexString(int value, int byteCount) {
        String hex = "";
        for (int i = 0; i < byteCount; i++) {
            // Bytes are taken from the lowest upward: 258 with two bytes gives 0x02 and then 0x01,
            // written as "0201". Every byte yields two digits: values 1-15 get a leading 0, zero
            // gives "00", and negative bytes are masked into the range 128-255.
            byte b = (byte) (value >> i * 8);
            if (b > 15) {
                hex = hex + Integer.toHexString(b & 0xff);
            } else if (b > 0) {
                hex = hex + "0" + Integer.toHexString(b & 0xff);
            } else if (b >= 0) {
                hex = hex + "00";
            } else {
                hex = hex + Integer.toHexString(b & 0xff);
            }
        }
        return hex;
    }

    /**
     * An exact, case-sensitive match against RtfTokens.IMAGE_EXTENSIONS. writePictureData
     * lowercases the extension before calling this.
     */
    private boolean isImageFormat(String extension) {
        int length = RtfTokens.IMAGE_EXTENSIONS.length;
        for (int i = 0; i < length; i++) {
            if (extension.equals(RtfTokens.IMAGE_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    /** 0 for pictures, 1 for other objects exported as images, -1 for drawn shapes. */
    private int getPictureKind(ShapeObject shapeObject) {
        int objectType = shapeObject.getObjectType();
        // Types 0, 17, 5, 6, 14 and 12 are kind 0. Types 3, 13, 16, 11, 8, 9 and 24 are kind 1, as
        // is any other type for which FcShapeLayout.getConvertType does not return -1.
        if (objectType != 0 && objectType != 17 && objectType != 5 && objectType != 6 && objectType != 14
                && objectType != 12) {
            if (objectType != 3 && objectType != 13 && objectType != 16 && objectType != 11 && objectType != 8 && objectType != 9
                    && objectType != 24 && FcShapeLayout.getConvertType(shapeObject) == -1) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Maps the layout type to shpwr: 1 gives 4, 2 gives 5, 3 keeps the initial 1, layouts 4, 5 and
     * 6 give 3, and anything else gives 2. Layout 4 writes shpfblwtxt 1, read from wrap before it
     * becomes 3, and layout 5 writes shpfblwtxt 0. shpwrk is always the stored wrap-text type.
     */
    private void writeWrapType(ShapeObject shapeObject) {
        int wrap = 1;
        switch (shapeObject.getLayoutType()) {
            case 1:
                wrap = 4;
                break;
            case 2:
                wrap = 5;
                break;
            case 3:
                break;
            case 4:
                this.writer.writeControlWordValue("shpfblwtxt", wrap);
                wrap = 3;
                break;
            case 5:
                this.writer.writeControlWordValue("shpfblwtxt", 0);
                wrap = 3;
                break;
            case 6:
                wrap = 3;
                break;
            default:
                wrap = 2;
                break;
        }
        this.writer.writeControlWordValue("shpwr", wrap);
        this.writer.writeControlWordValue("shpwrk", shapeObject.getWrapTextType());
    }

    /**
     * Writes adjustValue through adjust10Value for the first ten slots, skipping slots that hold
     * -1 and any slot after the tenth. {5400, -1, 100} writes adjustValue 5400 and adjust3Value
     * 100, and a null array writes nothing.
     */
    private void writeAdjustValues(int[] values) {
        if (values == null) {
            return;
        }
        int length = values.length;
        for (int i = 0; i < length; i++) {
            if (values[i] != -1) {
                String name;
                switch (i) {
                    case 0:
                        name = "adjustValue";
                        break;
                    case 1:
                        name = "adjust2Value";
                        break;
                    case 2:
                        name = "adjust3Value";
                        break;
                    case 3:
                        name = "adjust4Value";
                        break;
                    case 4:
                        name = "adjust5Value";
                        break;
                    case 5:
                        name = "adjust6Value";
                        break;
                    case 6:
                        name = "adjust7Value";
                        break;
                    case 7:
                        name = "adjust8Value";
                        break;
                    case 8:
                        name = "adjust9Value";
                        break;
                    case 9:
                        name = "adjust10Value";
                        break;
                    default:
                        continue;
                }
                this.writeStringProp(name, String.valueOf(values[i]));
            }
        }
    }

    /**
     * Writes an arc's vertices, geometry size and angles. Positions are measured from the shape's
     * x and y and scaled so that each radius maps to 21600. When the arc is not in a group, the
     * shape is flipped before its geometry is read and flipped again with the same arguments
     * afterwards; the two calls must stay paired.
     */
    private void writeArcGeometry(ShapeObject shapeObject) {
        if (shapeObject.getGroup() == null) {
            shapeObject.getShapeByPointer().flip(shapeObject.isHorizontalFlip(), shapeObject.isVerticalFlip());
        }
        Arc arc = (Arc) shapeObject.getShapeByPointer();
        float x = shapeObject.getX();
        float y = shapeObject.getY();
        float radiusX = arc.getLong() / 2.0f;
        float radiusY = arc.getShort() / 2.0f;
        float centerX = arc.getOvalCenterX();
        float centerY = arc.getOvalCenterY();
        float left = centerX - radiusX;
        float top = centerY - radiusY;
        float right = centerX + radiusX;
        float bottom = centerY + radiusY;
        Point2D[] morphPoint = arc.getMorphPoint();
        float startX = (float) morphPoint[0].getX();
        float startY = (float) morphPoint[0].getY();
        float endX = (float) morphPoint[1].getX();
        float endY = (float) morphPoint[1].getY();
        // With a radius of 50 the scale is 432, so a point 25 units to the right of x lands at
        // 10800.
        float scaleX = 21600.0f / radiusX;
        float scaleY = 21600.0f / radiusY;
        float centerGeoX = (centerX - x) * scaleX;
        float centerGeoY = (centerY - y) * scaleY;
        float endGeoX = (endX - x) * scaleX;
        float endGeoY = (endY - y) * scaleY;
        StringBuffer buffer = new StringBuffer(30);
        // pVerticies lists nine points: the two bounding corners, the start and end points, the
        // same four again, and then the centre.
        buffer.append("8;9;");
        int leftGeo = (int) ((left - x) * scaleX);
        int topGeo = (int) ((top - y) * scaleY);
        buffer.append("(" + leftGeo + "," + topGeo + ");");
        int rightGeo = (int) ((right - x) * scaleX);
        int bottomGeo = (int) ((bottom - y) * scaleY);
        buffer.append("(" + rightGeo + "," + bottomGeo + ");");
        int startGeoX = (int) ((startX - x) * scaleX);
        int startGeoY = (int) ((startY - y) * scaleY);
        buffer.append("(" + startGeoX + "," + startGeoY + ");");
        int endPointX = (int) endGeoX;
        int endPointY = (int) endGeoY;
        buffer.append("(" + endPointX + "," + endPointY + ");");
        buffer.append("(" + leftGeo + "," + topGeo + ");");
        buffer.append("(" + rightGeo + "," + bottomGeo + ");");
        buffer.append("(" + startGeoX + "," + startGeoY + ");");
        buffer.append("(" + endPointX + "," + endPointY + ");");
        int centerPointX = (int) centerGeoX;
        int centerPointY = (int) centerGeoY;
        buffer.append("(" + centerPointX + "," + centerPointY + ")");
        this.writeStringProp("pVerticies", buffer.toString());
        buffer.setLength(0);
        buffer.append("8;3;").append("(" + startGeoX + "," + startGeoY + ");").append("(" + endPointX + "," + endPointY + ");")
                .append("(" + centerPointX + "," + centerPointY + ")");
        // geoRight and geoBottom apply the same scales to the shape size, so a width of 100 with
        // radius 50 gives 43200.
        int geoRight = (int) (shapeObject.getWidth() * scaleX);
        int geoBottom = (int) (shapeObject.getHeight() * scaleY);
        this.writeIntProp("geoRight", geoRight);
        this.writeIntProp("geoBottom", geoBottom);
        double startAngle = arc.getStartAngle();
        double endAngle = arc.getEndAngle();
        // Angles are written in 65536ths, so a start angle of 90 gives 5898240.
        this.writeIntProp("ArcAngle1", (int) (startAngle * 65536.0));
        this.writeIntProp("ArcAngle2", (int) (endAngle * 65536.0));
        if (shapeObject.getGroup() == null) {
            shapeObject.getShapeByPointer().flip(shapeObject.isHorizontalFlip(), shapeObject.isVerticalFlip());
        }
    }

    /**
     * Writes callout properties, converting distances as value * 12700 / Units.scale. spcoa is
     * written only for a non-zero angle type. Drop type 4 writes a specified drop distance instead
     * of spcod, and only when that distance is not -1. fCallout is always 1, and the other flags
     * appear only when set.
     */
    private void writeCalloutProps(ShapeObject shapeObject) {
        Callout callout = (Callout) shapeObject.getShapeByPointer();
        this.writeIntProp("spcot", callout.getCalloutType());
        float scale = Units.scale;
        this.writeIntProp("dxyCalloutGap", (int) (callout.getGap() * 12700.0f / scale));
        if (callout.getCalloutAngleType() != 0) {
            this.writeIntProp("spcoa", callout.getCalloutAngleType());
        }
        if (callout.getDropType() != 4) {
            this.writeIntProp("spcod", callout.getDropType());
        } else if (callout.getDistance() != -1.0f) {
            this.writeIntProp("dxyCalloutDropSpecified", (int) (callout.getDistance() * 12700.0f / scale));
        }
        if (callout.isLengthSpecified()) {
            this.writeIntProp("fCalloutLengthSpecified", 1);
            if (callout.getLength() != -1.0f) {
                this.writeIntProp("dxyCalloutLengthSpecified", (int) (callout.getLength() * 12700.0f / scale));
            }
        }
        this.writeIntProp("fCallout", 1);
        if (callout.isAccentBar()) {
            this.writeIntProp("fCalloutAccentBar", 1);
        }
        if (callout.hasTextBorder()) {
            this.writeIntProp("fCalloutTextBorder", 1);
        }
        if (callout.isMinusX()) {
            this.writeIntProp("fCalloutMinusX", 1);
        }
        if (callout.isMinuxY()) {
            this.writeIntProp("fCalloutMinusY", 1);
        }
        if (callout.isAutoDrop()) {
            this.writeIntProp("fCalloutDropAuto", 1);
        }
    }

    /**
     * Writes connector adjust values as fractions of the start-to-end span, in 21600ths. With
     * start x 0, end x 200 and the first morph point at x 50, adjustValue is 50 × 21600 / 200 =
     * 5400. Types 34 and 38 write one value, 35 and 39 two, and 36 and 40 three; other types and
     * empty morph lists write none. The morph list must hold as many points as values are written.
     */
    private void writeConnectorAdjust(Connector connector) {
        Point2D.Float[] morphPoints = connector.getMMorphPoint();
        if (morphPoints != null && morphPoints.length != 0) {
            Point2D.Float startPoint = connector.getMStartPoint();
            Point2D.Float endPoint = connector.getMEndPoint();
            float width = endPoint.x - startPoint.x;
            float height = endPoint.y - startPoint.y;
            switch (connector.getType()) {
                case 34:
                case 38:
                    this.writeIntProp("adjustValue", (int) ((morphPoints[0].x - startPoint.x) * 21600.0f / width));
                    break;
                case 35:
                case 39:
                    this.writeIntProp("adjustValue", (int) ((morphPoints[0].x - startPoint.x) * 21600.0f / width));
                    this.writeIntProp("adjust2Value", (int) ((morphPoints[1].y - startPoint.y) * 21600.0f / height));
                    break;
                case 36:
                case 40:
                    this.writeIntProp("adjustValue", (int) ((morphPoints[0].x - startPoint.x) * 21600.0f / width));
                    this.writeIntProp("adjust2Value", (int) ((morphPoints[1].y - startPoint.y) * 21600.0f / height));
                    this.writeIntProp("adjust3Value", (int) ((morphPoints[2].x - startPoint.x) * 21600.0f / width));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the wrap polygon, rotation, flips and layout-in-cell flag. For non-group shapes it
     * then writes line, shadow, 3D, fill and adjust properties and any hyperlink, and finally the
     * alternative text. relative selects the fRelFlip names used inside groups.
     */
    private void writeShapeExtras(ShapeObject shapeObject, boolean relative) {
        int shapeMode = FcShapeLayout.getConvertType(shapeObject);
        int flipV = 0;
        boolean fixedRotation = shapeMode == 3;
        Object surroundPoints = shapeObject.getSurroundPointsXByPointer();
        // The polygon holds x, y pairs scaled by 216, so a pair (0.5, 1.0) is written as
        // (108,216). The division by 2 drops an odd trailing value.
        if (surroundPoints != null && surroundPoints instanceof float[]) {
            float[] points = (float[]) surroundPoints;
            int count = points.length / 2;
            StringBuffer buffer = new StringBuffer();
            buffer.append("8");
            buffer.append(";");
            buffer.append(count);
            for (int i = 0; i < count; i++) {
                buffer.append(";");
                buffer.append("(");
                int index = i * 2;
                buffer.append((int) (points[index] * 216.0f));
                buffer.append(",");
                buffer.append((int) (points[index + 1] * 216.0f));
                buffer.append(")");
            }
            this.writeStringProp("pWrapPolygonVertices", buffer.toString());
        }
        // isChartShapeType decides connector handling here. For connectors, rotation and flips
        // come from the Connector rather than the shape object, and the flips always use the
        // absolute names.
        boolean connector = ShapeHelper.isChartShapeType(shapeObject.getShapeType(), false);
        if (connector) {
            int mRotation = ((Connector) shapeObject.getShapeByPointer()).getMRotation();
            if (mRotation != 0) {
                // Connector rotation is a whole number times 65536. A shape rotation of 30.5
                // writes 1998848. Convert type 3 writes no rotation and no flips.
                this.writeIntProp("rotation", mRotation * 65536);
            }
        } else if (!fixedRotation) {
            float rotateAngle = shapeObject.getRotateAngle();
            if (rotateAngle != 0.0f) {
                this.writeIntProp("rotation", (int) (rotateAngle * 65536.0f));
            }
        }
        if (shapeObject.isTableLayout()) {
            this.writeIntProp("fLayoutInCell", 1);
        }
        int objectType = shapeObject.getObjectType();
        if (connector) {
            Connector shape = (Connector) shapeObject.getShapeByPointer();
            this.writeIntProp("fFlipV", shape.isMYFlip() ? 1 : 0);
            this.writeIntProp("fFlipH", shape.isMXFlip() ? 1 : 0);
        } else if (!fixedRotation && shapeMode != 2) {
            // For shape type 75 that is not a stored picture, or whose picture size is 0 or less,
            // both flips are written as 0; otherwise both come from the shape object. Convert type
            // 2 skips flips entirely.
            int flipH = shapeObject.isHorizontalFlip() ? 1 : 0;
            int verticalFlip = shapeObject.isVerticalFlip() ? 1 : 0;
            if (shapeObject.getShapeType() == 75 && (objectType != 0 && objectType != 17 && objectType != 5 && objectType != 6
                    && objectType != 12 || PictureStreamUtil.getPictureSize(shapeObject.getDataByPointer(), 0) <= 0L)) {
                flipH = 0;
            } else {
                flipV = verticalFlip;
            }
            this.writeIntProp(relative ? "fRelFlipV" : "fFlipV", flipV);
            this.writeIntProp(relative ? "fRelFlipH" : "fFlipH", flipH);
        }
        // Group types skip this block, as they do in writeCommonShapeProps. Image kind 1 skips the
        // format properties but still writes its hyperlink.
        if (objectType != 22 && (objectType != 21 || !"\u5bf9\u8c61".equals(shapeObject.getName()))) {
            if (this.getPictureKind(shapeObject) != 1) {
                // The line format is left out for objects that FcShapeLayout says need rendering.
                if (!FcShapeLayout.needsRendering(shapeObject)) {
                    this.writeLineFormat(shapeObject);
                }
                this.writeShadow(shapeObject);
                this.write3DFormat(shapeObject);
                // The fill is read from the shared attribute library returned by getShareAttLib,
                // using the fill row and fill library.
                this.writeFillProps(shapeObject.getShareAttLib(), shapeObject.getFillAttRow(), shapeObject.getFillAttLib(), shapeObject);
                BaseShape shape = shapeObject.getShapeByPointer();
                if (connector) {
                    this.writeConnectorAdjust((Connector) shape);
                } else {
                    this.writeAdjustValues(shape.getAdj());
                }
            }
            if (shapeObject.getHyperLinkByPointer() != null) {
                this.writeHyperlink((HyperLink) shapeObject.getHyperLinkByPointer());
            }
        }
        String alternativeText = shapeObject.getAlternativeText();
        // Alternative text is written for every object type, groups included.
        if (alternativeText != null) {
            this.writeStringProp("wzDescription", alternativeText);
        }
    }

    /**
     * Writes a shadow described by a style number. Style 20 writes nothing. Style 13 with full
     * opacity and no distance is written as a plain shadow. Otherwise
     * FcShapeLayout.getShadowParams supplies at least thirteen values: type, offsets, second
     * offsets, four scale entries, two perspective entries and two origins. Each is written only
     * when not zero, except the type and offsets.
     */
    private void writeShadowFromAttr(ShapeObject shapeObject, SharedAttrLib library, int attLib, int attRow) {
        int shadowStyle = CharAttrHelper.getSize(library, attRow, attLib);
        if (shadowStyle == 20) {
            return;
        }
        int opacity = CharAttrHelper.getKerning(library, attRow, attLib);
        Color color = CharAttrHelper.getCharColor(library, attRow, attLib);
        int offsetX = CharAttrHelper.getShadowDistanceX(library, attRow, attLib);
        int offsetY = CharAttrHelper.getShadowDistanceY(library, attRow, attLib);
        if (shadowStyle == 13 && opacity == 255 && offsetX == 0 && offsetY == 0) {
            if (color != null) {
                this.writeStringProp("shadowColor", this.colorToString(color));
            }
            if (opacity == 128) {
                this.writeIntProp("shadowOpacity", 32768);
            }
            this.writeIntProp("fShadow", CharAttrHelper.isItalic(library, attRow, attLib) ? 1 : 0);
            if (CharAttrHelper.isUnderline(library, attRow, attLib)) {
                this.writeIntProp("fshadowObscured", CharAttrHelper.isUnderline(library, attRow, attLib) ? 1 : 0);
            }
            return;
        }
        int[] params = FcShapeLayout.getShadowParams(shadowStyle, offsetX, offsetY);
        if (shadowStyle != 10 && shadowStyle != 11 && shadowStyle != 14 && shadowStyle != 15 && shadowStyle != 18) {
            float originX = CharAttrHelper.getRise(library, attRow, attLib);
            float originY = CharAttrHelper.getDrop(library, attRow, attLib);
            // Origins are read from the rise and drop slots in 65536ths and rounded, except for
            // styles 10, 11, 14, 15 and 18, which keep the values from getShadowParams. Style 8
            // negates them, so 0.5 becomes -32768.
            params[11] = Math.round(shadowStyle == 8 ? originX * -65536.0f : originX * 65536.0f);
            params[12] = Math.round(shadowStyle == 8 ? originY * -65536.0f : originY * 65536.0f);
        }
        // Object type 2 with a pitch of exactly 0.5 replaces one scale entry, the Y-to-Y scale and
        // the Y perspective with fixed values.
        if (shapeObject.getObjectType() == 2 && CharAttrHelper.getPitch(library, attRow, attLib) == 0.5) {
            params[6] = 46340;
            params[8] = 32768;
            params[10] = -8;
        }
        this.writeIntProp("shadowType", params[0]);
        if (color != null) {
            this.writeStringProp("shadowColor", this.colorToString(color));
        }
        if (shadowStyle == 12 || shadowStyle == 16 || shadowStyle == 17) {
            this.writeIntProp("shadowHighlight", 275121139);
        }
        if (opacity == 128) {
            this.writeIntProp("shadowOpacity", 32768);
        }
        this.writeIntProp("shadowOffsetX", params[1] * 12700);
        this.writeIntProp("shadowOffsetY", params[2] * 12700);
        if (params[3] != 0) {
            // Second offsets use twice the scale of the first offsets: a value of 1 writes 25400
            // rather than 12700.
            this.writeIntProp("shadowSecondOffsetX", params[3] * 25400);
        }
        if (params[4] != 0) {
            this.writeIntProp("shadowSecondOffsetY", params[4] * 25400);
        }
        if (params[5] != 0) {
            this.writeIntProp("shadowScaleXToX", params[5]);
        }
        if (params[6] != 0) {
            this.writeIntProp("shadowScaleYToX", params[6]);
        }
        if (params[7] != 0) {
            this.writeIntProp("shadowScaleXToY", params[7]);
        }
        if (params[8] != 0) {
            this.writeIntProp("shadowScaleYToY", params[8]);
        }
        if (params[9] != 0) {
            this.writeIntProp("shadowPerspectiveX", params[9]);
        }
        if (params[10] != 0) {
            this.writeIntProp("shadowPerspectiveY", params[10]);
        }
        if (params[11] != 0) {
            this.writeIntProp("shadowOriginX", params[11]);
        }
        if (params[12] != 0) {
            this.writeIntProp("ShadowOriginY", params[12]);
        }
    }

    /**
     * Called only by writeShape, for a field that writeShape opened. The fallback pict carries
     * shapeType 75, fixed pseudo-inline flags, sizes from the shape, zero crop and a fixed
     * metafile, with the same blipuid every time.
     */
    private void writeDefaultShape(ShapeObject shapeObject) {
        // This close ends the content group opened after fldrslt. The four closes at the end end
        // this pict's two groups, then fldrslt, then the field group left open by writeFieldStart,
        // so this must run after the shape body. The pict is the shape's fallback for readers
        // without shapes: in a nonshppict group, which a reader of the shp skips.
        this.writer.closeGroup();
        this.writer.openGroup();
        this.writer.writeControlWord("nonshppict");
        this.writer.openGroup();
        this.writer.writeControlWord("pict");
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("picprop");
        this.writer.writeControlWord("defshp");
        this.writeIntProp("shapeType", 75);
        this.writeIntProp("fFlipH", 0);
        this.writeIntProp("fFlipV", 0);
        this.writeIntProp("fPseudoInline", 1);
        this.writeIntProp("fLayoutInCell", 1);
        this.writeIntProp("fLockPosition", 1);
        this.writeIntProp("fLockRotation", 1);
        this.writer.closeGroup();
        float f = shapeObject.getRotateAngle();
        // Outside the quarter-turn ranges, the size is first converted to whole twentieths (width
        // * 20 / scale, truncated) and divided by 20 again for picw, so picw uses the truncated
        // size. Inside those ranges only picw, pich and the scales are written, from
        // FcShapeLayout.rotateBounds of the shape's corners, with no goal words.
        if (!(f >= 45.0f && f < 135.0f) && !(f < 315.0f && f >= 225.0f)) {
            float scale = Units.scale;
            int width = (int) (shapeObject.getWidth() * 20.0f / scale);
            int height = (int) (shapeObject.getHeight() * 20.0f / scale);
            this.writePictureScale(width / 20.0f, height / 20.0f, 1.0f, 1.0f);
            this.writer.writeControlWordValue("picwgoal", width);
            this.writer.writeControlWordValue("pichgoal", height);
        } else {
            float[] fArray = FcShapeLayout.rotateBounds(shapeObject.getX(), shapeObject.getY(), shapeObject.getX2(), shapeObject.getY2());
            float scale = Units.scale;
            this.writePictureScale((fArray[2] - fArray[0]) / scale, (fArray[3] - fArray[1]) / scale, 1.0f, 1.0f);
        }
        this.writePictureCrop(0, 0, 0, 0);
        this.writer.writeControlWordValue("wmetafile", 8);
        this.writer.writeControlWordValue("bliptag", (int) Math.round(Math.random() * 100000.0));
        this.writer.writeControlWordValue("blipupi", 299);
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("blipuid ");
        // The uid and the three hex lines are fixed literals, written raw without escaping.
        this.writer.writeRawText("8e089cde9b23795582860bd66d087ef0");
        this.writer.closeGroup();
        this.writer.writeRawText("0100090000037c00000002001c00000000000400000003010800050000000b0200000000050000000c023c010102040000002e0118001c000000fb0210000700\n");
        this.writer.writeRawText("00000000bc02000000860102022253797374656d00012d010000c0cec59ae45c110004ee8339202171030c020000040000002d0100001c000000fb02d4ff0000\n");
        this.writer.writeRawText("000000009001000000000440001254696d6573204e657720526f6d616e0000000000000000000000000000000000040000002d0101000400000002010100040000002d010100050000000902000000020d000000320a30000000010004000000000001023c0120ee2500040000002d010000030000000000\n");
        this.writer.closeGroup();
        this.writer.closeGroup();
        this.writer.closeGroup();
        this.writer.closeGroup();
    }

    /**
     * Writes fill properties for a shape or for the page background. When the fill is off, it
     * writes fFilled 0, plus fNoFillHitTest for type 21, and stops. Otherwise it writes the
     * opacities, then the solid, gradient, picture, pattern or texture properties, fUseShapeAnchor
     * for non-solid fills, and finally fFilled 1.
     */
    private void writeFillProps(SharedAttrLib library, int row, int attLib, ShapeObject shapeObject) {
        if (!FillPaintKit.isFillOn(library, row, attLib)) {
            this.writeIntProp("fFilled", 0);
            if (shapeObject != null && shapeObject.getObjectType() == 21) {
                this.writeIntProp("fNoFillHitTest", 1);
            }
            return;
        }
        int fillType = FillPaintKit.getFillType(library, row, attLib);
        int opacity = FillPaintKit.getTransparency(library, row, attLib);
        String fillOpacity;
        if (opacity != 0) {
            // A transparency t becomes 65536 - t × 655.36, truncated: 25 gives 49152, and 100
            // gives 0. A transparency of 0 writes no fillOpacity.
            fillOpacity = Integer.toString((int) (65536.0 - opacity * 655.36));
        } else {
            fillOpacity = null;
        }
        int transparency = FillPaintKit.getGradientEndTransparency(library, row, attLib);
        String backOpacity;
        // Pattern fills reuse the fill opacity for the back color. Other fills use the gradient
        // end transparency when it is set.
        if (fillType == 2) {
            backOpacity = fillOpacity;
        } else if (transparency != 0) {
            backOpacity = Integer.toString((int) (65536.0 - transparency * 655.36));
        } else {
            backOpacity = null;
        }
        if (fillOpacity != null) {
            this.writeStringProp("fillOpacity", fillOpacity);
        }
        if (backOpacity != null) {
            this.writeStringProp("fillBackOpacity", backOpacity);
        }
        if (fillType == -1) {
            Color autoFillColor = ColorUtil.autoFillColor;
            Color color;
            // An automatic solid color is written as Theme.highlightText, not as the automatic
            // fill color.
            if (FillPaintKit.isAutoColor(library, row, attLib)) {
                color = Theme.highlightText;
            } else {
                color = FillPaintKit.getFillColor(library, row, attLib);
            }
            if (color != null) {
                this.writeStringProp("fillColor", this.colorToString(color));
            }
        } else {
            if (fillType == 0) {
                int gradientStyle = FillPaintKit.getGradientStyle(library, row, attLib);
                // Gradient style 4 writes fillType 5, style 5 writes 6, and every other style
                // writes 7.
                if (gradientStyle == 4) {
                    this.writeIntProp("fillType", 5);
                } else {
                    this.writeIntProp("fillType", gradientStyle == 5 ? 6 : 7);
                }
                int colorMode = FillPaintKit.getColorMode(library, row, attLib);
                String shadeColors;
                String foreColor;
                String backColor;
                String shadePreset;
                String shadeType;
                // Color mode 2 is a multi-stop gradient. Its first and last colors become the fill
                // and back colors, and fillShadeColors is built only when there is exactly one
                // more color than there are fractions.
                if (colorMode == 2) {
                    Color[] colors = FillPaintKit.getGradientColors(library, row, attLib);
                    float[] positions = FillPaintKit.getGradientFractions(library, row, attLib);
                    if (colors != null && positions != null && colors.length == positions.length + 1) {
                        shadeColors = this.buildGradientString(colors, positions);
                    } else {
                        shadeColors = null;
                    }
                    foreColor = this.colorToString(colors[0]);
                    backColor = this.colorToString(colors[colors.length - 1]);
                    int preset = FillPaintKit.getPresetGradientIndex(library, row, attLib);
                    // Preset indexes of 100 and above are shifted to start at 136, so 102 writes
                    // fillShadePreset 138. Lower indexes write no preset.
                    if (preset >= 100) {
                        shadePreset = Integer.toString(preset - 100 + 136);
                    } else {
                        shadePreset = null;
                    }
                    shadeType = "0";
                } else {
                    // Mode 0 writes fillShadeType 1073741835 and encodes the shade index into
                    // fillBackColor. Other modes write no shade type and use the second color, or
                    // black when it is absent. A missing first color becomes white.
                    shadeType = colorMode == 0 ? "1073741835" : null;
                    Color color = FillPaintKit.getGradientFirstColor(library, row, attLib);
                    foreColor = this.colorToString(color == null ? Color.WHITE : color);
                    if (colorMode == 0) {
                        int index = FillPaintKit.getGradientShade(library, row, attLib);
                        if (index == -1 || index > 510) {
                            index = 118;
                        }
                        // An index of -1 or above 510 falls back to 118. Above 255 the index folds
                        // back as 510 - index, and index / 256 + 1 fills the second byte. So 118
                        // gives (118 << 16) + 268435456 + (1 << 8) + 240 = 276169200, and 300
                        // gives (210 << 16) + 268435456 + (2 << 8) + 240 = 282198768.
                        backColor = Integer.toString(((index > 255 ? 510 - index : index) << 16) + 268435456 + (index / 256 + 1 << 8) + 240);
                    } else {
                        Color color1 = FillPaintKit.getGradientSecondColor(library, row, attLib);
                        backColor = this.colorToString(color1 == null ? Color.BLACK : color1);
                    }
                    shadePreset = null;
                    shadeColors = null;
                }
                int direction = FillPaintKit.getGradientVariant(library, row, attLib);
                int angle;
                String focus;
                // Linear styles take their angle from the style: 1 is -90, 2 is -135, 3 is -45,
                // and 0 is 0. The angle is written in 65536ths, so -45 writes -2949120. Styles 4
                // and 5 write no angle.
                if (gradientStyle != 4 && gradientStyle != 5) {
                    if (gradientStyle == 1) {
                        angle = -90;
                    } else if (gradientStyle == 2) {
                        angle = -135;
                    } else if (gradientStyle == 3) {
                        angle = -45;
                    } else {
                        angle = 0;
                    }
                    // Variant 3 sets the focus to -50 for style 0 and 50 otherwise, and variant 2
                    // does the reverse. Variant 1 sets a focus of 100 only for style 3; any other
                    // variant sets 100 for every style except 3.
                    if (direction == 3) {
                        if (gradientStyle == 0) {
                            focus = "-50";
                        } else {
                            focus = "50";
                        }
                    } else if (direction != 2) {
                        if (direction == 1 ? gradientStyle == 3 : gradientStyle != 3) {
                            focus = "100";
                        } else {
                            focus = null;
                        }
                    } else if (gradientStyle != 0) {
                        focus = "-50";
                    } else {
                        focus = "50";
                    }
                } else {
                    // Style 4 always sets a focus of 100, and style 5 does so only for variant 0.
                    if (gradientStyle != 4 && (gradientStyle != 5 || direction != 0)) {
                        focus = null;
                    } else {
                        focus = "100";
                    }
                    angle = 0;
                }
                int toLeft;
                int toRight;
                int toTop;
                int toBottom;
                // For style 4 the fill-to rectangle depends on the variant: 1 spans left and
                // right, 2 spans top and bottom, 3 sets all four sides to 65536, and other
                // variants set none. Style 5 centres all four at 32768, and linear styles write
                // none.
                if (gradientStyle == 4) {
                    if (direction == 1) {
                        toLeft = 65536;
                        toRight = 65536;
                        toTop = 0;
                        toBottom = 0;
                    } else if (direction == 2) {
                        toTop = 65536;
                        toBottom = 65536;
                        toLeft = 0;
                        toRight = 0;
                    } else if (direction != 3) {
                        toLeft = 0;
                        toTop = 0;
                        toRight = 0;
                        toBottom = 0;
                    } else {
                        toLeft = 65536;
                        toTop = 65536;
                        toRight = 65536;
                        toBottom = 65536;
                    }
                } else if (gradientStyle != 5) {
                    toLeft = 0;
                    toTop = 0;
                    toRight = 0;
                    toBottom = 0;
                } else {
                    toLeft = 32768;
                    toTop = 32768;
                    toRight = 32768;
                    toBottom = 32768;
                }
                if (foreColor != null) {
                    this.writeStringProp("fillColor", foreColor);
                }
                if (backColor != null) {
                    this.writeStringProp("fillBackColor", backColor);
                }
                if (angle != 0) {
                    this.writeIntProp("fillAngle", angle * 65536);
                }
                if (focus != null) {
                    this.writeStringProp("fillFocus", focus);
                }
                if (shadePreset != null) {
                    this.writeStringProp("fillShadePreset", shadePreset);
                }
                if (shadeColors != null) {
                    this.writeStringProp("fillShadeColors", shadeColors);
                }
                if (toLeft != 0) {
                    this.writeIntProp("fillToLeft", toLeft);
                }
                if (toTop != 0) {
                    this.writeIntProp("fillToTop", toTop);
                }
                if (toRight != 0) {
                    this.writeIntProp("fillToRight", toRight);
                }
                if (toBottom != 0) {
                    this.writeIntProp("fillToBottom", toBottom);
                }
                if (shadeType != null) {
                    this.writeStringProp("fillShadeType", shadeType);
                }
            } else {
                // A picture type of 32 or more resolves the stored picture file; below that, a new
                // temporary PNG name is used. With a path, fillType 2 is written, a 3D shape adds
                // its main fill color, and the path is written as a fillBlip property.
                if (fillType == 1) {
                    String path = FillPaintKit.getPictureType(library, row, attLib) >= 32
                            ? PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureFile(library, row, attLib), 3)
                            : BitFlags.createTempFile(".png");
                    if (path != null) {
                        this.writeIntProp("fillType", 2);
                        if (shapeObject != null && AttributeChecker.isThreeDOn(library, shapeObject.getThreeDAttRow(), shapeObject.getThreeDAttLib())) {
                            Color color = FillPaintKit.getFillMainColor(library, row, attLib, null, 0, 1);
                            if (color != null) {
                                this.writeStringProp("fillColor", this.colorToString(color));
                            }
                        }
                        this.writeFillBlip(null, -1, 1.0f, 1.0f, path, path, false);
                    }
                } else if (fillType == 2) {
                    int patternIndex = FillPaintKit.getPatternType(library, row, attLib);
                    // Only pattern indexes 0 to 47 write anything. The fore and back colors
                    // default to black and white.
                    if (patternIndex >= 0 && patternIndex <= 47) {
                        this.writeIntProp("fillType", 1);
                        Color color = FillPaintKit.getPatternForeColor(library, row, attLib);
                        this.writeStringProp("fillColor", this.colorToString(color == null ? Color.BLACK : color));
                        Color color1 = FillPaintKit.getPatternBackColor(library, row, attLib);
                        this.writeStringProp("fillBackColor", this.colorToString(color1 == null ? Color.WHITE : color1));
                        this.writeFillBlip(null, -1, 1.0f, 1.0f, ColorUtil.getPatternImage(patternIndex), null, false);
                    }
                } else if (fillType == 3) {
                    // Texture fills use the fill info's getCachedFont value as the color when
                    // neither the automatic color nor the stored color is available.
                    String path = PictureStreamUtil.resolvePicturePath(FillPaintKit.getTextureFile(library, row, attLib), 3);
                    if (path != null) {
                        this.writeIntProp("fillType", 3);
                        Color autoFillColor = ColorUtil.autoFillColor;
                        Color color;
                        if (FillPaintKit.isAutoColor(library, row, attLib)) {
                            color = Theme.highlightText;
                        } else {
                            color = FillPaintKit.getFillColor(library, row, attLib);
                        }
                        if (color == null && shapeObject != null && shapeObject.getFillInfo() != null) {
                            color = shapeObject.getFillInfo().getCachedFont(library, row, attLib, null, 0, 1);
                        }
                        if (color != null) {
                            this.writeStringProp("fillColor", this.colorToString(color));
                        }
                        this.writeFillBlip(null, -1, 1.0f, 1.0f, path, path, false);
                    }
                }
                // Texture layout 2 is checked for every non-solid, non-gradient fill and writes
                // fillDztype 8 with four origins of -32767.
                if (FillPaintKit.getTextureLayout(library, row, attLib) == 2) {
                    this.writeIntProp("fillDztype", 8);
                    this.writeIntProp("fillOriginX", -32767);
                    this.writeIntProp("fillOriginY", -32767);
                    this.writeIntProp("fillShapeOriginX", -32767);
                    this.writeIntProp("fillShapeOriginY", -32767);
                }
            }
            // fUseShapeAnchor follows the rotate-with-shape flag for every fill type except solid.
            this.writeIntProp("fUseShapeAnchor", FillPaintKit.isRotateWithShape(library, row, attLib) ? 1 : 0);
        }
        // fFilled 1 is written last for any fill that is on.
        this.writeIntProp("fFilled", 1);
    }

    /**
     * Writes one non-group shape. inGroup is true inside a group: coordinates come from getX and getY
     * and go out as relative bounds instead of shape bounds and anchors. Layout type 6 selects the
     * inline forms: pictures through writeShapeImage, WordArt as a defshp pict, and anything else
     * as a shape inside fldrslt.
     */
    private void writeShapeObject(ShapeObject shapeObject, boolean inGroup) {
        int objectType = shapeObject.getObjectType();
        int shapeType = shapeObject.getShapeType();
        // WordArt takes its shape type from its mode: 39 and 40 become 154 and 155, 19 and 20
        // become 174 and 175, and any other mode adds 135, so mode 1 becomes 136. The cast
        // requires type 2 objects to hold a WordArt.
        if (objectType == 2) {
            shapeType = ((WordArt) shapeObject.getShapeByPointer()).getWordArtMode();
            if (shapeType == 39) {
                shapeType = 154;
            } else if (shapeType == 40) {
                shapeType = 155;
            } else if (shapeType == 19) {
                shapeType = 174;
            } else if (shapeType == 20) {
                shapeType = 175;
            } else {
                shapeType += 135;
            }
        }
        int pictureKind = this.getPictureKind(shapeObject);
        // Image kinds are written as shape type 75. Types 204 to 282 are reduced to 100, and later
        // both 100 and that range select freeform geometry.
        if (pictureKind != -1) {
            shapeType = 75;
        }
        if (shapeType >= 204 && shapeType <= 282) {
            shapeType = 100;
        }
        boolean inline = shapeObject.getLayoutType() == 6;
        // The diagram picture pass of writeGroup arrives here with type 21 and inGroup true, so it
        // takes the non-inline shape path even inside an inline group.
        if (objectType == 21 && inGroup) {
            inline = false;
        }
        // For type 17 five groups are opened. One is closed after picprop, writePictureBlock
        // closes two, and the two closes after writeShapeImage end the rest. writePictureBlock
        // closes one more when writeOleObject left its object group open.
        if (inline && pictureKind != -1) {
            boolean noObject = false;
            if (objectType == 17) {
                // The result goes on through writeShapeImage as noObject of writePictureBlock. That is
                // how writePictureBlock knows whether to close the \object group that
                // writeOleObject left open.
                noObject = this.writeOleObject(shapeObject);
                this.writer.openGroup();
                this.writer.openGroup();
                this.writer.writeControlWordValue("insrsid", 12877521);
                this.writer.openGroup();
                this.writer.writeControlWord("*");
                this.writer.writeControlWord("shppict");
                this.writer.openGroup();
                this.writer.writeControlWord("pict");
                this.writer.openGroup();
                this.writer.writeControlWord("*");
                this.writer.writeControlWord("picprop");
                this.writeCommonShapeProps(shapeObject, shapeType, false);
                this.writer.closeGroup();
            }
            this.writeShapeImage(shapeObject, shapeType, noObject);
            if (objectType == 17) {
                this.writer.closeGroup();
                this.writer.closeGroup();
            }
        } else if (inline && objectType == 2) {
            this.writer.openGroup();
            this.writer.openGroup();
            this.writer.writeControlWord("pict");
            this.writer.openGroup();
            this.writer.writeControlWord("*");
            this.writer.writeControlWord("picprop");
            this.writer.writeControlWord("defshp");
            this.writer.writeControlWordValue("shplid", this.nextShapeId);
            ++this.nextShapeId;
            this.writeIntProp("shapeType", shapeType);
            this.writeWordArt(shapeObject);
            this.writeShapeExtras(shapeObject, false);
            float twips = ScaleFactors.twipsFactor / Units.scale;
            float width = shapeObject.getWidth() * twips;
            float height = shapeObject.getHeight() * twips;
            float rotateAngle = shapeObject.getRotateAngle();
            // In the quarter-turn ranges, width and height come from the rotated bounds, truncated
            // through short. picw and pich are 1.764 times the goal, so a goal of 1000 gives 1764.
            if (rotateAngle >= 45.0f && rotateAngle < 135.0f || rotateAngle < 315.0f && rotateAngle >= 225.0f) {
                float[] rotated = FcShapeLayout.rotateBounds(0.0f, 0.0f, width, height);
                width = (short) (int) (rotated[2] - rotated[0]);
                height = (short) (int) (rotated[3] - rotated[1]);
            }
            this.writeWmfPicture((int) (1.764f * width), (int) (1.764f * height), 1, 1, (int) width, (int) height);
        } else {
            float left;
            float top;
            float right;
            float bottom;
            float twips = ScaleFactors.twipsFactor / Units.scale;
            // Inside a group the corners come from getX through getY2, without the true argument.
            // For shape type 20, an extent under 0.01 collapses to zero width or height.
            if (inGroup) {
                float x1 = shapeObject.getX();
                float y1 = shapeObject.getY();
                float x2 = shapeObject.getX2();
                float y2 = shapeObject.getY2();
                left = x1 * twips;
                top = y1 * twips;
                right = x2 * twips;
                bottom = twips * y2;
                if (shapeObject.getShapeType() == 20) {
                    if (Math.abs(x2 - x1) < 0.01) {
                        right = left;
                    }
                    if (Math.abs(y2 - y1) < 0.01) {
                        bottom = top;
                    }
                }
            } else {
                // Top-level shapes use getX(true) and getY(true) and add the width and height to
                // get the far corner.
                left = shapeObject.getX(true) * twips;
                top = shapeObject.getY(true) * twips;
                right = shapeObject.getWidth() * twips + left;
                bottom = shapeObject.getHeight() * twips + top;
            }
            // For a top-level inline shape, fldrslt and its content group sit inside the field
            // that writeShape opened, and writeDefaultShape closes them afterwards.
            if (inline) {
                this.writer.openGroup();
                this.writer.writeControlWord("fldrslt");
                this.writer.openGroup();
            }
            this.writeShapeStart();
            float angle = shapeObject.getRotateAngle();
            // For connectors, the bounds come from the connector's start and end points after
            // initWriteMSData, and the connector's own type and rotation replace the shape type
            // and angle.
            if (ShapeHelper.isChartShapeType(shapeType, false)) {
                Connector connector = (Connector) shapeObject.getShapeByPointer();
                connector.initWriteMSData(shapeObject);
                shapeType = connector.getType();
                angle = connector.getMRotation();
                Point2D.Float startPoint = connector.getMStartPoint();
                Point2D.Float endPoint = connector.getMEndPoint();
                // Keep a minimal extent so the connector is not degenerate.
                float minExtent = Units.scale * 0.05f;
                if (endPoint.x - startPoint.x < minExtent) {
                    endPoint.setLocation(startPoint.x + minExtent, endPoint.y);
                }
                if (endPoint.y - startPoint.y < minExtent) {
                    endPoint.setLocation(endPoint.x, startPoint.y + minExtent);
                }
                // Grouped connectors keep their points unchanged, while top-level ones are made
                // relative to getLocationPoint.
                if (inGroup) {
                    left = startPoint.x * twips;
                    top = startPoint.y * twips;
                    right = endPoint.x * twips;
                    bottom = endPoint.y * twips;
                } else {
                    Point2D locationPoint = shapeObject.getLocationPoint();
                    left = (startPoint.x - (float) locationPoint.getX()) * twips;
                    top = (startPoint.y - (float) locationPoint.getY()) * twips;
                    right = (endPoint.x - (float) locationPoint.getX()) * twips;
                    bottom = (endPoint.y - (float) locationPoint.getY()) * twips;
                }
            }
            // Between 45 and 135 degrees and between 225 and 315, the bounds are replaced by
            // FcShapeLayout.rotateBounds of the corners.
            if (angle >= 45.0f && angle < 135.0f || angle >= 225.0f && angle < 315.0f) {
                float[] rotated = FcShapeLayout.rotateBounds(left, top, right, bottom);
                left = rotated[0];
                top = rotated[1];
                right = rotated[2];
                bottom = rotated[3];
            }
            // Only top-level shapes get shape bounds, anchors, wrap and z-order. Inline ones are
            // placed at 0, 0 with the box size, which comes from the rotated bounds in the
            // quarter-turn ranges.
            if (!inGroup) {
                if (inline) {
                    float boxWidth = shapeObject.getWidth() * twips;
                    float boxHeight = shapeObject.getHeight() * twips;
                    if (angle >= 45.0f && angle < 135.0f || angle < 315.0f && angle >= 225.0f) {
                        boxWidth = right - left;
                        boxHeight = bottom - top;
                    }
                    this.writeShapeBounds(0, 0, (int) boxWidth, (int) boxHeight);
                } else {
                    this.writeShapeBounds((int) left, (int) top, (int) right, (int) bottom);
                }
                this.writeAnchorPosition(shapeObject);
                this.writeWrapType(shapeObject);
                this.writeShapeZOrder(shapeObject);
                if (inline) {
                    this.writer.writeControlWord("shplockanchor");
                }
            }
            Integer shapeId;
            if (shapeObject != null) {
                int columnNumber = shapeObject.getColumnNumber();
                // The same id rule as in writePictureBlock: types 1 and 7 reuse or reserve the id
                // for their column number, so a text-box link points at this shape.
                if ((shapeObject.getObjectType() == 7 || shapeObject.getObjectType() == 1) && this.shapeIdMap != null) {
                    shapeId = (Integer) this.shapeIdMap.get(columnNumber);
                    if (shapeId == null) {
                        shapeId = this.nextShapeId++;
                        this.shapeIdMap.put(columnNumber, shapeId);
                    }
                } else {
                    shapeId = this.nextShapeId++;
                }
            } else {
                shapeId = this.nextShapeId++;
            }
            this.writer.writeControlWordValue("shplid", shapeId);
            // Image kinds go out as type 75, even after the connector type replaced shapeType.
            if (pictureKind != -1) {
                shapeType = 75;
            }
            this.writeIntProp("shapeType", shapeType);
            if (objectType == 2) {
                this.writeWordArt(shapeObject);
            }
            // Grouped shapes give their position as relative bounds instead of shape bounds.
            if (inGroup) {
                this.writeRelativeBounds((int) left, (int) top, (int) right, (int) bottom);
            }
            // Shape type 19 writes arc geometry, type 0 lines other than line type 3 write
            // vertices and segments, and freeform types write their path.
            if (shapeType == 19) {
                this.writeArcGeometry(shapeObject);
            } else if (shapeType == 0 && ((Line) shapeObject.getShapeByPointer()).getLineType() != 3) {
                this.writeLineGeometry(shapeObject);
            } else if (shapeType == 100 || shapeType >= 204 && shapeType <= 282) {
                this.writeFreeformGeometry(shapeObject);
            }
            this.writeShapeBody(shapeObject, shapeType, pictureKind, false);
            this.writeShapeEnd();
        }
    }

    /**
     * Writes a line's geometry. geoRight and geoBottom use twipsFactor alone, without Units.scale,
     * and line type 3 stops after them. Other lines write pVerticies and pSegmentInfo from the
     * line's index and point lists, with every point relative to the start point.
     */
    private void writeLineGeometry(ShapeObject object) {
        Line line = (Line) object.getShapeByPointer();
        this.writeIntProp("geoRight", (int) (object.getWidth() * ScaleFactors.twipsFactor));
        this.writeIntProp("geoBottom", (int) (object.getHeight() * ScaleFactors.twipsFactor));
        if (line.getLineType() == 3) {
            return;
        }
        boolean flipH = object.isHorizontalFlip();
        boolean flipV = object.isVerticalFlip();
        boolean flipped = false;
        // A top-level flipped line is flipped before its points are read and flipped back at the
        // end with the same arguments.
        if (object.getParentObject() == null && (flipH || flipV)) {
            RotateOrFlipSupport.flipShape(object, flipH, flipV);
            flipped = true;
        }
        line.setStartAndEndPoint();
        int[] segments = line.getIndexList();
        float[] points = line.getPointsList();
        int pointCount = points.length;
        ArrayList<float[]> vertices = new ArrayList<float[]>();
        int pointIndex = 0;
        int segmentCount = segments.length;
        IntList segmentInfo = new IntList();
        // Segment info starts with 16384 and gets one toSegmentInfo entry per segment, plus 8193
        // after a type 0 segment, 1 after type 1, and 16384 after type 2. ShapeHelper splits each
        // index word into low and high bits, and the high bits give the segment type.
        segmentInfo.add(16384);
        for (int i = 0; i < segmentCount && pointIndex < pointCount; ++i) {
            int n4 = ShapeHelper.extractLowBits(segments[i]);
            int segmentType = ShapeHelper.extractHighBits(segments[i]);
            // The last segment adds only its info entry and one point, so a line with a single
            // segment gets just one vertex from this loop.
            if (i == segmentCount - 1) {
                segmentInfo.add(FcShapeLayout.toSegmentInfo(n4, segmentType));
                vertices.add(new float[]{points[pointIndex++], points[pointIndex++]});
                break;
            }
            // Type 0 segments take three points, and types 1 and 2 take one point each; the loop
            // stops once the points run out.
            if (segmentType == 0) {
                segmentInfo.add(FcShapeLayout.toSegmentInfo(n4, segmentType));
                segmentInfo.add(8193);
                vertices.add(new float[]{points[pointIndex++], points[pointIndex++]});
                if (pointIndex >= pointCount) break;
                vertices.add(new float[]{points[pointIndex++], points[pointIndex++]});
                vertices.add(new float[]{points[pointIndex++], points[pointIndex++]});
                continue;
            }
            if (segmentType == 1) {
                segmentInfo.add(FcShapeLayout.toSegmentInfo(n4, segmentType));
                segmentInfo.add(1);
                vertices.add(new float[]{points[pointIndex++], points[pointIndex++]});
                if (pointIndex >= pointCount) break;
                continue;
            }
            if (segmentType != 2) continue;
            segmentInfo.add(FcShapeLayout.toSegmentInfo(n4, segmentType));
            segmentInfo.add(16384);
            vertices.add(new float[]{points[pointIndex++], points[pointIndex++]});
            if (pointIndex < pointCount) continue;
            break;
        }
        // A closed line with more than one segment adds a closing segment, plus two extra points
        // when the last segment is type 0, and then repeats the first point.
        if (line.isClose() && segmentCount > 1) {
            if (ShapeHelper.extractHighBits(segments[segmentCount - 1]) == 0) {
                segmentInfo.add(8193);
                segmentInfo.add(FcShapeLayout.toSegmentInfo(ShapeHelper.extractLowBits(segments[0]), ShapeHelper.extractHighBits(segments[0])));
                vertices.add(new float[]{points[pointIndex++], points[pointIndex++]});
                vertices.add(new float[]{points[pointIndex++], points[pointIndex++]});
            } else {
                segmentInfo.add(1);
                segmentInfo.add(FcShapeLayout.toSegmentInfo(ShapeHelper.extractLowBits(segments[0]), ShapeHelper.extractHighBits(segments[0])));
            }
            vertices.add(new float[]{points[0], points[1]});
        }
        Object[] vertexArray = vertices.toArray();
        int vertexCount = vertexArray.length;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("8;" + vertexCount + ";");
        float startX = line.getStartX();
        float startY = line.getStartY();
        int index = 0;
        while (index < vertexCount) {
            float[] point = (float[]) vertexArray[index];
            // Coordinates are measured from the start point, scaled by twipsFactor and truncated.
            stringBuffer.append("(" + (int) ((point[0] - startX) * ScaleFactors.twipsFactor) + "," + (int) ((point[1] - startY) * ScaleFactors.twipsFactor) + ");");
            ++index;
        }
        this.writeStringProp("pVerticies", stringBuffer.toString());
        stringBuffer.setLength(0);
        int infoCount = segmentInfo.size();
        int entryCount = infoCount + 1;
        // The count includes the trailing 32768 and, for closed lines, the 24577 before it. Info
        // entries {16384, a, 1} on an open line give "2;4;16384;a;1;32768".
        stringBuffer.append("2;" + (line.isClose() ? 1 + entryCount : entryCount) + ";");
        for (int i = 0; i < infoCount; ++i) {
            stringBuffer.append(segmentInfo.get(i));
            stringBuffer.append(";");
        }
        if (line.isClose()) {
            stringBuffer.append(24577);
            stringBuffer.append(";");
        }
        stringBuffer.append(32768);
        this.writeStringProp("pSegmentInfo", stringBuffer.toString());
        if (flipped) {
            RotateOrFlipSupport.flipShape(object, flipH, flipV);
        }
    }

    /**
     * Writes shpgrp with the group's own bounds and body, then each child with relative
     * coordinates. Types 21 and 22 recurse. nested is true for a group inside a group and writes relative bounds
     * instead of shape bounds and anchors.
     */
    private void writeGroup(CompositeObject compositeObject, boolean nested) {
        this.writeGroupStart();
        float angle = compositeObject.getRotateAngle();
        boolean inline = compositeObject.getLayoutType() == 6;
        // Only a top-level group gets shape bounds, anchors, wrap and z-order. Inline groups use
        // 0, 0 with the box size.
        if (!nested) {
            float twips = ScaleFactors.twipsFactor / Units.scale;
            float shapeLeft = compositeObject.getX(true) * twips;
            float shapeTop = compositeObject.getY(true) * twips;
            float shapeRight = compositeObject.getWidth() * twips + shapeLeft;
            float shapeBottom = compositeObject.getHeight() * twips + shapeTop;
            if (angle >= 45.0f && angle < 135.0f || angle >= 225.0f && angle < 315.0f) {
                float[] rotated = FcShapeLayout.rotateBounds(shapeLeft, shapeTop, shapeRight, shapeBottom);
                shapeLeft = rotated[0];
                shapeTop = rotated[1];
                shapeRight = rotated[2];
                shapeBottom = rotated[3];
            }
            if (inline) {
                float boxWidth = compositeObject.getWidth() * twips;
                float boxHeight = compositeObject.getHeight() * twips;
                if (angle >= 45.0f && angle < 135.0f || angle >= 225.0f && angle < 315.0f) {
                    boxWidth = shapeRight - shapeLeft;
                    boxHeight = shapeBottom - shapeTop;
                }
                this.writeShapeBounds(0, 0, (int) boxWidth, (int) boxHeight);
            } else {
                this.writeShapeBounds((int) shapeLeft, (int) shapeTop, (int) shapeRight, (int) shapeBottom);
            }
            this.writeAnchorPosition(compositeObject);
            this.writeWrapType(compositeObject);
            this.writeShapeZOrder(compositeObject);
            if (inline || compositeObject.isAnchorLock()) {
                this.writer.writeControlWord("shplockanchor");
            }
        }
        // A group's own id is always a new one; shapeIdMap is not consulted for groups.
        this.writer.writeControlWordValue("shplid", this.nextShapeId++);
        float twips = ScaleFactors.twipsFactor / Units.scale;
        // The group coordinates come from getX through getY2, scaled to twips, and are written
        // before any child.
        float left = compositeObject.getX() * twips;
        float top = compositeObject.getY() * twips;
        float right = compositeObject.getX2() * twips;
        float bottom = compositeObject.getY2() * twips;
        this.writeGroupBounds((int) left, (int) top, (int) right, (int) bottom);
        // A nested group also appears in its parent as relative bounds, rotated when the angle is
        // in a quarter-turn range.
        if (nested) {
            if (angle >= 45.0f && angle < 135.0f || angle < 315.0f && angle >= 225.0f) {
                float[] rotated = FcShapeLayout.rotateBounds(left, top, right, bottom);
                left = rotated[0];
                top = rotated[1];
                right = rotated[2];
                bottom = rotated[3];
            }
            this.writeRelativeBounds((int) left, (int) top, (int) right, (int) bottom);
        }
        boolean diagram = compositeObject.getObjectType() == 21;
        int n = 0;
        if (diagram) {
            // Type 21 groups write dgmt 0 before the body.
            this.writeIntProp("dgmt", 0);
        }
        // The body uses picture kind -1 and passes nested as inGroup, so only nested groups use
        // the fRelFlip names.
        this.writeShapeBody(compositeObject, 0, -1, nested);
        if (diagram) {
            // The diagram is also written once as a picture under a temporary name.
            String name = compositeObject.getName();
            boolean isDefaultName = compositeObject.getIsDefaultName();
            // The temporary name makes writeShapeBody write the group as a picture in this pass.
            // The name and default flag are restored immediately afterwards.
            compositeObject.setName("\u56fe\u7247");
            compositeObject.setIsDefaultName(false);
            this.writeShapeObject(compositeObject, true);
            compositeObject.setName(name);
            compositeObject.setIsDefaultName(isDefaultName);
        }
        // Children are written in getDirectChild order. Type 21 and 22 children recurse with
        // nested set to true; all others go through writeShapeObject with inGroup set to true.
        ShapeObject[] children = compositeObject.getDirectChild();
        if (children != null) {
            int childCount = children.length;
            for (; n < childCount; n++) {
                int objectType = children[n].getObjectType();
                if (objectType != 21 && objectType != 22) {
                    this.writeShapeObject(children[n], true);
                } else {
                    this.writeGroup((CompositeObject) children[n], true);
                }
            }
        }
        if (inline && compositeObject.getObjectType() == 21) {
            this.writer.closeGroup();
            this.writer.closeGroup();
            this.writer.newLine();
        } else {
            this.writeGroupEnd();
        }
    }

    /**
     * Writes a freeform path built by FcShapeLayout. It writes geometry bounds from the shape's
     * origin and coordinate size, pVerticies and pSegmentInfo, and then, where present, connection
     * sites, site directions, adjust handles, limo, guides, an inscribe rectangle and a name.
     */
    private void writeFreeformGeometry(ShapeObject object) {
        BaseShape baseShape = object.getShapeByPointer();
        IntList segmentInfo = new IntList();
        IntList vertices = FcShapeLayout.buildVertices(segmentInfo, FcShapeLayout.getShapePath(baseShape, object.getShapeType()));
        float originX = baseShape.getOriginX();
        float originY = baseShape.getOriginY();
        this.writeIntProp("geoLeft", (int) originX);
        this.writeIntProp("geoTop", (int) originY);
        this.writeIntProp("geoRight", (int) (originX + baseShape.getCoordWidth()));
        this.writeIntProp("geoBottom", (int) (originY + baseShape.getCoordHeight()));
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("8;");
        int valueCount = vertices.size();
        // The count is in pairs; the valueCount - 1 bound skips an odd trailing value.
        stringBuffer.append(valueCount / 2);
        for (int i = 0; i < valueCount - 1; i += 2) {
            stringBuffer.append(";(");
            stringBuffer.append(vertices.get(i));
            stringBuffer.append(",");
            stringBuffer.append(vertices.get(i + 1));
            stringBuffer.append(")");
        }
        this.writeStringProp("pVerticies", stringBuffer.toString());
        stringBuffer.setLength(0);
        int segmentCount = segmentInfo.size();
        stringBuffer.append("2;");
        stringBuffer.append(segmentCount);
        for (int i = 0; i < segmentCount; ++i) {
            stringBuffer.append(";");
            stringBuffer.append(segmentInfo.get(i));
        }
        this.writeStringProp("pSegmentInfo", stringBuffer.toString());
        if (baseShape.getConnectorString() != null) {
            stringBuffer.setLength(0);
            IntList sites = FcShapeLayout.parseIntList(baseShape.getConnectorString());
            int siteValues = sites.size();
            stringBuffer.append("8;");
            stringBuffer.append(siteValues / 2);
            for (int i = 0; i < siteValues; i += 2) {
                stringBuffer.append(";(");
                stringBuffer.append(sites.get(i));
                stringBuffer.append(",");
                stringBuffer.append(sites.get(i + 1));
                stringBuffer.append(")");
            }
            this.writeStringProp("pConnectionSites", stringBuffer.toString());
        }
        if (baseShape.getConnectorAngle() != null) {
            stringBuffer.setLength(0);
            IntList directions = FcShapeLayout.parseIntList(baseShape.getConnectorAngle());
            int directionCount = directions.size();
            stringBuffer.append("4;");
            stringBuffer.append(directionCount);
            for (int i = 0; i < directionCount; ++i) {
                stringBuffer.append(";");
                // Site directions are written as whole values times 65536, so 90 writes 5898240.
                stringBuffer.append(directions.get(i) * 65536);
            }
            this.writeStringProp("pConnectionSitesDir", stringBuffer.toString());
        }
        ShapeFormulas[] handles = baseShape.getHandler();
        if (baseShape.getMorphPoint() != null && handles != null && handles.length > 0) {
            stringBuffer.setLength(0);
            int handleCount = handles.length;
            // The handle block starts with the handle count and two fixed two-byte fields, written
            // little-endian by toHexString. Each handle then gets four bytes of flags, followed by
            // pairs from formula 0, formula 3, formula 1 or else 4, and formula 2. A missing
            // formula 0 writes nothing; the others write fixed filler pairs.
            stringBuffer.append("36;").append(handleCount).append(";");
            int shapeType = baseShape.getType();
            // Flags default to 544 and vary by shape type. Types 250 and 277 change them per
            // handle index, and for 277 any handle after the third keeps the last value.
            int handleFlags = shapeType == 248 || shapeType == 253 ? 8 : (shapeType == 215 ? 8200 : (shapeType == 255 ? 160 : (shapeType == 282 ? 36 : 544)));
            stringBuffer.append(this.toHexString(handleCount, 2)).append("0400").append("2400");
            for (int i = 0; i < handleCount; ++i) {
                if (shapeType == 250) {
                    if (i == 0) {
                        handleFlags = 800;
                    } else {
                        handleFlags = 1184;
                    }
                } else if (shapeType == 277) {
                    if (i == 0) {
                        handleFlags = 672;
                    } else if (i == 1) {
                        handleFlags = 1184;
                    } else if (i == 2) {
                        handleFlags = 800;
                    }
                }
                stringBuffer.append(this.toHexString(handleFlags, 4));
                HandlePoint handlePoint = handles[i].getFormula(0);
                if (handlePoint != null) {
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint.getXFormula()), 4));
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint.getYFormula()), 4));
                }
                if ((handlePoint = handles[i].getFormula(3)) != null) {
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint.getXFormula()), 4));
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint.getYFormula()), 4));
                } else {
                    stringBuffer.append("00000000");
                    stringBuffer.append("00000000");
                }
                handlePoint = handles[i].getFormula(1);
                HandlePoint handlePoint2 = handles[i].getFormula(4);
                if (handlePoint != null) {
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint.getXFormula()), 4));
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint.getYFormula()), 4));
                } else if (handlePoint2 == null) {
                    stringBuffer.append("00000080");
                    stringBuffer.append("ffffff7f");
                } else {
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint2.getXFormula()), 4));
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint2.getYFormula()), 4));
                }
                handlePoint = handles[i].getFormula(2);
                if (handlePoint != null) {
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint.getXFormula()), 4));
                    stringBuffer.append(this.toHexString(FcShapeLayout.toFormulaValue(handlePoint.getYFormula()), 4));
                    continue;
                }
                stringBuffer.append("00000080");
                stringBuffer.append("ffffff7f");
            }
            this.writeStringProp("pAdjustHandles", stringBuffer.toString());
        }
        // Limo shapes write xLimo and yLimo as 500.
        if (baseShape.isLimo()) {
            this.writeIntProp("xLimo", 500);
            this.writeIntProp("yLimo", 500);
        }
        ArrayList<Formula2> formulas = baseShape.getFormula();
        stringBuffer.setLength(0);
        if (formulas != null && formulas.size() > 0) {
            int formulaCount = formulas.size();
            stringBuffer.append("8;").append(formulaCount);
            String[] tokens = new String[4];
            for (int i = 0; i < formulaCount; ++i) {
                StringTokenizer stringTokenizer = new StringTokenizer(formulas.get(i).getText(), " ");
                int tokenCount = 0;
                while (stringTokenizer.hasMoreTokens()) {
                    // At most four tokens fit into the array; a fifth overruns it.
                    tokens[tokenCount] = stringTokenizer.nextToken();
                    tokenCount = (byte) (tokenCount + 1);
                }
                int slot = tokenCount;
                while (slot < 4) {
                    tokens[slot] = null;
                    ++slot;
                }
                // Each guide packs two 16-bit values into each coordinate. Params 1 and 2 give
                // "0100" + "0200" = "01000200", which parseHexWord reads back as 1 + (2 << 16) =
                // 131073.
                short[] params = FcShapeLayout.toFormulaParams(tokens);
                stringBuffer.append(";(");
                stringBuffer.append(this.parseHexWord(this.toHexString(params[0], 2) + this.toHexString(params[1], 2), 0));
                stringBuffer.append(",");
                stringBuffer.append(this.parseHexWord(this.toHexString(params[2], 2) + this.toHexString(params[3], 2), 0));
                stringBuffer.append(")");
            }
            this.writeStringProp("pGuides", stringBuffer.toString());
        }
        if (baseShape.getTextRectString() != null) {
            stringBuffer.setLength(0);
            IntList rect = FcShapeLayout.parseIntList(baseShape.getTextRectString());
            int rectValues = rect.size();
            // The inscribe block holds one rectangle with fixed header fields, and each value is
            // written as four little-endian bytes.
            stringBuffer.append("16;").append(1).append(";");
            stringBuffer.append("0100");
            stringBuffer.append("0400");
            stringBuffer.append("1000");
            for (int i = 0; i < rectValues; ++i) {
                stringBuffer.append(this.toHexString(rect.get(i), 4));
            }
            this.writeStringProp("pInscribe", stringBuffer.toString());
        }
        // wzName is written when FcShapeLayout knows a name for the shape type.
        if (FcShapeLayout.getShapeName(object.getShapeType()) != null) {
            this.writeStringProp("wzName", FcShapeLayout.getShapeName(object.getShapeType()));
        }
    }

    /**
     * Opens a field group and leaves it open for the caller. Inside it, a locked, edited fldinst
     * holds the SHAPE instruction, and both inner groups are closed. The doubled backslash in the
     * raw text is RTF's escape for a literal backslash, so the instruction reads SHAPE
     * \*MERGEFORMAT.
     */
    private void writeFieldStart() {
        this.writer.openGroup();
        this.writer.writeControlWord("field");
        this.writer.writeControlWord("fldedit");
        this.writer.writeControlWord("fldlock");
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("fldinst");
        this.writer.openGroup();
        this.writer.writeRawText("SHAPE ");
        this.writer.writeRawText("\\\\*MERGEFORMAT");
        this.writer.closeGroup();
        this.writer.closeGroup();
    }

    /**
     * Writes an embedded object group for OLE, chart, media and data objects and records its file.
     * Returns false once an object group has been written, and true when no file was found and
     * nothing was written.
     */
    protected boolean writeOleObject(ShapeObject shapeObject) {
        String fileName = null;
        String className = "Unknown";
        int objectType = shapeObject.getObjectType();
        if (objectType == 17 && shapeObject.getDataByPointer() instanceof OleObject) {
            fileName = ((OleObject) shapeObject.getDataByPointer()).getMetaFile();
            // An .ezf metafile is replaced by its companion name; if that lookup fails, the .ezf
            // name is kept.
            if (fileName != null && fileName.endsWith(".ezf")) {
                try {
                    fileName = FileCompare.companionName(fileName);
                }
                catch (Exception exception) {
                }
            }
            String progId = FcShapeLayout.getProgId(fileName, "Unknown");
            if (progId != null) {
                className = progId;
            }
        } else {
            // Charts, media and data are handed to the exporter's ShapeList, which supplies the
            // file name. A type 14 object whose data is not an ApplicationChart writes nothing.
            ShapeList shapeList = this.context.getShapeHelper();
            if (objectType == 14) {
                ShapeEditor data = shapeObject.getDataByPointer();
                ApplicationChart chart;
                if (data != null && data instanceof ApplicationChart) {
                    chart = (ApplicationChart) data;
                } else {
                    chart = null;
                }
                if (chart != null) {
                    shapeList.addChart(chart, shapeObject, null, 7);
                    fileName = shapeList.getFileName();
                    className = "Excel.Chart.8";
                }
            } else if (objectType == 6 || objectType == 5) {
                shapeList.addMedia(null, ((Media) shapeObject.getDataByPointer()).getFileName(), 7, false);
                fileName = shapeList.getFileName();
            } else if (objectType == 13 || objectType == 9) {
                shapeList.addData(shapeObject.getDataByPointer(), null, 7);
                if (shapeList.getFileName() != null) {
                    fileName = shapeList.getFileName();
                }
                className = "Excel.Sheet.8";
            }
        }
        if (fileName != null) {
            this.writeObjectEmbed(shapeObject.getWidth(), shapeObject.getHeight(), className, objectType);
            this.writer.newLine();
            // The objdata header starts with a fixed prefix, then the class name length plus one
            // as four little-endian bytes, then the name as hex. "Excel.Sheet.8" has 13
            // characters, so the length field is "0e000000".
            this.writer.writeText("0105000002000000");
            this.writer.writeText(this.toHexString(className.length() + 1, 4));
            this.writeHexBytes(className.getBytes(), new byte[className.length() * 2], className.length());
            this.writer.writeText("000000000000000000");
            // The file length is written as four bytes. The file itself is not copied here; like a
            // picture, it is recorded by offset and name.
            this.writer.writeText(this.toHexString((int) new File(fileName).length(), 4));
            this.writer.newLine();
            try {
                if (this.pictureOffsets == null) {
                    this.pictureOffsets = new IntList();
                }
                if (this.pictureNames == null) {
                    this.pictureNames = new Vector<>();
                }
                this.pictureOffsets.add(this.output.getLength());
                this.pictureNames.addElement(fileName);
            }
            catch (Exception exception) {
            }
            this.writer.writeText("0105000000000000");
            // This closes objdata. The object group itself is closed here only for non-inline
            // shapes; inline ones leave it open for writePictureBlock to close.
            this.writer.closeGroup();
            if (shapeObject.getLayoutType() != 6) {
                this.writer.closeGroup();
            }
            return false;
        }
        return true;
    }

    /**
     * Writes a file as hex through writeHexBytes, 512 bytes per line, then flushes the output. A
     * missing file writes a fixed metafile literal instead. A read error is logged and ends the
     * copy.
     */
    protected void writeFileContent(String file) {
        byte[] dataBuff = new byte[512];
        byte[] dataHexBuff = new byte[dataBuff.length * 2];

        if (!CommonFiles.exists(file)) {
            writer.writeRawText("0100090000037c00000002001c00000000000400000003010800050000000b0200000000050000000c022d012d01040000002e0118001c000000fb0210000700\n");
            writer.writeRawText("00000000bc02000000860102022253797374656d00012d010000c0cec59ae45c110004ee8339202171030c020000040000002d0100001c000000fb02d4ff0000\n");
            writer.writeRawText("000000009001000000000440001254696d6573204e657720526f6d616e0000000000000000000000000000000000040000002d010100040000000201010004000\n");
            writer.writeRawText("0002d010100050000000902000000020d000000320a3000000001000400000000002c012c0120e32500040000002d010000030000000000\n");
            return;
        }

        try {
            FileInputStream fileInput = new FileInputStream(file);
            int readSize = 0;
            while ((readSize = fileInput.read(dataBuff)) > 0) {
                this.writeHexBytes(dataBuff, dataHexBuff, readSize);
                this.writer.newLine();
            }
            this.output.flushStream();
            fileInput.close();
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Replaces the stream used for hex output and offsets; the writer is left unchanged.
     */
    protected void setOutput(RandomAccessStream os) {
        this.output = os;
    }

    /**
     * Drops all state and releases the writer. After this, any call that writes meets a null
     * writer or stream; nextShapeId keeps its value.
     */
    protected void release() {
        this.output = null;
        if (this.pictureOffsets != null) {
            this.pictureOffsets.clear();
            this.pictureOffsets = null;
        }
        if (this.pictureNames != null) {
            this.pictureNames.clear();
            this.pictureNames = null;
        }
        if (this.writer != null) {
            this.writer.release();
            this.writer = null;
        }
        this.context = null;
        if (this.shapeIdMap != null) {
            this.shapeIdMap.clear();
            this.shapeIdMap = null;
        }
    }

    /**
     * Writes one top-level shape. legacyOffsets sets the lTxid base for this call and later ones. Drawn
     * shapes with layout type 6, other than WordArt, are wrapped in a SHAPE field that
     * writeDefaultShape closes. flipIfComposite runs with true before writing and false after, and
     * the two calls must stay paired.
     */
    public void writeShape(ShapeObject shapeObject, boolean legacyOffsets) {
        boolean inField = false;
        if (shapeObject == null) {
            return;
        }
        this.useLegacyOffsets = legacyOffsets;
        FcShapeLayout.flipIfComposite(shapeObject, true);
        int objectType = shapeObject.getObjectType();
        // Inline objects of picture kind -1, other than WordArt, go into a SHAPE field.
        if (shapeObject.getLayoutType() == 6 && objectType != 2 && this.getPictureKind(shapeObject) == -1) {
            inField = true;
        }
        if (inField) {
            this.writeFieldStart();
            // Groups need fldrslt and a content group opened here, because writeGroup does not
            // open them the way writeShapeObject does for single shapes.
            if (objectType == 22 || objectType == 21) {
                this.writer.openGroup();
                this.writer.writeControlWord("fldrslt");
                this.writer.openGroup();
            }
        }
        if (objectType == 21 || objectType == 22) {
            this.writeGroup((CompositeObject) shapeObject, false);
        } else {
            this.writeShapeObject(shapeObject, false);
        }
        if (inField) {
            // The fallback pict closes the content group, fldrslt, and the field opened above.
            this.writeDefaultShape(shapeObject);
        }
        FcShapeLayout.flipIfComposite(shapeObject, false);
    }

    /**
     * Writes a list bullet picture as shppict, with a picprop carrying shapeType 75 and bullet
     * flags, then the file's picture data with a goal of 10 by 10. With no shape, no size or crop
     * words are written. The three groups opened here are all closed here.
     */
    protected void writeBulletPicture(String string) {
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("shppict");
        this.writer.openGroup();
        this.writer.writeControlWord("pict");
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("picprop");
        this.writer.writeControlWordValue("shplid", this.nextShapeId);
        ++this.nextShapeId;
        this.writeIntProp("shapeType", 75);
        this.writeIntProp("pibFlags", 2);
        this.writeIntProp("fIsBullet", 1);
        this.writeIntProp("fLayoutInCell", 1);
        this.writer.closeGroup();
        this.writePictureData(null, 10.0f, 10.0f, string, string);
        this.writer.closeGroup();
        this.writer.closeGroup();
    }

    /**
     * Writes the document background as a shape of type 1 inside a background destination: zero
     * bounds, margin anchors, shpwr 0, shpfblwtxt 1, then the fill from the given library with a
     * fixed row, and fBackground 1. The three groups opened here are closed at the end.
     */
    protected void writeBackgroundShape(DoorsSheet sheet, int fillLib) {
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("background");
        this.writer.openGroup();
        this.writer.writeControlWord("shp");
        this.writer.openGroup();
        this.writer.writeControlWord("*");
        this.writer.writeControlWord("shpinst");
        this.writer.writeControlWordValue("shpleft", 0);
        this.writer.writeControlWordValue("shptop", 0);
        this.writer.writeControlWordValue("shpright", 0);
        this.writer.writeControlWordValue("shpbottom", 0);
        this.writer.writeControlWordValue("shpfhdr", 0);
        this.writer.writeControlWord("shpbxmargin");
        this.writer.writeControlWord("shpbxignore");
        this.writer.writeControlWord("shpbymargin");
        this.writer.writeControlWord("shpbyignore");
        this.writer.writeControlWordValue("shpwr", 0);
        this.writer.writeControlWordValue("shpwrk", 0);
        this.writer.writeControlWordValue("shpfblwtxt", 1);
        this.writer.writeControlWordValue("shpz", 0);
        this.writer.writeControlWordValue("shplid", this.nextShapeId);
        ++this.nextShapeId;
        this.writeIntProp("shapeType", 1);
        this.writeFillProps(sheet.getParent().getSharedAttrLib(), 268435479, fillLib, null);
        this.writeIntProp("fBackground", 1);
        this.writeIntProp("fLayoutInCell", 1);
        this.writer.closeGroup();
        this.writer.closeGroup();
        this.writer.closeGroup();
    }
}
