package emo.commonkit.number;

import com.android.java.awt.FontMetrics;

import emo.commonkit.SheetUtils;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontUtil;
import emo.simpletext.view.CharAttrs;
import emo.ss.plugins.editor.font.FontCache;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;

/**
 * One instance is reused across calls. formatNumber and formatText reset the per-call fields, then
 * computeText fills formatted and layout publishes it into the shared result.
 */
public abstract class BaseNumberRenderer {
    protected double value;
    protected String preLocaleSection, text;
    protected boolean fromText;
    protected EIOCmpstFont cmpstFont;
    protected int contentWidth, delta, adjustWidth, innerWidth;
    protected SSCmpstFontMetrics metrics;
    protected int zeroCount, commaSymbols;
    protected CharAttrs view;
    protected boolean verticalText;

    protected FormatOptions parser = new FormatOptions();

    protected FormatResult result = new FormatResult();
    protected StringBuffer buffer = new StringBuffer();
    private StringBuffer repeatBuffer = new StringBuffer();

    protected String formatted;

    protected boolean ofsContext = FontUtil.isAntialias();

    public BaseNumberRenderer() {
    }

    public BaseNumberRenderer(double value, String preLocaleSection, EIOCmpstFont cmpstFont, int innerWidth) {
        this.value = value;
        this.preLocaleSection = preLocaleSection;
        this.innerWidth = innerWidth;
        formatted = "";
        setFont(cmpstFont);
    }

    /**
     * Uses a shared buffer. A len of zero or less gives "".
     */
    protected String repeatString(char c, int len) {
        repeatBuffer.setLength(0);
        for(int i = 0; i < len; i++) {
            repeatBuffer.append(c);
        }
        return repeatBuffer.toString();
    }

    /**
     * Matches ignoring case. A null array gives false, and a null target throws once the array is
     * non-empty.
     */
    protected boolean contains(String[] array, String target) {
        if(array == null) {
            return false;
        }
        for(String s : array) {
            if(target.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    protected abstract void computeText();

    public void formatNumber(double value, String preLocaleSection, EIOCmpstFont cmpstFont,
                             SSCmpstFontMetrics metrics,
                             CharAttrs view, int theight, int delta, boolean verticalText,
                             int adjustWidth) {
        fromText = false;
        this.value = value;
        int v = (int)value;
        // Whole values print without ".0" (5.0 gives "5"). Values beyond int range saturate the
        // cast, leave d nonzero and print via Double.toString, so 3e9 gives "3.0E9".
        double d = value - v;
        text = d == 0 ? Integer.toString(v) : Double.toString(value);
        this.preLocaleSection = preLocaleSection;
        this.cmpstFont = cmpstFont;
        this.metrics = metrics;
        this.view = view;

        // For example, theight 100 and adjustWidth 4 give innerWidth 93 and contentWidth 95.
        innerWidth = theight - 7;
        this.delta = delta;
        this.verticalText = verticalText;
        this.adjustWidth = adjustWidth;

        contentWidth = theight - adjustWidth - 1;
        formatted = "";

        computeText();

        layout();
    }

    public void formatText(String value, String preLocaleSection, EIOCmpstFont cmpstFont,
                           SSCmpstFontMetrics metrics,
                           CharAttrs view, int theight, int delta, boolean verticalText, int adjustWidth) {
        fromText = true;
        this.value = 0;
        text = value;
        this.preLocaleSection = preLocaleSection;
        this.cmpstFont = cmpstFont;
        this.metrics = metrics;
        this.view = view;

        innerWidth = theight - 7;
        this.delta = delta;
        this.verticalText = verticalText;
        this.adjustWidth = adjustWidth;

        contentWidth = theight - adjustWidth - 1;
        formatted = "";

        computeText();

        layout();

    }

    protected abstract void layout();

    /**
     * Counts the '0's right after the first ".0": "0.000" gives 3, "0.05" gives 1, and "0.5" gives
     * 0.
     */
    protected int countTrailingZeros(String str) {
        int dotIndex = str.indexOf(".0");
        if(dotIndex == -1) {
            return 0;
        }
        int count = 0;
        for(int i = dotIndex + 1; i < str.length(); i++) {
            char c = str.charAt(i);
            if(c == '0') {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    public FormatResult getResult() {
        return result;
    }

    protected int measureHeight(FontMetrics metrics, FontMetrics numMetrics, String value) {
        int height = 0;
        int len = value.length();
        for(int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if(SheetUtils.isRenderableChar(c)) {
                height += numMetrics.getHeight();
            } else {
                height += metrics.getHeight();
            }
        }
        return (int)Math.ceil(height);
    }

    /**
     * A null font falls back to the default font. The view is always reset to a clean view.
     */
    public void setFont(EIOCmpstFont cmpstFont) {
        // skip when the metrics already belong to the current font
        if(this.cmpstFont != null && metrics != null &&
                metrics.getFont() == this.cmpstFont) {
            return;
        }

        this.cmpstFont = cmpstFont;
        if(this.cmpstFont == null) {
            this.cmpstFont = NumberFormatter.getDefaultFont();
        }
        this.metrics = FontCache.getCmpstMetrics(this.cmpstFont);
        view = SheetUtils.getCleanView();

    }

    protected void formatScientific(String formatString, double value) {
        int type = 0;
        // 'E' takes precedence over '%': a pattern containing both gets type 2.
        if(formatString.indexOf('E') != -1) {
            type = 2;
        } else if(formatString.indexOf('%') != -1) {
            type = 1;
        }
        formatWithMode(formatString, type, value);
    }

    protected void formatWithMode(String formatString, int type, double value) {
        // zeroCount and commaSymbols stay in fields for use after this call.
        zeroCount = countTrailingZeros(formatString);
        commaSymbols = NumberFormatParser.computeCommaWidth(formatString);
        NumberUtil.appendFormatted(buffer, value, type, zeroCount,
                commaSymbols, 0, true);
    }

}
