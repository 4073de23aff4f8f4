package emo.frame.shape;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.doors.SharedAttrLib;

/**
 * The fill properties of an office-drawing property table as the chart fill reader
 * (emo.fc.chart.FillWriter) keeps them: fill type (colorRef, property 0x180), fore and back
 * colours (0x181/0x183, color2Index the back colour's palette index), opacity (styleValue,
 * 0x182, 16.16), back opacity (0x184), fill angle (scaleFactor, 0x18B, degrees), focus and
 * offsets (0x18C-0x18E), shade type (extraFlags, 0x196), gradient stops (0x197), the picture
 * name (textRef, 0x187) and the filled flag (lineStyle, from the fill booleans 0x1BF; the other
 * two booleans are kept in lineFlagA/lineFlagB). build writes the fill record they describe.
 */
public class FillSpec {

    public int colorRef;
    public Color color1;
    public Color color2;
    public int color2Index = -1;
    public int styleValue = -1;
    public int opacity = -1;
    public int angle;
    public int extraFlags;
    public int patternMode;
    public int scaleFactor;
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    public boolean lineStyle = true;
    public boolean lineFlagA;
    public boolean lineFlagB;
    public Color[] gradientColors;
    public float[] gradientFractions;
    public String textRef;

    private byte version;

    /** The table's format version (1 for a chart's fill). */
    public void setVersion(byte version) {
        this.version = version;
    }

    /** The fill's transparency in percent (0 opaque) from the opacity property (16.16; unset: opaque). */
    private int transparency() {
        return styleValue == -1 ? 0 : 100 - FcShapeLayout.fixedToPercent(styleValue);
    }

    /**
     * Writes the fill into record col of table row and returns the new record: off when the
     * table's filled flag is off, else by fill type (1 pattern - fillData an Integer pattern -, 2
     * texture and 3 picture - fillData a file path or an array holding it -, 4 to 8 a two-colour
     * gradient, 9 the background, else solid). fore/back stand in for colours the table leaves out.
     */
    public int build(int col, int row, Object fillData, SharedAttrLib lib, ShapeObject shape, Color fore, Color back) {
        if (!lineStyle) {
            return FillPaintKit.setFillOn(lib, row, col, false);
        }
        Color first = color1 != null ? color1 : fore != null ? fore : Color.WHITE;
        Color second = color2 != null ? color2 : back != null ? back : Color.WHITE;
        switch (colorRef) {
            case 1:
                int pattern = fillData instanceof Integer ? ((Integer) fillData).intValue() : 1;
                return FillPaintKit.setPatternFill(lib, row, col, pattern, -1, first, -1, second, transparency());
            case 2:
            case 3:
                Object data = fillData instanceof Object[] && ((Object[]) fillData).length > 0
                        ? ((Object[]) fillData)[0] : fillData;
                if (data instanceof String) {
                    String path = (String) data;
                    if (colorRef == 2) {
                        return FillPaintKit.setTextureFill(lib, row, col, path, 0, transparency());
                    }
                    String name = textRef != null ? textRef : new java.io.File(path).getName();
                    return FillPaintKit.setPictureFill(lib, row, col, 32, name, path, transparency());
                }
                return FillPaintKit.setSolidFill(lib, row, col, false, -1, first, transparency());
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                int end = opacity == -1 ? transparency() : 100 - FcShapeLayout.fixedToPercent(opacity);
                return FillPaintKit.setTwoColorGradient(lib, row, col, -1, first, -1, second, transparency(), end, 0, 0);
            case 9:
                return FillPaintKit.setBackgroundFill(lib, row, col, true);
            default:
                return FillPaintKit.setSolidFill(lib, row, col, false, -1, first, transparency());
        }
    }
}
