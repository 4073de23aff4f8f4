package emo.fc.ppt.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The date/time format number of a .ppt header or footer, read and written back. */
public class ShapeKindCheckTest {

    @Test
    public void dateTimeFormatNumberSurvivesReadAndWrite() {
        // language format 0 (Chinese list, 28 formats) is written under 2052, 1 (English, 23) under 1033
        short[] languages = {2052, 1033};
        int[] listSizes = {28, 23};
        for (int format = 0; format < 2; format++) {
            for (int index = 0; index < listSizes[format]; index++) {
                int number = ShapeKindCheck.mapNumberFormatCode(index, format);
                int read = ShapeKindCheck.getNumberChar(number, languages[format]);
                assertEquals("format " + format + " index " + index, number,
                        ShapeKindCheck.mapNumberFormatCode(read, format));
            }
        }
        // every number a file may hold reads for the languages with tables of their own
        for (short lang : new short[] {0, 1028, 1031, 1041, 2052, 1033}) {
            for (int number = 0; number <= 12; number++) {
                ShapeKindCheck.getNumberChar(number, lang);
            }
        }
    }
}
