package emo.fc.rtf;

import text.chars.ScaleFactors;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeProperties;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.objects.SolidObject;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a shape ({\shp ...}) into a floating shape of the document, and parses the point arrays
 * of shape properties ("8;3;(0,0);(10,0);(10,10)": element size, count, then the points). The
 * shape is built as the .doc reader builds one from its drawing records (ShapeRecordReader: the
 * object type of its shape type, then the drawing properties, which RTF names, through
 * ShapeProperties); its place comes from \shpleft..\shpbottom (twips; a group member's from
 * relLeft..relBottom), a text box's text from {\shptxt}, a picture's image from its pib
 * ({\pict}: PNG, JPEG, EMF or WMF data in hexadecimal) into a file as the .docx reader keeps its
 * media (ImportContext.resolvePath). A shape of a group goes to the group's members, any other is
 * anchored at the text position. A picture in the text ({\*\shppict{\pict ...}} or a {\pict} of its
 * own, keyId the hash of "shppict" or "pict") is read the same way into an inline picture frame, sized by \picwgoal and \pichgoal
 * (twips) scaled by \picscalex and \picscaley (percent), as the .doc reader places an inline
 * picture (ShapeConverter.convert). WordArt and pictures in other forms are left out.
 */
public class PointListParser extends BaseHandler {

    private final int keyId;
    private final ArrayList<ShapeObject> members;
    /** \shpleft, \shptop, \shpright, \shpbottom, \shpwr, \shpwrk, \shpfblwtxt, \shpz. */
    private final int[] numericAttrs = new int[8];
    private boolean hasLayerTarget;
    private byte horAlignTo = 2;
    private byte verAlignTo = 2;
    /** The shape's properties ({\sp{\sn name}{\sv value}}) by name. */
    private final HashMap<String, String> properties = new HashMap<>();
    /** What the text read belongs to: 0 nothing, 1 a property's name, 2 its value, 3 the text box. */
    private int textTarget;
    /** The shape's result ({\shprslt}, what a reader without shapes shows) is not read. */
    private boolean inResult;
    private final StringBuilder name = new StringBuilder();
    private final StringBuilder value = new StringBuilder();
    private final StringBuilder boxText = new StringBuilder();
    /** In the {\pict} of the pib property, and in its {\*\blipuid} (an id, not the image). */
    private boolean inPicture;
    private boolean inPictureId;
    /** The picture's file suffix by its blip word, and its data (hexadecimal). */
    private String pictureType;
    private final StringBuilder pictureData = new StringBuilder();
    /** \picwgoal, \pichgoal, \picscalex, \picscaley of an inline picture. */
    private final int[] pictureSize = {0, 0, 100, 100};

    public PointListParser(WordDocumentReader reader, int keyId, ArrayList<ShapeObject> members) {
        super(reader);
        this.keyId = keyId;
        this.members = members;
    }

    @Override
    public boolean startElement(int keyId) {
        if (inResult) {
            return true;
        }
        switch (keyId) {
            case 3675: // sn
                textTarget = 1;
                name.setLength(0);
                return true;
            case 3683: // sv
                textTarget = 2;
                value.setLength(0);
                return true;
            case -903116843: // shptxt
                textTarget = 3;
                return true;
            case 2068084420: // shprslt
                inResult = true;
                return true;
            case 3440682: // pict
                inPicture = true;
                return true;
            case -577863699: // picprop: the inline picture's properties, then its own words and data
                inPicture = false;
                return true;
            case -26582081: // blipuid
                inPictureId = true;
                return true;
            case -431446886: // pngblip
                inPicture = true;
                pictureType = "png";
                return true;
            case -634807463: // jpegblip
                inPicture = true;
                pictureType = "jpg";
                return true;
            case -1633605457: // emfblip
                inPicture = true;
                pictureType = "emf";
                return true;
            case 110753: // par
                if (textTarget == 3) {
                    boxText.append('\n');
                }
                return true;
            case 114581: // tab
                if (textTarget == 3) {
                    boxText.append('\t');
                }
                return true;
            case -1594075040: // shpbxpage
                horAlignTo = 1;
                return true;
            case 1311656767: // shpbxmargin
                horAlignTo = 0;
                return true;
            case 1038129383: // shpbxcolumn
                horAlignTo = 2;
                return true;
            case -2095806848: // shpbymargin
                verAlignTo = 0;
                return true;
            case -1593151519: // shpbypage
                verAlignTo = 1;
                return true;
            case -1593151182: // shpbypara
                verAlignTo = 2;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean intAttribute(int keyId, int value) {
        switch (keyId) {
            case 2067892034: // shpleft
                numericAttrs[0] = value;
                return true;
            case -903117126: // shptop
                numericAttrs[1] = value;
                return true;
            case -314195391: // shpright
                numericAttrs[2] = value;
                return true;
            case -1602249050: // shpbottom
                numericAttrs[3] = value;
                return true;
            case 109414614: // shpwr
                numericAttrs[4] = value;
                return true;
            case -903114155: // shpwrk
                numericAttrs[5] = value;
                return true;
            case 745461934: // shpfblwtxt
                numericAttrs[6] = value;
                return true;
            case 3529503: // shpz
                hasLayerTarget = true;
                numericAttrs[7] = value;
                return true;
            case -788653448: // wmetafile
                inPicture = true;
                pictureType = "wmf";
                return true;
            case -727768896: // picwgoal
                inPicture = true;
                pictureSize[0] = value;
                return true;
            case -741621711: // pichgoal
                inPicture = true;
                pictureSize[1] = value;
                return true;
            case -1204616584: // picscalex
                inPicture = true;
                pictureSize[2] = value;
                return true;
            case -1204616583: // picscaley
                inPicture = true;
                pictureSize[3] = value;
                return true;
            default:
                return false;
        }
    }

    @Override
    public void characters(String s) {
        if (inResult) {
            return;
        }
        if (inPicture) {
            if (!inPictureId) {
                pictureData.append(s);
            }
            return;
        }
        if (textTarget == 1) {
            name.append(s);
        } else if (textTarget == 2) {
            value.append(s);
        } else if (textTarget == 3) {
            boxText.append(s);
        }
    }

    @Override
    public void endElement() {
        if (inPictureId) {
            inPictureId = false;
            return;
        }
        if (inPicture) {
            inPicture = false;
            return;
        }
        if (textTarget == 2) {
            properties.put(name.toString().trim(), value.toString().trim());
            textTarget = 0;
        }
    }

    @Override
    public void close() {
        try {
            boolean inline = keyId == 2068014949 || keyId == 3440682; // shppict, pict
            int shapeType = inline ? 75 : intProperty("shapeType", 1);
            int objectType = FcShapeLayout.shapeCategory(shapeType, 3);
            String picturePath = objectType == 0 ? pictureFile() : null;
            if (objectType != 1 && objectType != 7 && picturePath == null) {
                return;
            }
            DoorsSheet sheet = reader.auxSheet2;
            SolidObject object;
            if (objectType == 7) {
                // a text box's text is a range of its own, as the .doc reader makes it (editor type 13)
                object = new SolidObject(sheet, new TextObject(sheet, 13), shapeType, null, null);
                object.setObjectType(objectType);
            } else {
                // a picture frame (object type 0) holds a Picture
                object = new SolidObject(sheet, objectType, shapeType, null, null);
            }
            FcShapeLayout.applyDefaultStyle(object);
            ShapeProperties props = new ShapeProperties();
            props.setApplicationType((byte) 3);
            props.initDefaults();
            boolean horizontalFlip = false;
            boolean verticalFlip = false;
            boolean behindDocument = false;
            int horAlignType = -1;
            int verAlignType = -1;
            for (String key : properties.keySet()) {
                int v = intProperty(key, 0);
                switch (key) {
                    case "fillColor":
                        props.fillColor = toColor(v);
                        props.fillColorSet = true;
                        break;
                    case "fillBackColor":
                        props.fillBackColor = toColor(v);
                        break;
                    case "fillType":
                        props.fillType = v;
                        props.fillTypeSet = true;
                        break;
                    case "fillOpacity":
                        props.fillOpacity = v;
                        props.fillOpacitySet = true;
                        props.hasOpacity = true;
                        props.opacity = v;
                        break;
                    case "fFilled":
                        props.filled = v != 0;
                        props.fillSet = true;
                        break;
                    case "lineColor":
                        props.lineColor = toColor(v);
                        props.themeLineColor = props.lineColor;
                        break;
                    case "lineWidth":
                        props.lineWidth = v;
                        break;
                    case "lineDashing":
                        props.lineDashStyle = v;
                        break;
                    case "fLine":
                        props.lineOn = v != 0;
                        props.lineSet = true;
                        break;
                    case "rotation":
                        props.rotation = v / 65536f;
                        break;
                    case "dxTextLeft":
                        props.leftInset = v;
                        props.textMargin = 1;
                        break;
                    case "dyTextTop":
                        props.topInset = v;
                        props.textMargin = 1;
                        break;
                    case "dxTextRight":
                        props.rightInset = v;
                        props.textMargin = 1;
                        break;
                    case "dyTextBottom":
                        props.bottomInset = v;
                        props.textMargin = 1;
                        break;
                    case "WrapText":
                        props.wrapMode = v;
                        break;
                    case "anchorText":
                        props.anchor = v;
                        break;
                    case "txflTextFlow":
                        props.textFlow = v;
                        break;
                    case "fFitShapeToText":
                        props.fitShape = v != 0;
                        break;
                    case "fLockAspectRatio":
                        props.lockAspect = v != 0;
                        break;
                    case "fFlipH":
                        horizontalFlip = v != 0;
                        break;
                    case "fFlipV":
                        verticalFlip = v != 0;
                        break;
                    case "posh":
                        horAlignType = v;
                        break;
                    case "posv":
                        verAlignType = v;
                        break;
                    case "posrelh":
                        horAlignTo = (byte) v;
                        break;
                    case "posrelv":
                        verAlignTo = (byte) v;
                        break;
                    case "fBehindDocument":
                        behindDocument = v != 0;
                        break;
                    case "fAllowOverlap":
                        object.setAllowOverlap(v != 0);
                        break;
                    case "fLayoutInCell":
                        object.setTableLayout(v != 0);
                        break;
                    case "wzDescription":
                        object.setAlternativeText(properties.get(key));
                        break;
                    case "cropFromTop":
                        props.cropTop = v;
                        break;
                    case "cropFromBottom":
                        props.cropBottom = v;
                        break;
                    case "cropFromLeft":
                        props.cropLeft = v;
                        break;
                    case "cropFromRight":
                        props.cropRight = v;
                        break;
                    default:
                        break;
                }
            }
            // the drawing properties as ShapeRecordReader.applyShapeAttrs puts them on a shape
            SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
            if (objectType == 7) {
                props.applyText(object, lib, false, null);
            }
            object.setFillAttLib(props.applyFill(object.getFillAttLib(), object.getFillAttRow(), null, lib, object, null, null));
            props.applyLine(object, 0, lib, false);
            props.applyGeometry(object);
            if (picturePath != null) {
                // as ShapeRecordReader.readPictureData gives a picture frame its image
                Picture picture = (Picture) object.getDataByPointer();
                picture.setISheet(sheet);
                props.setPicture(picture, picturePath, -1f, -1f);
            }
            if (props.lockAspect) {
                object.setLockRatio(1);
            }
            // the place and the text flow as ShapeGroupReader.close gives them to a group
            object.setHorAlignType((byte) (horAlignType != -1 ? horAlignType - 1 : -1));
            object.setVerAlignType((byte) (verAlignType != -1 ? verAlignType - 1 : -1));
            object.setHorAlignTo(horAlignTo);
            object.setVerAlignTo(verAlignTo);
            object.setMovedByText(verAlignTo != 0 && verAlignTo != 1);
            object.setWrapTextType((byte) numericAttrs[5]);
            // the wrap distances in EMU (left and right 114300 where the writer leaves them out), in the model's units
            float emu = emo.commonkit.Units.scale / 12700f;
            object.setLevelLeft(intProperty("dxWrapDistLeft", 114300) * emu);
            object.setLevelUp(intProperty("dyWrapDistTop", 0) * emu);
            object.setLevelRight(intProperty("dxWrapDistRight", 114300) * emu);
            object.setLevelDown(intProperty("dyWrapDistBottom", 0) * emu);
            if (inline || intProperty("fPseudoInline", 0) != 0) { // a drawn inline shape is written with fPseudoInline
                object.setLayoutType((byte) 6);
            } else {
                reader.setItemLayout(object, numericAttrs[4], numericAttrs[6], behindDocument, false, false);
            }
            object.setCoordinateState((byte) 1);
            object.setApplicationType((byte) 1);
            int column = ElementUtil.getColumnCount(sheet, 49);
            ElementUtil.setObject(reader.rootDocument, sheet, 49, column, object);
            object.setColumnNumber(column);
            float scale = ScaleFactors.factor * emo.commonkit.Units.scale;
            float left;
            float top;
            float right;
            float bottom;
            if (inline) {
                left = 0;
                top = 0;
                // the goal is the uncropped size (the writer's picscale is the shown size over the cropped one)
                right = pictureSize[0] * (1 - (props.cropLeft + props.cropRight) / 65536f) * pictureSize[2] / 100f * scale;
                bottom = pictureSize[1] * (1 - (props.cropTop + props.cropBottom) / 65536f) * pictureSize[3] / 100f * scale;
            } else if (members != null) {
                left = intProperty("relLeft", 0) * scale;
                top = intProperty("relTop", 0) * scale;
                right = intProperty("relRight", 0) * scale;
                bottom = intProperty("relBottom", 0) * scale;
            } else {
                left = numericAttrs[0] * scale;
                top = numericAttrs[1] * scale;
                right = numericAttrs[2] * scale;
                bottom = numericAttrs[3] * scale;
            }
            // the writer gives a shape turned on its side by its turned box
            float angle = object.getRotateAngle();
            if ((angle >= 45.0f && angle < 135.0f) || (angle >= 225.0f && angle < 315.0f)) {
                float[] box = FcShapeLayout.rotateBounds(new float[] {left, top, right, bottom});
                left = box[0];
                top = box[1];
                right = box[2];
                bottom = box[3];
            }
            object.setBounds(left, top, right - left, bottom - top);
            if (horizontalFlip || verticalFlip) {
                RotateOrFlipSupport.flipShape(object, horizontalFlip, verticalFlip);
            }
            if (objectType == 7) {
                String text = boxText.toString();
                while (text.endsWith("\n")) {
                    text = text.substring(0, text.length() - 1);
                }
                reader.addBoxText(object, text);
                object.setRecalcText(true);
            }
            if (members != null) {
                members.add(object);
            } else {
                if (hasLayerTarget) {
                    reader.registerItem(numericAttrs[7], object);
                } else {
                    ((WPShapeMediator) reader.rootDocument.getHandler(2)).addLayer(column);
                }
                reader.addFloatingFrame(object);
            }
        } catch (Exception e) {
            // as ShapeGroupReader: a shape that cannot be built is left out
            e.printStackTrace();
        }
    }

    /** The picture's data written to a file of its kind; null when there is none or it cannot be written. */
    private String pictureFile() {
        if (pictureType == null || pictureData.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[pictureData.length() / 2];
        int length = 0;
        int high = -1;
        for (int i = 0; i < pictureData.length(); i++) {
            int digit = Character.digit(pictureData.charAt(i), 16);
            if (digit < 0) {
                continue;
            }
            if (high < 0) {
                high = digit;
            } else {
                bytes[length++] = (byte) (high << 4 | digit);
                high = -1;
            }
        }
        try {
            File file = File.createTempFile("rtf", "." + pictureType);
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes, 0, length);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private int intProperty(String key, int fallback) {
        return NumberUtil2.parseInt(properties.get(key), fallback);
    }

    /** An RTF shape colour: red, green, blue in the low three bytes (as ShapeRtfWriter writes them). */
    private static Color toColor(int value) {
        return new Color(value & 0xff, (value >> 8) & 0xff, (value >> 16) & 0xff);
    }

    /**
     * The points of an RTF array property value, each as {x, y}. The element size and count
     * fields come first; text that is not a point is skipped.
     */
    public static ArrayList<float[]> parsePointList(String value) {
        ArrayList<float[]> points = new ArrayList<>();
        if (value == null) {
            return points;
        }
        int i = 0;
        int n = value.length();
        while (i < n) {
            int open = value.indexOf('(', i);
            if (open < 0) {
                break;
            }
            int close = value.indexOf(')', open);
            if (close < 0) {
                break;
            }
            String[] xy = value.substring(open + 1, close).split(",");
            if (xy.length == 2) {
                try {
                    points.add(new float[]{Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim())});
                } catch (NumberFormatException ignored) {
                    // not a point
                }
            }
            i = close + 1;
        }
        return points;
    }
}
