package emo.commonkit.number;

import com.android.java.awt.FontMetrics;

import emo.commonkit.SheetUtils;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontUtil;
import com.android.java.awt.Color;

import emo.simpletext.view.CharAttrs;
import emo.ss.plugins.editor.font.FontCache;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;

/**
 * One instance is reused across calls. formatNumber and formatText reset the per-call fields, then
 * computeText fills text and layout publishes it into the shared result.
 */
public abstract class BaseNumberRenderer {
    protected double value;
    protected String pattern, valueText;
    protected boolean fromText;
    protected EIOCmpstFont font;
    protected int availableWidth, maxHeight, precision, width;
    protected SSCmpstFontMetrics metrics;
    protected int zeroCount, commaSymbols;
    protected CharAttrs viewContext;
    protected boolean shrinkToFit;

    protected FormatOptions parser = new FormatOptions();

    /**
     * The result all renderers publish into (see setDisplayText and the other static setters);
     * the next formatting call overwrites it.
     */
    private static final FormatResult SHARED_RESULT = new FormatResult();

    protected FormatResult result = SHARED_RESULT;
    protected StringBuffer output = new StringBuffer();
    private StringBuffer repeatBuffer = new StringBuffer();

    protected String text;

    protected boolean antialias = FontUtil.isAntialias();

    public BaseNumberRenderer() {
    }

    public BaseNumberRenderer(double value, String pattern, EIOCmpstFont font, int width) {
        this.value = value;
        this.pattern = pattern;
        this.width = width;
        text = "";
        setFont(font);
    }

    /**
     * Uses a shared output. A len of zero or less gives "".
     */
    protected String repeatChar(char c, int len) {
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
    protected boolean containsIgnoreCase(String[] array, String target) {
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

    public void formatNumber(double value, String pattern, EIOCmpstFont font,
                             SSCmpstFontMetrics metrics,
                             CharAttrs viewContext, int theight, int maxHeight, boolean shrinkToFit,
                             int precision) {
        fromText = false;
        SHARED_RESULT.reset();
        this.value = value;
        int v = (int)value;
        // Whole values print without ".0" (5.0 gives "5"). Values beyond int range saturate the
        // cast, leave d nonzero and print via Double.toString, so 3e9 gives "3.0E9".
        double d = value - v;
        valueText = d == 0 ? Integer.toString(v) : Double.toString(value);
        this.pattern = pattern;
        this.font = font;
        this.metrics = metrics;
        this.viewContext = viewContext;

        // For example, theight 100 and precision 4 give width 93 and availableWidth 95.
        width = theight - 7;
        this.maxHeight = maxHeight;
        this.shrinkToFit = shrinkToFit;
        this.precision = precision;

        availableWidth = theight - precision - 1;
        text = "";

        computeText();

        layout();
    }

    public void formatText(String value, String pattern, EIOCmpstFont font,
                           SSCmpstFontMetrics metrics,
                           CharAttrs viewContext, int theight, int maxHeight, boolean shrinkToFit, int precision) {
        fromText = true;
        SHARED_RESULT.reset();
        this.value = 0;
        valueText = value;
        this.pattern = pattern;
        this.font = font;
        this.metrics = metrics;
        this.viewContext = viewContext;

        width = theight - 7;
        this.maxHeight = maxHeight;
        this.shrinkToFit = shrinkToFit;
        this.precision = precision;

        availableWidth = theight - precision - 1;
        text = "";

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

    /** The text shown in the cell (the measured text, or '#' marks when it does not fit). */
    public static void setDisplayText(String text) {
        SHARED_RESULT.setDisplayText(text);
    }

    public static String getDisplayText() {
        return SHARED_RESULT.getDisplayText();
    }

    /** The formatted text before fitting; its width is set with setTextWidth. */
    public static void setMeasuredText(String text) {
        SHARED_RESULT.setText(text);
    }

    public static void setTextWidth(float width) {
        SHARED_RESULT.setWidth(width);
    }

    /** The colour of a [Color] section, or null for the cell's own colour. */
    public static void setTextColor(Color color) {
        SHARED_RESULT.setColor(color);
    }

    /** 1 when a text section formatted the value (shown left aligned), else 0. */
    public static void setLayoutHint(int hint) {
        SHARED_RESULT.setLayoutHint(hint);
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
     * A null font falls back to the default font. The viewContext is always reset to a clean viewContext.
     */
    public void setFont(EIOCmpstFont font) {
        // skip when the metrics already belong to the current font
        if(this.font != null && metrics != null && font == this.font &&
                metrics.getFont() == this.font) {
            return;
        }

        this.font = font;
        if(this.font == null) {
            this.font = NumberFormatter.getDefaultFont();
        }
        this.metrics = FontCache.getCmpstMetrics(this.font);
        viewContext = SheetUtils.getCleanView();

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
        NumberUtil.appendFormatted(output, value, type, zeroCount,
                commaSymbols, 0, true);
    }

}
