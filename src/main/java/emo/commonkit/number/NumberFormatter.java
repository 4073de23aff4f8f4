/*
 * Formats spreadsheet values and format strings by routing them to renderer objects chosen by a
 * numeric type code. Each renderer kind is created lazily on first need, stored in a static field
 * and reused; renderNumber and formatText are synchronized and hand back the chosen renderer's
 * FormatResult, which is also kept in the static result field. formatValue decides from vType
 * whether an Object is formatted as a number or as text before dispatching. format takes a
 * separate path that writes a plain string into the static formattedText through formatByType,
 * formatGeneral, formatPercent and formatWithSpec. formatNumber and formatWithPlaceholder validate
 * a format with FormatScanner before producing a string, and reset drops every cached renderer,
 * font and date format.
 */
package emo.commonkit.number;

import com.android.java.awt.Font;

import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOFont;
import emo.doors.DoorsRegistry;
import emo.doors.FontDefaults;
import emo.doors.info.SheetOptions;
import emo.simpletext.view.CharAttrs;
import emo.ss.plugins.editor.font.FontCache;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;
import office.ui.formats.DateFormatStrings;

import java.util.HashMap;
import java.util.Locale;

public class NumberFormatter {
    public static EIOCmpstFont defaultFont;
    /**
     * Holds the last FormatResult handed out; renderNumber replaces it with the chosen renderer's
     * result, and formatValue writes the General text case into it directly.
     */
    public static FormatResult result;
    private static FixedRenderer fixedRenderer;
    private static FractionRenderer fractionRenderer;
    private static ColorNumberFormat exponentRenderer;
    private static FillTextFormat textRenderer;
    private static DigitsRenderer digitsRenderer;
    private static RatioRenderer ratioRenderer;
    private static CurrencyRenderer currencyRenderer;
    private static GeneralNumberRenderer percentRenderer;
    private static RoundingRenderer roundingRenderer;
    private static PatternNumberFormat generalRenderer;
    /**
     * Output slot for the plain-string path; formatGeneral, formatPercent and formatWithSpec
     * assign it and format returns it right after formatByType.
     */
    private static String formattedText;
    public static CharAttrs viewContext;
    /**
     * Date formats keyed by locale name followed by the pattern; created lazily by getDateFormat.
     */
    private static HashMap<String, ESimpleDateFormat> formatCache;
    static String localeChinese = "CHINESE", localeEnglish = "ENGLISH", localeJapanese = "JAPANESE";
    /**
     * Scratch buffer for formatGeneral; it is cleared before each use rather than replaced.
     */
    static StringBuffer buffer = new StringBuffer();

    /**
     * Values below 0 or above 2958465.999999 skip the date logic and use formatGeneral.
     */
    private static void formatWithSpec(double v, boolean hasChinese, NumberFormatParser dateFormat) {
        if(v < 0 || v > 2958465.999999) {
            formatGeneral(v);
            return;
        }
        boolean isTime;
        long last = (long)v;
        // isTime is true when a fraction survives rounding to 15 digits: 2.0 gives a difference of
        // 0, while 2.25 gives 0.25.
        if (NumberUtil.roundToDigits(v, 15) - last > 0) {
            isTime = true;
        }
        else {
            isTime = false;
        }
        String pattern;
        // A missing parsed format also falls back to formatGeneral, after isTime has already been
        // computed.
        if(dateFormat == null) {
            formatGeneral(v);
            return;
        }
        boolean h = dateFormat.hasTimeUnitFlag();
        boolean d = dateFormat.hasDateFormatFlag();
        // With a time unit, timeDateFormat is used when there is also a date flag, when v is at
        // most 1, or when v has a fraction; 45000.0 with only a time unit takes dateFormat
        // instead.
        if(h) {
            if(d || !(v > 1) || isTime) {
                pattern = DateFormatStrings.timeDateFormat;
            } else {
                pattern = DateFormatStrings.dateFormat;
            }
            // Each '-' in the chosen pattern becomes the separator returned by
            // TextUtil.getDecimalSeparator.
            pattern = pattern.replace('-', TextUtil.getDecimalSeparator());
        } else {
            // With neither flag there is no pattern to apply, so the value is formatted as a plain
            // number.
            if(!d) {
                formatGeneral(v);
                pattern = "";
                return;
            } else if(v > 1) {
                pattern = DateFormatStrings.timeDateFormat;
                pattern = pattern.replace('-', TextUtil.getDecimalSeparator());
            } else {
                pattern = DateFormatStrings.timeFormat;
            }
        }

        if(generalRenderer == null) {
            generalRenderer = new PatternNumberFormat();
        }
        // generalRenderer is shared with renderNumber and formatText, so the text-only flag is set
        // again on every call instead of carrying over from an earlier one.
        generalRenderer.setTextOnly(hasChinese);
        formattedText = generalRenderer.formatWithPattern(v, pattern);
    }

    /**
     * Types 4 and 5 treat the format as a date or time, type 6 as a percentage, and type 11
     * chooses by the parsed flags; every other type, and a type 11 format with none of those
     * flags, ends in formatGeneral.
     */
    private static void formatByType(double v, int type, String pattern, boolean hasChinese) {
        String[] result;
        switch(type) {
            case 4:
            case 5:
                NumberFormatParser dateFormat;
                result = NumberFormatClassifier.splitFormatSections(pattern);
                // Only the first section is parsed; when splitting yields no sections, the whole
                // pattern is parsed instead.
                if(result != null && result.length > 0) {
                    dateFormat = NumberFormatParser.parseFormat(result[0]);
                    formatWithSpec(v, hasChinese, dateFormat);
                } else {
                    dateFormat = NumberFormatParser.parseFormat(pattern);
                    formatWithSpec(v, hasChinese, dateFormat);
                }
                return;
            case 6:
                formatPercent(v, pattern);
                return;
            case 11:
                NumberFormatParser parser = NumberFormatParser.parseFormat(pattern);
                if(parser != null && (parser.hasDateFormatFlag() || parser.hasTimeUnitFlag())) {
                    formatWithSpec(v, hasChinese, parser);
                    return;
                }
                if(parser != null && parser.isPercent()) {
                    formatPercent(v, pattern);
                    return;
                }
        }
        formatGeneral(v);

    }

    /**
     * The value is formatted unscaled first, so a null pattern or one without '%' keeps that text;
     * with '%', 0.25 under "0%" is reformatted as 25.0 and "%" is appended.
     */
    private static void formatPercent(double v, String pattern) {
        formatGeneral(v);
        if(pattern != null) {
            int i = pattern.indexOf('%');
            if(i != -1) {
                formatGeneral(v * 100);
                formattedText += "%";
            }
        }

    }
    /**
     * getExponentInfo packs two numbers into one int: the low 16 bits are read as the signed short
     * e and the remaining high bits as v10.
     */
    private static void formatGeneral(double v) {
        int temp = NumberUtil.getExponentInfo(v);
        short e = (short)temp;
        int v10 = temp >> 16;
        int mode, ndigits;
        // Mode 2 is chosen when e exceeds 20, or when e is below -5 and v10 - e exceeds 20; for e
        // = -7 and v10 = 10 the difference is 17, so mode 0 is kept.
        if (e > 20 || (e < -5 && !(v10 - e <= 20))) {
            mode = 2;
            // In mode 2 the digit count is v10 - 1.
            ndigits = v10 - 1;
            buffer.setLength(0);
            if (v < 0) {
                buffer.append('-');
            }
        } else {
            mode = 0;
            // For e of 0 or more, e is incremented first: e = 2 and v10 = 5 give ndigits 5 - 3 =
            // 2, and v10 no larger than the new e gives 0.
            if (e >= 0) {
                e++;
                if(e < v10) {
                    ndigits = v10 - e;
                } else {
                    ndigits = 0;
                }
            } else {
                // For negative e the count is v10 - (e + 1), capped at 19: e = -3 and v10 = 4 give
                // 4 + 2 = 6.
                ndigits = v10 - (e + 1);
                if(ndigits > 19) {
                    ndigits = 19;
                }
            }
            buffer.setLength(0);
            // The minus sign goes into the buffer here, before appendDigits writes to it.
            if (v < 0) {
                buffer.append('-');
            }
        }

        // The packed temp value is passed unchanged, together with the mode and digit count chosen
        // above.
        NumberUtil.appendDigits(buffer, v, mode, temp, ndigits, -1, 0, false);
        formattedText = buffer.toString();
    }

    /**
     * After this, every renderer, the cached font, the date formats and the result are created
     * again on the next use; the buffer is emptied rather than replaced.
     */
    public static void reset() {
        defaultFont = null;
        fixedRenderer = null;
        result = null;
        fractionRenderer = null;
        exponentRenderer = null;
        textRenderer = null;
        digitsRenderer = null;
        ratioRenderer = null;
        currencyRenderer = null;
        percentRenderer = null;
        roundingRenderer = null;
        generalRenderer = null;
        formattedText = null;
        viewContext = null;
        formatCache = null;
        buffer.setLength(0);
    }

    /**
     * Looks up metrics for the font and renders with zero lwsValue and paddingValue and
     * verticalText false.
     */
    public static FormatResult createRenderer(int type, double value, String preLocaleSection,
                                              EIOCmpstFont cmpstFont, CharAttrs view, int theight, boolean hasEnglish) {
        SSCmpstFontMetrics metrics = FontCache.getCmpstFontMetrics(cmpstFont);
        return renderNumber(type, value, preLocaleSection, cmpstFont, metrics, view, theight, 0, false, hasEnglish, 0);
    }

    /**
     * When defaultFont is not set, the main and fallback fonts are loaded by name at
     * FontDefaults.fontSize times Units.scale; a load that returns null is replaced by the
     * sans-serif font or the sheet font, and the parts are combined through
     * FontCache.getCompositeFont.
     */
    public static EIOCmpstFont getDefaultFont() {
        if (defaultFont != null) {
            return defaultFont;
        }
        EIOFont defaultEIOFont = FontDefaults.sheetEIOFont;
        Font sansSerif = FontDefaults.sansEIOFont;
        String sans = FontDefaults.sansFontName;
        String fallback = FontDefaults.fallbackFontName;
        int style = sansSerif.getStyle();
        float scale = FontDefaults.fontSize * Units.scale;
        Font main = FontCache.loadFileFont(sans, style, scale);
        if (main == null) {
            main = sansSerif;
        }
        Font fall = FontCache.loadFileFont(fallback, style, scale);
        if (fall == null) {
            fall = defaultEIOFont;
        }
        return FontCache.getCompositeFont(sansSerif, defaultEIOFont, sansSerif, sansSerif, main, fall);
    }



    /**
     * Returns a plain string rather than a FormatResult; it is read from the static formattedText,
     * which the next formatting call overwrites.
     */
    public static String format(double value, int numType, String localeSection
            , boolean hasChinese) {
        formatByType(value, numType, localeSection, hasChinese);
        return formattedText;
    }

    /**
     * lwsValue, verticalText and paddingValue are forwarded in the positions that
     * BaseNumberRenderer.formatNumber names maxHeight, shrinkToFit and precision; for the type 8
     * GeneralNumberRenderer, a theight of 100 with a paddingValue of 4 gives an availableWidth of
     * 95.
     */
    public static synchronized FormatResult renderNumber(int type, double value,
                                                         String preLocaleSection, EIOCmpstFont cmpstFont,
                                                         SSCmpstFontMetrics metrics, CharAttrs view,
                                                         int theight, int lwsValue,
                                                         boolean verticalText, boolean hasChinese, int paddingValue) {
        if (result == null) {
            result = new FormatResult();
        }
        // The completed flag is cleared on the result left by the previous call; within this
        // method, type 9 is the only branch that sets it to true.
        result.setCompleted(false);
        switch (type) {
            case 0:
                if (fixedRenderer == null) {
                    fixedRenderer = new FixedRenderer(cmpstFont);
                }
                fixedRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = fixedRenderer.getResult();
                break;
            case 1:
            // Types 1 and 6 share one fractionRenderer, and types 0, 9 and all unlisted types
            // share fixedRenderer.
            case 6:
                if (fractionRenderer == null) {
                    fractionRenderer = new FractionRenderer();
                }
                fractionRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = fractionRenderer.getResult();
                break;
            case 2:
                if (exponentRenderer == null) {
                    exponentRenderer = new ColorNumberFormat();
                }
                exponentRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = exponentRenderer.getResult();
                break;
            case 3:
                if (textRenderer == null) {
                    textRenderer = new FillTextFormat();
                }
                textRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = textRenderer.getResult();
                break;
            case 4: {
                // The truncated integer part decides the renderer: -0.5 truncates to 0 and goes to
                // generalRenderer, while -1.5 truncates to -1 and goes to digitsRenderer.
                int year = (int) value;
                if (year >= 0) {
                    if (generalRenderer == null) {
                        generalRenderer = new PatternNumberFormat();
                    }
                    generalRenderer.setTextOnly(hasChinese);
                    generalRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                            theight, lwsValue, verticalText, paddingValue);
                    result = generalRenderer.getResult();
                } else {
                    if (digitsRenderer == null) {
                        digitsRenderer = new DigitsRenderer();
                    }
                    digitsRenderer.setTextOnly(hasChinese);
                    digitsRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                            theight, lwsValue, verticalText, paddingValue);
                    result = digitsRenderer.getResult();
                }
            }
            break;

            case 5:
                if (ratioRenderer == null) {
                    ratioRenderer = new RatioRenderer();
                }
                ratioRenderer.setTextOnly(hasChinese);
                ratioRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = ratioRenderer.getResult();
                break;
            case 7:
                if (currencyRenderer == null) {
                    currencyRenderer = new CurrencyRenderer();
                }
                currencyRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = currencyRenderer.getResult();
                break;
            case 8:
                if (percentRenderer == null) {
                    percentRenderer = new GeneralNumberRenderer();
                }
                percentRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = percentRenderer.getResult();
                break;
            case 9:
                if (fixedRenderer == null) {
                    fixedRenderer = new FixedRenderer(cmpstFont);
                }
                fixedRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = fixedRenderer.getResult();
                // Type 9 marks its result completed and returns at once instead of breaking out of
                // the switch.
                result.setCompleted(true);
                return result;
            case 10:
                if (roundingRenderer == null) {
                    roundingRenderer = new RoundingRenderer();
                }
                roundingRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = roundingRenderer.getResult();
                break;
            case 11:
                if (generalRenderer == null) {
                    generalRenderer = new PatternNumberFormat();
                }
                generalRenderer.setTextOnly(hasChinese);
                generalRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = generalRenderer.getResult();
                break;
            default:
                if (fixedRenderer == null) {
                    fixedRenderer = new FixedRenderer(cmpstFont);
                }
                fixedRenderer.formatNumber(value, preLocaleSection, cmpstFont, metrics, view,
                        theight, lwsValue, verticalText, paddingValue);
                result = fixedRenderer.getResult();
                break;
        }
        return result;
    }

    public static FormatResult formatObject(int vType, Object value, int numType,
                                            String preLocaleSection, EIOCmpstFont cmpstFont,
                                            int theight, boolean hasChinese) {
        // Supplies a fresh clean view from SheetUtils in place of a caller's view.
        CharAttrs defaultView = SheetUtils.getCleanView();
        return formatValue(vType, value, numType, preLocaleSection, cmpstFont, defaultView,
                theight, hasChinese);
    }

    /**
     * A null value gives null. vType 2 and unlisted types are always text; for 0 and 1 the value
     * is cast to Number; for 3 a string is parsed, and NaN or an infinite result sends it down the
     * text path.
     */
    public static FormatResult formatValue(int vType, Object value, int numType,
                                           String preLocaleSection, EIOCmpstFont cmpstFont,
                                           CharAttrs view, int theight, boolean hasChinese) {
        if (value == null) {
            return null;
        }
        double v = 0;
        String text = "";
        boolean noText = true;
        switch (vType) {
            case 2:
                text = value.toString();
                noText = true;
                break;
            case 0:
            case 1:
                v = ((Number) value).doubleValue();
                // An infinite number counts as text, but text stays "", so it is shown as an empty
                // string.
                noText = Double.isInfinite(v);
                break;
            case 3:
                if (value instanceof Number) {
                    v = ((Number) value).doubleValue();
                    noText = Double.isInfinite(v);
                } else {
                    text = value.toString();
                    v = NumberParser.parseDouble(text);
                    noText = !(!Double.isNaN(v) //at this time NaN means a invalid input
                            && !Double.isInfinite(v));
                }
                break;
            default:
                noText = true;
                break;
        }

        SSCmpstFontMetrics metrics = FontCache.getCmpstMetrics(cmpstFont);
        String tempSection;
        // An empty or null section becomes "General" and forces numType to 0.
        if(preLocaleSection == null || preLocaleSection.length() == 0) {
            tempSection = "General";
            numType = 0;
        } else {
            tempSection = preLocaleSection;
        }
        if (noText) {
            // General text bypasses the renderers: the static result is filled directly, measured
            // with metrics.stringWidth, has its font set to null and is marked completed.
            if (tempSection.equals("General")) {
                if (result == null) {
                    result = new FormatResult();
                }
                result.setText(text);
                result.setDisplayText(text);
                result.setWidth(metrics.stringWidth(text));
                result.setFont(null);
                result.setCompleted(true);
                return result;
            }
            // Text under any other section goes to formatText with zero lwsValue and paddingValue
            // and no vertical text.
            return formatText(text, tempSection, cmpstFont, metrics, view, theight, 0, false, 0);

        } else {
            return renderNumber(numType, v, tempSection, cmpstFont, metrics, view, theight, 0,
                    false, hasChinese, 0);
        }
    }

    /**
     * Always formats with generalRenderer, and setTextOnly is not called here, so the text-only
     * flag is whatever the last renderNumber or formatWithSpec call set.
     */
    public static synchronized FormatResult formatText(String value, String preLocaleSection,
                                                       EIOCmpstFont cmpstFont,
                                                       SSCmpstFontMetrics metrics, CharAttrs view,
                                                       int theight, int lwsValue,
                                                       boolean verticalText, int paddingValue) {
        if (generalRenderer == null) {
            generalRenderer = new PatternNumberFormat();
        }
        generalRenderer.formatText(value, preLocaleSection, cmpstFont, metrics, view, theight,
                lwsValue, verticalText, paddingValue);
        return generalRenderer.getResult();
    }

    public static String formatRounded(double value, int digits) {
        if (roundingRenderer == null) {
            roundingRenderer = new RoundingRenderer();
        }
        return roundingRenderer.formatRounded(value, digits);
    }

    /**
     * subLocale 0 maps to Chinese, 2 to Japanese and any other value to English; subLocale 2 with
     * the pattern "yyyy" gives the key "JAPANESEyyyy".
     */
    static ESimpleDateFormat getDateFormat(int subLocale, String pattern) {
        String subLocaleStr;
        switch (subLocale) {
            case 0:
                subLocaleStr = localeChinese;
                break;
            case 2:
                subLocaleStr = localeJapanese;
                break;
            default:
                subLocaleStr = localeEnglish;
                break;

        }
        String key = subLocaleStr + pattern;
        // On the first call the map is created and the lookup is skipped, because the map is still
        // empty; later calls return a cached format for a known key.
        if(formatCache == null) {
            formatCache = new HashMap<String, ESimpleDateFormat>(3);
        } else if(formatCache.containsKey(key)){
            return formatCache.get(key);
        }

        ESimpleDateFormat format;
        switch(subLocale) {
            case 0:
                format = new ESimpleDateFormat(pattern, Locale.CHINA);
                break;
            case 2:
                format = new ESimpleDateFormat(pattern, Locale.JAPAN);
                break;
            default:
                format = new ESimpleDateFormat(pattern, Locale.ENGLISH);
                break;
        }

        formatCache.put(key, format);
        return format;
    }

    public static String getBuiltinFormat(int builtinCode) {
        String format;
        switch (builtinCode) {
            case 0:
                format = "0%";
                break;
            case 5:
                format = "_ * #,##0_ ;_ * -#,##0_ ;_ * \"-\"_ ;_ @_ ";
                break;
            case 3:
                format = "_ \uFFE5* #,##0_ ;_ \uFFE5* -#,##0_ ;_ \uFFE5* \"-\"_ ;_ @_ ";
                break;
            case 2:
                format = "_ \uFFE5* #,##0.00_ ;_ \uFFE5* -#,##0.00_ ;_ \uFFE5* \"-\"??_ ;_ @_ ";
                break;
            case 4:
                format = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
                break;
            default:
                format = "General";
        }
        return format;
    }

    /**
     * Each ';'-delimited section is scanned with value 0 on the shared scanner, and the first
     * error rejects the format; at most three semicolons are allowed, so "0;0;0;@" passes and
     * "0;0;0;@;0" fails.
     */
    private static boolean validateFormat(FormatScanner scanner, String preLocaleSection, boolean hasChinese) {
        String section = preLocaleSection;
        int len = section.length();
        // An empty section becomes "General", and because len was taken before this step, the loop
        // is skipped and "General" is scanned as the last part.
        if(preLocaleSection == null || preLocaleSection.length() == 0) {
            section = "General";
        }
        int i = 0, j = 0, t = 0;
        for(; t<len; t++) {
            char c = section.charAt(t);
            if(c == ';') {
                if(i > 3) {
                    return false;
                }
                scanner.scan(section.substring(j, t),0, NumberFormatter.getDefaultFont(),
                        SheetUtils.getCleanView(), 0, hasChinese, 0, false, 0);
                if(scanner.hasError()) {
                    return false;
                }
                j = t + 1;
                i++;
            }
        }
        if(i > 3) {
            return false;
        }
        String last = section.substring(j);
        // Text after the final ';' is scanned only when it is non-empty, so a trailing ';' adds no
        // empty section to the check.
        if(last != null && last.length() > 0) {

            scanner.scan(last, 0, NumberFormatter.getDefaultFont(),
                    SheetUtils.getCleanView(), 0, hasChinese, 0, false, 0);
            if(scanner.hasError()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The format is validated first, then rescanned whole with value 0 and the 0x3E8 argument that
     * formatNumber also passes; an error or unsupported part gives null.
     */
    public static String formatWithPlaceholder(String pablance, String formatSection) {
        boolean hasChinese = SheetOptions.isDoorsUnitSet(DoorsRegistry.getUnitType());
        FormatScanner scanner = new FormatScanner();
        if(!validateFormat(scanner, formatSection, hasChinese)) {
            return null;
        }
        scanner.scan(formatSection, 0, NumberFormatter.getDefaultFont(),
                SheetUtils.getCleanView(), 0x3E8, hasChinese, 0, false, 0);
        if(scanner.hasError() || scanner.hasUnsupported()) {
            return null;
        }
        // Without an '@' text placeholder, the input is returned unchanged.
        if(formatSection.indexOf('@') == -1) {
            return pablance;
        }

        //support replace content of format string
        StringBuffer value = scanner.getBuffer();
        int i = 0;
        // Each '*' is removed together with the character after it, and the scan restarts from the
        // start: "a*-b" becomes "ab"; a lone '*' at the end stays, because the loop stops one
        // short of the end.
        while(i < value.length() - 1) {
            char c = value.charAt(i);
            if(c == '*') {
                value.deleteCharAt(i);
                value.deleteCharAt(i);
                i = 0;
                continue;
            }
            i++;
        }
        // pablance is inserted as literal text.
        return new String(value).replace("0", pablance);
    }

    /**
     * Runs the same validation and scan as formatWithPlaceholder, but with the real value, and
     * returns null on any error or unsupported part.
     */
    public static String formatNumber(double value, String formatSection) {
        boolean hasChinese = SheetOptions.isDoorsUnitSet(DoorsRegistry.getUnitType());
        FormatScanner scanner = new FormatScanner();
        if(!validateFormat(scanner, formatSection, hasChinese)) {
            return null;
        }
        scanner.scan(formatSection, value, NumberFormatter.getDefaultFont(),
                SheetUtils.getCleanView(), 0x3E8, hasChinese, 0, false, 0);
        if(scanner.hasError() || scanner.hasUnsupported()) {
            return null;
        }

        StringBuffer buf = scanner.getBuffer();
        int i = 0;
        while(i < buf.length() - 1) {
            char c = buf.charAt(i);
            if(c == '*') {
                buf.deleteCharAt(i);
                buf.deleteCharAt(i);
                i = 0;
                continue;
            }
            i++;
        }
        String result = buf.toString();
        //in case "-0"
        if("-0".equals(result)) {
            result = "0";
        }
        // Each pair of spaces becomes one space without overlapping, so four spaces become two
        // rather than one.
        if(scanner.shouldCollapseSpaces()) {
            result = result.replaceAll("  ", " ");
        }
        return result;
    }

}
