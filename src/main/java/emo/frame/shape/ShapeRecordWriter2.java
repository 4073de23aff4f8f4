package emo.frame.shape;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.convert.RandomAccessStream;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.doors.SharedAttrLib;
import emo.fc.biff.ConverterImpl;

/**
 * Writes the fill of one fill record as office-drawing properties, the property table of a
 * chart part's drawing frame (mode 103, a workbook's chart; emo.fc.chart.FillWriter writes the
 * table header and frames the result). The entries are the ones FillWriter reads back: fill type
 * (0x180: 0 solid, 1 pattern, 7 gradient, 9 background), fore colour (0x181), opacity (0x182,
 * 16.16), back colour (0x183), the pattern's picture (0x186, complex: the built-in pattern blip of
 * {@link TextureBytes}) and the fill booleans (0x1BF); their complex data follows the entries.
 * Pictures and textures keep no picture data here: they are written as solid fills.
 */
public class ShapeRecordWriter2 {

    private final byte mode;
    private ConverterImpl colorMap;
    private int writtenBytes;

    public ShapeRecordWriter2(byte mode) {
        this.mode = mode;
    }

    /** The workbook palette colours are written against (RGB when none is set). */
    public void setColorMap(ConverterImpl colorMap) {
        this.colorMap = colorMap;
    }

    /** Bytes of complex data the last writeFillOnly wrote after the entries. */
    public int getWrittenBytes() {
        return writtenBytes;
    }

    /** Writes the fill of record col in table row of lib. */
    public void writeFillOnly(RandomAccessStream out, SharedAttrLib lib, int col, int row) throws IOException {
        writtenBytes = 0;
        ByteArrayOutputStream complex = new ByteArrayOutputStream();
        if (lib == null || !FillPaintKit.isFillOn(lib, row, col)) {
            writeEntry(out, 0x01BF, 1 << 20);
            return;
        }
        if (FillPaintKit.isBackgroundFill(lib, row, col)) {
            writeEntry(out, 0x0180, 9);
        } else {
            Color fore;
            Color back = null;
            switch (FillPaintKit.getFillType(lib, row, col)) {
                case 0: // gradient
                    writeEntry(out, 0x0180, 7);
                    fore = FillPaintKit.getGradientFirstColor(lib, row, col);
                    back = FillPaintKit.getGradientSecondColor(lib, row, col);
                    break;
                case 2: // pattern: model type t is pattern name index (t % 8) * 6 + t / 8
                    writeEntry(out, 0x0180, 1);
                    fore = FillPaintKit.getPatternForeColor(lib, row, col);
                    back = FillPaintKit.getPatternBackColor(lib, row, col);
                    int type = FillPaintKit.getPatternType(lib, row, col);
                    if (type >= 0 && type < 48) {
                        byte[] blip = TextureBytes.encodeTexture(type % 8 * 6 + type / 8);
                        writeEntry(out, 0xC186, blip.length);
                        complex.write(blip, 0, blip.length);
                    }
                    break;
                default: // solid; pictures and textures keep their colour only
                    writeEntry(out, 0x0180, 0);
                    fore = FillPaintKit.getFillColor(lib, row, col);
                    break;
            }
            if (fore != null) {
                writeEntry(out, 0x0181, toColorRef(fore));
            }
            int transparency = FillPaintKit.getTransparency(lib, row, col);
            if (transparency > 0 && transparency < 100) {
                writeEntry(out, 0x0182, (int) ((100 - transparency) * 65536L / 100L));
            }
            if (back != null) {
                writeEntry(out, 0x0183, toColorRef(back));
            }
        }
        writeEntry(out, 0x01BF, (1 << 20) | (1 << 4));
        if (complex.size() > 0) {
            out.write(complex.toByteArray());
            writtenBytes = complex.size();
        }
    }

    private static void writeEntry(RandomAccessStream out, int id, int value) throws IOException {
        out.writeShortLE(id);
        out.writeIntLE(value);
    }

    /** A palette colour (index, 0, 0, 8) with a colour map, else the colour's RGB bytes. */
    private int toColorRef(Color c) {
        if (colorMap != null) {
            return (colorMap.toPaletteIndex(c.getRGB()) & 0xFF) | 0x08000000;
        }
        return c.getRed() | (c.getGreen() << 8) | (c.getBlue() << 16);
    }
}
