package emo.fc.biff;

import app.convert.RandomAccessStream;
import emo.doors.DoorsSheet;

import java.io.IOException;

/**
 * Sheet records the workbook readers share: the zoom of the sheet being read (SCL) and the
 * operators of its automatic filter.
 */
public final class SheetRecordUtil {

    /** The zoom of the sheet being read; the reader sets 1 when a sheet starts. */
    public static float zoom = 1.0F;

    private SheetRecordUtil() {
    }

    /**
     * Reads an SCL record (its id read, its size next): the zoom numerator and denominator. A zoom
     * of 10% to 400% goes to the sheet's view (column 11 of the view object viewId) and to zoom.
     */
    public static void readZoom(RandomAccessStream stream, DoorsSheet sheet, int viewId) throws IOException {
        int size = stream.readUShort();
        int start = stream.getPosition();
        int numerator = stream.readUShort();
        int denominator = stream.readUShort();
        stream.seek(start + size);
        if (denominator > 0) {
            float value = numerator / (float) denominator;
            if (value >= 0.1F && value <= 4.0F) {
                zoom = value;
                sheet.setCellObjectForFC(viewId, 11, Float.valueOf(value));
            }
        }
    }

    /**
     * The filter operator of the sheet model for a condition's comparison (1 less, 2 equal, 3 less
     * or equal, 4 greater, 5 not equal, 6 greater or equal) and the place of its wildcards in the
     * text (0 none, 1 at the end, 2 at the start, 3 both).
     */
    public static int filterOperator(int count, int type) {
        int sign = 0;

        switch (count) {
            case 1:
                sign = 5;
                break;
            case 2:
                if (type == 0) {
                    sign = 1;
                } else if (type == 1) {
                    sign = 7;
                } else if (type == 2) {
                    sign = 9;
                } else if (type == 3) {
                    sign = 11;
                } else {
                    sign = 6;
                }
                break;
            case 3:
                sign = 6;
                break;
            case 4:
                sign = 3;
                break;
            case 5:
                if (type == 0) {
                    sign = 2;
                } else if (type == 1) {
                    sign = 8;
                } else if (type == 2) {
                    sign = 10;
                } else if (type == 3) {
                    sign = 12;
                } else {
                    sign = 4;
                }
                break;
            case 6:
                sign = 4;
                break;
        }
        return sign;
    }
}
