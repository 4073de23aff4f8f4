/*
 * Formats a color int as a lowercase "0x"-prefixed RRGGBB string. The alpha channel is dropped,
 * and each channel is padded to two digits.
 */
package com.sysafen.vivo_sdk.vivo_report;

import android.graphics.Color;

public class ColorUtils2 {


    /**
     * 颜色转为"0x"开头的RGB十六进制字符串
     */
    public static String colorToHex(int colour){
        // Each channel runs 0–255, so its hex form is one or two digits. Single digits get a
        // leading zero: 0xFF0A0B0C becomes "0a", "0b", "0c", then "0x0a0b0c".
        StringBuffer mirror = new StringBuffer();

        String red = Integer.toHexString(Color.red(colour));
        String green = Integer.toHexString(Color.green(colour));
        String blue = Integer.toHexString(Color.blue(colour));

        if (red.length() == 1) {
            red = "0" + red;
        }
        if (green.length() == 1) {
            green = "0" + green;
        }
        if (blue.length() == 1) {
            blue = "0" + blue;
        }
        mirror.append("0x");
        mirror.append(red);
        mirror.append(green);
        mirror.append(blue);


        return mirror.toString();
    }

}
