package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonobj.IntList;
import emo.commonobj.pg.ColorScheme;
import emo.doors.SharedAttrLib;
import emo.pg.model.slide.BasicSlide;

import java.io.IOException;

/**
 * Reads the property table of one office-drawing shape record (the entries of an OPT or
 * tertiary OPT record: a 2-byte property id - bits 0-13 the id, bit 14 a blip id, bit 15 complex
 * data - and a 4-byte value each) and sets the simple properties into the reader's
 * {@link ShapeProperties}. The ids, raw values and complex data sizes are kept in table order
 * (propertyIds, values, propertySizes: 0 for a simple property) for the reader, which reads the
 * complex data that follows the table itself. Colours are resolved against the sheet's colour
 * table (application 1) or the slide's colour scheme (application 2).
 */
class AttrHelper {

    /** Property ids of the table, in table order. */
    IntList propertyIds = new IntList();
    /** The size of each property's complex data, 0 for a simple property. */
    IntList propertySizes = new IntList();
    /** The raw 4-byte value of each property. */
    IntList values = new IntList();

    private RandomAccessStream reader;
    private ShapeObject shape;
    private int shapeType;
    private byte applicationType;
    private Color[] colorTable;
    private ColorScheme scheme;

    AttrHelper(RandomAccessStream reader, ShapeObject shape, int shapeType, byte applicationType) {
        load(reader, shape, shapeType, applicationType);
    }

    void load(RandomAccessStream reader, ShapeObject shape, int shapeType, byte applicationType) {
        this.reader = reader;
        this.shape = shape;
        this.shapeType = shapeType;
        this.applicationType = applicationType;
    }

    /** Forgets the last table (the colour sources stay until they are set again). */
    void reset() {
        propertyIds.clear();
        propertySizes.clear();
        values.clear();
    }

    void release() {
        reset();
        reader = null;
        shape = null;
        colorTable = null;
        scheme = null;
    }

    /** The sheet palette: a colour with the palette flag indexes it from 8 (BIFF colour index). */
    void setColorTable(Color[] colors) {
        this.colorTable = colors;
    }

    /** A slide's colour scheme: a colour with the scheme flag indexes it. */
    void setShading(BasicSlide slide) {
        this.scheme = slide != null ? slide.getColorScheme() : null;
    }

    /**
     * Reads count property entries at the reader's position (just after the record header) and
     * sets what they say into props. The complex data is left for the caller to read.
     */
    void apply(ShapeProperties props, SharedAttrLib lib, int count, boolean isGroup, Object context)
            throws IOException {
        reset();
        for (int i = 0; i < count; i++) {
            int opid = reader.readUShort();
            int value = reader.readInt();
            int id = opid & 0x3fff;
            boolean complex = (opid & 0x8000) != 0;
            propertyIds.add(id);
            values.add(value);
            propertySizes.add(complex ? value : 0);
            if (!complex) {
                setProperty(props, id, value, (opid & 0x4000) != 0);
            } else if (id == 0x03A0) {
                // tableRowProperties: its data is 6 bytes of array header and 4 a row
                props.listSize = value;
            }
        }
    }

    private void setProperty(ShapeProperties props, int id, int value, boolean blipId) {
        switch (id) {
            case 0x0004: // rotation, 16.16 degrees
                props.rotation = value / 65536f;
                break;
            case 0x039F: // tableProperties: 1 a table, 3 a table placeholder
                props.listType = value;
                break;
            case 0x007F: // protection booleans: fLockAspectRatio bit 7, its use bit 23
                if ((value & (1 << 23)) != 0) {
                    props.lockAspect = (value & (1 << 7)) != 0;
                }
                break;
            case 0x0080: // lTxid: the text of the shape
                props.textIndex = value;
                break;
            case 0x008A: // hspNext: the next text box of a linked chain
                props.nextShapeId = value;
                break;
            case 0x0081:
                props.leftInset = value;
                props.textMargin = 1;
                break;
            case 0x0082:
                props.topInset = value;
                props.textMargin = 1;
                break;
            case 0x0083:
                props.rightInset = value;
                props.textMargin = 1;
                break;
            case 0x0084:
                props.bottomInset = value;
                props.textMargin = 1;
                break;
            case 0x0085:
                props.wrapMode = value;
                break;
            case 0x0087:
                props.anchor = value;
                break;
            case 0x0088:
                props.textFlow = value;
                break;
            case 0x00BF: // text booleans: fFitShapeToText bit 1, use bit 17
                if ((value & (1 << 17)) != 0) {
                    props.fitShape = (value & (1 << 1)) != 0;
                }
                props.hasTextFrame = true;
                break;
            case 0x0100:
                props.cropTop = value;
                break;
            case 0x0101:
                props.cropBottom = value;
                break;
            case 0x0102:
                props.cropLeft = value;
                break;
            case 0x0103:
                props.cropRight = value;
                break;
            case 0x0104: // pib: the picture, 1-based in the blip store
                props.blipIndex = value;
                props.pictureIndex = value;
                break;
            case 0x0140:
                props.geoLeft = value;
                break;
            case 0x0141:
                props.geoTop = value;
                break;
            case 0x0142:
                props.geoRight = value;
                break;
            case 0x0143:
                props.geoBottom = value;
                break;
            case 0x0180:
                props.fillType = value;
                props.fillTypeSet = true;
                break;
            case 0x0181:
                props.fillColor = toColor(value);
                props.fillColorSet = true;
                break;
            case 0x0182:
                props.fillOpacity = value;
                props.fillOpacitySet = true;
                props.hasOpacity = true;
                props.opacity = value;
                break;
            case 0x0183:
                props.fillBackColor = toColor(value);
                break;
            case 0x0186: // fillBlip
                props.fillDataIndex = value;
                break;
            case 0x018C:
                props.fillFocus = value;
                break;
            case 0x0196:
                props.fillShade = value;
                break;
            case 0x01BF: // fill booleans: fFilled bit 4, use bit 20
                if ((value & (1 << 20)) != 0) {
                    props.filled = (value & (1 << 4)) != 0;
                    props.fillSet = true;
                }
                break;
            case 0x01C0:
                props.lineColor = toColor(value);
                props.themeLineColor = props.lineColor;
                break;
            case 0x01C4: // lineType: 0 solid, 1 pattern, 2 texture, 3 picture
                props.lineColorType = value;
                break;
            case 0x01C5: // lineFillBlip
                props.lineColorIndex = value;
                break;
            case 0x01CB:
                props.lineWidth = value;
                break;
            case 0x01CE:
                props.lineDashStyle = value;
                break;
            case 0x01D0:
                props.startArrow = value;
                break;
            case 0x01D1:
                props.endArrow = value;
                break;
            case 0x01D2:
                props.startArrowWidth = value;
                break;
            case 0x01D3:
                props.startArrowLength = value;
                break;
            case 0x01D4:
                props.endArrowWidth = value;
                break;
            case 0x01D5:
                props.endArrowLength = value;
                break;
            case 0x01FF: // line booleans: fLine bit 3, use bit 19
                if ((value & (1 << 19)) != 0) {
                    props.lineOn = (value & (1 << 3)) != 0;
                    props.lineSet = true;
                }
                break;
            case 0x0201:
                props.shadowColor = toColor(value);
                break;
            case 0x0205:
                props.shadowOffsetX = value;
                break;
            case 0x0206:
                props.shadowOffsetY = value;
                break;
            case 0x023F: // shadow booleans: fShadow bit 1, use bit 17
                if ((value & (1 << 17)) != 0) {
                    props.shadowOn = (value & (1 << 1)) != 0;
                    props.shadowSet = true;
                }
                break;
            case 0x0285: // c3DExtrudeBackward
                props.extrusionDepth = value;
                break;
            case 0x02FF: // 3D object booleans: f3D bit 3, use bit 19
                if ((value & (1 << 19)) != 0) {
                    props.threeDSet = (value & (1 << 3)) != 0;
                }
                break;
            case 0x033F: // shape booleans: fBackground bit 0, use bit 16
                if ((value & (1 << 16)) != 0) {
                    props.isBackground = (value & 1) != 0;
                }
                break;
            case 0x0384:
                props.wrapLeft = value;
                break;
            case 0x0385:
                props.wrapTop = value;
                break;
            case 0x0386:
                props.wrapRight = value;
                break;
            case 0x0387:
                props.wrapBottom = value;
                break;
            case 0x0388: // lidRegroup
                props.groupId = value;
                break;
            case 0x03BF: // group shape booleans: fAllowOverlap bit 9, fLayoutInCell bit 15; use +16
                if ((value & (1 << 25)) != 0) {
                    props.allowOverlap = (value & (1 << 9)) != 0;
                }
                if ((value & (1 << 31)) != 0) {
                    props.tableLayout = (value & (1 << 15)) != 0;
                }
                break;
            default:
                if (id >= 0x0147 && id <= 0x0150) { // adjustValue .. adjust10Value
                    if (props.adjustValues == null) {
                        props.adjustValues = new int[10];
                        java.util.Arrays.fill(props.adjustValues, -1);
                    }
                    props.adjustValues[id - 0x0147] = value;
                }
                break;
        }
    }

    /**
     * An office-drawing colour: red, green, blue in the low three bytes, flags in the high one
     * (0x01 palette index, 0x08 scheme index - the sheet palette from 8 for application 1, the
     * slide scheme for application 2). Indexes that cannot be resolved give null.
     */
    Color toColor(int value) {
        int flags = value >>> 24;
        int index = value & 0xffff;
        if ((flags & 0x08) != 0 || (flags & 0x01) != 0) {
            if (applicationType == 2 && scheme != null) {
                return scheme.getSchemeValue(value & 0xff);
            }
            if (colorTable != null) {
                // BIFF colour indexes: 8..63 the palette, 64 window text, 65 window background
                if (index == 64) {
                    return Color.BLACK;
                }
                if (index == 65) {
                    return Color.WHITE;
                }
                int slot = index >= 8 ? index - 8 : index;
                return slot >= 0 && slot < colorTable.length ? colorTable[slot] : null;
            }
            return null;
        }
        return new Color(value & 0xff, (value >> 8) & 0xff, (value >> 16) & 0xff);
    }
}
