/*
 * Measures text for a composite font by splitting the work among four metrics objects,
 * normalMetrics, asianMetrics, arabMetrics and reservedMetrics, each fetched from FontCache for
 * the matching sub-font when constructed. charWidth reads the caller's flag bits and the character
 * code from FontUtil to choose which of the four measures a character. The string and array
 * methods add up those per-character widths. The remaining getters forward ascent, descent,
 * height, leading and font queries to one of the four. The int overrides of FontMetrics call the
 * float versions with CharAttrs.DEFAULT and truncate the result.
 */
package emo.ss.plugins.editor.font;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;

import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.simpletext.view.CharAttrs;

public class SSCmpstFontMetrics extends FontMetrics {

    public SSCmpstFontMetrics(EIOCmpstFont font) {
        super(font);
        normalMetrics = FontCache.getSSFontMetrics(font.normalFont);
        asianMetrics = FontCache.getSSFontMetrics(font.asianFont);
        arabMetrics = FontCache.getSSFontMetrics(font.arabFont);
        reservedMetrics = FontCache.getSSFontMetrics(font.reservedFont);
    }

    public SSFontMetrics normalMetrics;
    public SSFontMetrics asianMetrics;
    public SSFontMetrics arabMetrics;
    public SSFontMetrics reservedMetrics;


    public float charWidth(char c, CharAttrs attrs, boolean forString, int flag) {
        // Bit 0x10 of flag marks reserved measuring and bit 4 skips the caps mapping; with neither
        // set, capsType 1 or 2 measures the uppercase form, so 'a' is measured as 'A'.
        int reservedFlag = flag & 0x10;
        char ch;
        if (reservedFlag == 0 && (flag & 4) == 0) {
            byte b = attrs.capsType;
            if (b == 1 || b == 2)
                ch = Character.toUpperCase(c);
            else
                ch = c;
        } else if ((c >> 12) == 0xF) {
            ch = (char) (c & 0x00FF);
        } else {
            ch = c;
        }

        int code = FontUtil.getCharFlags(ch, forString, flag);
        // the high nibble of the code selects the script range
        int t = code & 0xf0000000;
        switch (t) {
            case 0x00000000:
            case 0x10000000:
                // In the two lowest ranges the reserved bit selects reservedMetrics. Otherwise the
                // width is scaled by 0.8 only when capsType is 1 and the measured character
                // differs from c or is a space, so 'a' under capsType 1 costs 0.8 of the width of
                // 'A', while capsType 2 gives the full width.
                if (reservedFlag != 0) {
                    return reservedMetrics.getReservedCharWidth(ch, attrs, code);
                }
                if ((c == ch && ch != ' ') || attrs.capsType != 1)
                    return normalMetrics.getCharWidth(ch, attrs, code, flag);
                else
                    return normalMetrics.getCharWidth(ch, attrs, code, flag) * 0.8f;
            // Range 3 uses the private-character width, from reservedMetrics when the reserved bit
            // is set and from normalMetrics otherwise.
            case 0x30000000:
                if (reservedFlag != 0) {
                    return reservedMetrics.getPrivateCharWidth(ch, attrs, code, flag);
                } else {
                    return normalMetrics.getPrivateCharWidth(ch, attrs, code, flag);
                }
            // Ranges 4 to 7 go to arabMetrics or asianMetrics, and any range not listed falls back
            // to a monospaced width from normalMetrics.
            case 0x40000000:
                return arabMetrics.getCharWidth(ch, attrs, code, flag);
            case 0x50000000:
                return asianMetrics.getPrivateCharWidth(ch, attrs, code, flag);
            case 0x60000000:
                return asianMetrics.getMonospacedCharWidth(ch, attrs, flag);
            case 0x70000000:
                return asianMetrics.getCharWidth(ch, attrs, code, flag);
            default:
                return normalMetrics.getMonospacedCharWidth(ch, attrs, flag);
        }

    }


    @Override
    public int charWidth(char c) {
        // Measures with default attributes and no flags and truncates the float width, so 7.9
        // becomes 7.
        return (int) charWidth(c, CharAttrs.DEFAULT, FontUtil.getDefaultForString(), 0);
    }

    /**
     * Determines the width of the specified character <code>c</code>.
     *
     * @param c    the character to be measured
     */

    public float charWidth_Latin(char c, CharAttrs attrs, boolean forString, int aFlags) {
        // Flag 0x100 takes precedence and sends the character to asianMetrics. Under 0x200,
        // characters 0x100 to 0x1FF go to reservedMetrics and 0xF020 to 0xF0FF are measured by
        // their low byte in normalMetrics, so 0xF041 counts as 0x41. Every other case uses
        // normalMetrics unchanged.
        if ((aFlags & 0x100) != 0)
            return asianMetrics.charWidth_Latin(c, attrs, forString, aFlags);
        else if ((aFlags & 0x200) != 0) {
            if (c > 0xFF && c <= 0x1FF)
                return reservedMetrics.charWidth_Latin(c, attrs, forString, aFlags);
            if (c >= 0xF020 && c <= 0xF0FF) {
                char pc = (char) (c & 0x00FF);
                return normalMetrics.charWidth_Latin(pc, attrs, forString, aFlags);
            }
            return normalMetrics.charWidth_Latin(c, attrs, forString, aFlags);
        }
        return normalMetrics.charWidth_Latin(c, attrs, forString, aFlags);
    }

    /**
     * Determines the width of the specified character <code>c</code>.
     *
     * @param c    the character to be measured
     */

    public float charWidth_Asian(char c, CharAttrs attrs, boolean forString, int aFlags) {
        EIOFontMetrics metrics = asianMetrics;

        // When 0x200 is set and the Asian family cannot display c, metrics for a fixed fallback
        // font name with the same style and size are taken from FontCache instead.
        if ((aFlags & 0x200) != 0 && !FontFileParseKit.canDisplay(metrics.family, metrics.style, c)) {
            metrics = FontCache.getSSFontMetricsByName("宋体", metrics.style, metrics.size);
        }

        return metrics.charWidth_Asian(c, attrs, forString, aFlags);
    }

    /* ------------------------------------------------------------------------
     * 功能说明：确定字体坐标系中复杂文字编码范围字符 c 的宽度。
     * 返 回 值：float - 复杂文字编码范围字符 c 的宽度。
     * ------------------------------------------------------------------------
     */
    public float charWidth_Complex(char c, CharAttrs attrs, boolean forString, int aFlags) {
        return arabMetrics.charWidth_Complex(c, attrs, forString, aFlags);
    }

    /* ------------------------------------------------------------------------
     * 功能说明：确定字体坐标系中保留字文字编码范围字符 c 的宽度。
     * 返 回 值：float - 保留字文字编码范围字符 c 的宽度。
     * ------------------------------------------------------------------------
     */
    public float charWidth_Reserved(char c, CharAttrs attrs, boolean forString) {
        return reservedMetrics.charWidth_Reserved(c, attrs, forString);
    }

    public float charsWidth(char data[], int off, int len, CharAttrs attrs, boolean forString, int flag) {
        // The end is clamped to the array length, so off 3 and len 10 on an 8-character array
        // measure indices 3 to 7; a zero or negative len adds nothing and returns 0.
        int endn = off + len;
        if (endn > data.length) endn = data.length;
        float sum = 0;
        for (int i = off; i < endn; i++) sum += charWidth(data[i], attrs, forString, flag);
        return sum;
    }

    @Override
    public int charsWidth(char[] chars, int start, int end) {

        return (int) charsWidth(chars, start, end, CharAttrs.DEFAULT, FontUtil.getDefaultForString(), 0);
    }

    /**
     * Disposes of the FontMetrics.
     */
    public void dispose() {
        // Each sub-metrics object is disposed and its field set to null, so dispose must be the
        // last call made on this object.
        normalMetrics.dispose();
        normalMetrics = null;
        asianMetrics.dispose();
        asianMetrics = null;
        arabMetrics.dispose();
        arabMetrics = null;
        reservedMetrics.dispose();
        reservedMetrics = null;
    }


    public float getArabicAscent(CharAttrs attrs) {
        return arabMetrics.getAscent(attrs);
    }

    public float getArabicDescent(CharAttrs attrs) {
        return arabMetrics.getDescent(attrs);
    }

    public float getArabicHeight(CharAttrs attrs) {
        return arabMetrics.getHeight(attrs);
    }

    public float getArabicLeading(CharAttrs attrs) {
        return arabMetrics.getLeading(attrs);
    }

    public float getAscent(CharAttrs attrs) {
        return normalMetrics.getAscent(attrs);
    }

    @Override
    public int getAscent() {
        return (int) getAscent(CharAttrs.DEFAULT);
    }

    public float getAsiaCharSpecialHeight(CharAttrs attrs) {

        // The extra height is how far the special height exceeds the normal height, clamped at 0,
        // so 18 against 15 gives 3 and 14 against 15 gives 0.
        float height = asianMetrics.getSpecialHeight(attrs) - asianMetrics.getHeight(attrs);
        return height >= 0 ? height : 0;

    }

    public float getAsianAscent(CharAttrs attrs) {
        return asianMetrics.getAscent(attrs);
    }

    public float getAsianDescent(CharAttrs attrs) {
        return asianMetrics.getDescent(attrs);
    }

    public float getAsianHeight(CharAttrs attrs) {
        return asianMetrics.getHeight(attrs);
    }

    public float getAsianLeading(CharAttrs attrs) {
        return asianMetrics.getLeading(attrs);
    }

    public float getDescent(CharAttrs attrs) {
        return normalMetrics.getDescent(attrs);
    }

    @Override
    public int getDescent() {
        return (int) getDescent(CharAttrs.DEFAULT);
    }

    public float getHeight(CharAttrs attrs) {
        return normalMetrics.getHeight(attrs);
    }

    @Override
    public int getHeight() {
        return (int) getHeight(CharAttrs.DEFAULT);
    }

    public float getLeading(CharAttrs attrs) {
        return normalMetrics.getLeading(attrs);
    }

    @Override
    public int getLeading() {
        return (int) getLeading(CharAttrs.DEFAULT);
    }

    public float getMaxAdvance(CharAttrs attrs) {
        return normalMetrics.getMaxAdvance(attrs);
    }

    @Override
    public int getMaxAdvance() {
        return (int) getMaxAdvance(CharAttrs.DEFAULT);
    }

    public float getMaxAscent(CharAttrs attrs) {
        // The maximum ascent and descent are simply the normalMetrics ascent and descent for these
        // attributes.
        return getAscent(attrs);
    }

    public float getMaxDescent(CharAttrs attrs) {
        return getDescent(attrs);
    }

    @Override
    public int[] getWidths() {
        return normalMetrics.getWidths();
    }

    public Font getNormalFont() {
        return normalMetrics.getFont();
    }

    public Font getArabFont() {
        return arabMetrics.getFont();
    }

    public Font getAsianFont() {
        return asianMetrics.getFont();
    }

    public Font getReservedFont() {
        return reservedMetrics.getFont();
    }


    public float getOriginalAscent() {
        return normalMetrics.getOriginalAscent();
    }


    public float getOriginalDescent() {
        return normalMetrics.getOriginalDescent();
    }

    public float getNoAsiaCharSpecialHeight(CharAttrs attrs) {

        // Same clamped difference as the Asian variant, computed from normalMetrics.
        float height = normalMetrics.getSpecialHeight(attrs) - normalMetrics.getHeight(attrs);
        return height >= 0 ? height : 0;

    }

    public float stringWidth(String str, CharAttrs attrs, boolean forString, int flag) {
        // Each character's width is summed with the same attributes and flag, and an empty string
        // gives 0.
        float length = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            length += charWidth(str.charAt(i), attrs, forString, flag);
        }
        return length;
    }


    @Override
    public int stringWidth(String str) {
        return (int) stringWidth(str, CharAttrs.DEFAULT, FontUtil.getDefaultForString(), 0);
    }

    @Override
    public String toString() {
        return getClass().getName() + "[font1=" + getFont() + "font2=" + getAsianFont() + "ascent=" + getAscent() +
                ", descent=" + getDescent() + ", height=" + getHeight() + "]";
    }

}
