/*
 * Holds one pen's color, transparency percent, color text and width index, and builds the color to
 * draw with.
 */
package emo.commonkit.isf;

import android.graphics.Color;

public class PenSetting {

    protected int color;
    protected int alpha;
    protected String colorString;
    protected int widthIndex;

    protected PenSetting(int color, int alpha, int widthIndex) {
        this.color = color;
        this.alpha = alpha;
        this.widthIndex = widthIndex;
    }

    /**
     * Alpha is a transparency percent: alpha 50 gives opacity 127 of 255, or 102 when isHL scales
     * it by 0.8, and isHL with alpha 0 gives 204.
     */
    protected int toArgb(boolean isHL) {
        float a;
        if (isHL) {
            a = (100 - alpha) * .8f;
        } else if (alpha != 0) {
            a = 100 - alpha;//此处忽略0%的情况，认为0%是非透明的意思，而非100%透明
        } else {
            return color;
        }
        return Color.argb((int) (a * 255 / 100), Color.red(color), Color.green(color), Color.blue(color));
    }

    protected void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    protected void setColor(int color) {
        this.color = color;
    }

    protected void setColorString(String colorString) {
        this.colorString = colorString;
    }

    protected void setWidthIndex(int widthIndex) {
        this.widthIndex = widthIndex;
    }
}
