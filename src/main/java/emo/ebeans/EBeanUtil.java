/*
 * Paints rectangles with vertical gradients, measures the width of one character through composite
 * font metrics, and tests a motion event's button state. fillGradientRect draws either one
 * gradient band or two stacked bands. charWidth picks the Asian, special or Latin width method of
 * the metrics. The three methods share no state.
 */
package emo.ebeans;

import android.view.MotionEvent;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.GradientPaint;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;

import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.simpletext.view.CharAttrs;

public class EBeanUtil {

    /**
     * Paints a w by h area at (x, y). A negative colorChange splits the height in half, with c1 to
     * c2 in the top band and c3 to c4 in the bottom band. Otherwise a null c3 gives one c1 to c2
     * gradient over the whole height, and a non-null c3 puts the split colorChange rows below y.
     */
    public static void fillGradientRect(Graphics2D g, int x, int y, int w, int h, int colorChange, Color c1, Color c2,
            Color c3, Color c4) {
        // bit 0x4000 of the width asks to limit the fill to the clip bounds
        if ((w & 0x4000) > 0) {
            // The fill is clamped to the horizontal span of the clip. Example: clip x 10 and width
            // 50, x 0, w 0x4000|100. Then w becomes the right edge 100, x becomes 10, and w
            // becomes min(60, 100) - 10 = 50. A span that ends up empty draws nothing.
            Rectangle rect = g.getClipBounds();
            int cx = rect.x;
            int cw = rect.width + cx;
            w = (w & (~0x4000)) + x;
            x = x > cx ? x : cx;
            w = (cw < w ? cw : w) - x;
            if (w <= 0) {
                return;
            }
        }
        if (colorChange < 0) {
            int miny = y;
            // The top band gets the floor of half the height and the bottom band takes the
            // remainder, so a height of 7 gives 3 and 4 rows.
            int midy = h >> 1;
            int twoHeight = h - midy;
            // Each gradient ends at its band's last row (start + rows - 1), so the end colour
            // lands on the final row and does not fall one row past it.
            g.setPaint(new GradientPaint((float) x, miny, c1, x, miny + midy - 1, c2));
            g.fillRect(x, miny, w, midy);
            g.setPaint(new GradientPaint((float) x, y + midy, c3, x, miny + midy + twoHeight - 1, c4));
            g.fillRect(x, miny + midy, w, twoHeight);
        } else {
            if (c3 == null) {
                GradientPaint paint = new GradientPaint((float) x, y, c1, x, y + h - 1, c2);
                g.setPaint(paint);
                g.fillRect(x, y, w, h);
            } else {
                int miny = y;
                int endy = y + colorChange;
                int twoHeight = h - colorChange;
                g.setPaint(new GradientPaint((float) x, miny, c1, x, endy - 1, c2));
                g.fillRect(x, miny, w, colorChange);
                g.setPaint(new GradientPaint((float) x, endy, c3, x, endy + twoHeight - 1, c4));
                g.fillRect(x, endy, w, twoHeight);
            }
        }
    }

    /**
     * el must be a Font, whose composite metrics come from FontCache, or already an
     * EIOCmpstFontMetrics. Any other type fails the cast with ClassCastException.
     */
    public static float charWidth(char c, Object el) {
        if (c == 0 || c == 65535) {
            return 0;
        }
        EIOCmpstFontMetrics cfm = null;
        if (el instanceof Font) {
            cfm = FontCache.getCmpstMetricsFor((Font) el);
        }
        else {
            cfm = (EIOCmpstFontMetrics) el;
        }
        int flags = 0;
        // Only bit 16 of the font's symbol field is kept, and it is passed as flags to every width
        // call below.
        flags = (((EIOCmpstFont) cfm.getFont()).symbol & 16);
        // Digits are measured before the control and private-range remapping below, with default
        // attributes and math off. Those below 256 take the Latin path with the extra 0x100 flag.
        if (Character.isDigit(c)) {
            CharAttrs v = CharAttrs.DEFAULT;
            if (c < 256) {
                return cfm.charWidth_Latin(c, v, false, flags | 0x100);
            }
            return cfm.charWidth(c, v, false, flags);
        }
        // Control characters are measured as a space. For 0xF000 to 0xF0FE, c += 4096 wraps the
        // char around 16 bits, so 0xF041 becomes 0x0041.
        if (c < 32) {
            c = 32;
        } else if (c >= 0xf000 && c < 0xf0ff) {
            c += 4096;
        }
        boolean math = FontUtil.isMathChar(c);
        if (FontUtil.isAsianChar(c, math, 1024)) {
            return cfm.charWidth_Asian(c, CharAttrs.DEFAULT, math, flags);
        } else if (FontUtil.isSpecialChar(c)) {
            // Special characters that FontUtil reports as zero width return 0 without consulting
            // the metrics.
            return FontUtil.isZeroWidth(c) ? 0 : cfm.charWidth(c, CharAttrs.DEFAULT, math, flags);
        } else {
            // Like digits, Latin characters below 256 get the 0x100 flag added to the font's flag.
            flags = c < 256 ? flags | 0x100 : flags;
            return cfm.charWidth_Latin(c, CharAttrs.DEFAULT, math, flags);
        }
    }

    /**
     * The check is an exact equality on the whole button-state bitmask, so pressing a second
     * button together with either of these gives false.
     */
    public static boolean isMiddleButton(MotionEvent evt) {
        return evt.getButtonState() == MotionEvent.BUTTON_SECONDARY
                || evt.getButtonState() == MotionEvent.BUTTON_TERTIARY;
    }

}
