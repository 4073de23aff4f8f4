package emo.commonkit.font;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;

import doc.model.api.Document2;

import emo.commonkit.i18n.IBreakIterator;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.ESegment;
import emo.simpletext.view.CharAttrs;

import java.text.Bidi;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Character classes and font names for text layout, and the font tables of books.
 *
 * <p>Character classes: getCharFlags (and its other names getCharClass, getCharCode) packs the
 * class of a character in the top four bits, a width cache row in bits 16 to 23 and the slot in
 * the row in the low byte. Classes: 0 Latin-1, 1 other characters of the Western font, 2
 * monospaced in the Western font, 3 symbol-font characters (private table of the Western font),
 * 4 Arabic, 5 East Asian punctuation (private table of the Asian font), 6 East Asian ideographs
 * and syllables (monospaced in the Asian font), 7 kana and full-width forms (measured in the
 * Asian font). Rows of classes 3 and 5 index the 25-row private table, the others the 73-row
 * width cache; charCounts gives each row's slot count.
 *
 * <p>Flag bits used by the flag helpers: 2 (value 4) reserved-font text, 27 spacing applies,
 * 24 and 28 run markers of the text views.
 */
public final class FontUtil {

    private FontUtil() {
    }

    /** Slot count of each width-cache row. */
    public static final int[] charCounts = new int[73];

    static {
        for (int i = 0; i < charCounts.length; i++) {
            charCounts[i] = 256;
        }
    }

    /** First char of each cached 256-char block, by row; -1 marks a row not used. */
    private static final int[] ROW_BLOCKS = {
            0x0000, 0x0100, 0x0200, 0x0300, 0x0400, 0x0500, 0x0600, 0x0700, 0x0e00, 0x1e00,
            0x1f00, 0x2000, 0x2100, 0x2200, 0x2300, 0x2500, 0x2600, 0xfb00, 0xfe00, 0x0900,
            0x3000, 0xff00, 0x2400, 0x2700, 0x0800, 0x0a00, 0x0b00, 0x0c00, 0x0d00, 0x1000};

    /** The script value the style managers store for East Asian text. */
    public static final boolean FAR_EAST_SCRIPT = true;

    /** Whether text without a script attribute is East Asian. */
    public static boolean farEastDefault = true;

    /** Same setting as farEastDefault under the name the style managers read. */
    public static boolean farEastScript = true;

    /** Punctuation that may not start a line when no document setting is given. */
    public static final String DEFAULT_PUNCTUATION =
            "!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033"
                    + "\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e"
                    + "\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c"
                    + "\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0";

    /** Punctuation that may not end a line when no document setting is given. */
    public static final String defaultEndPunctuation =
            "$([{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59"
                    + "\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5";

    /** Font names the font menus list; names outside it are not applied by the name helper. */
    public static final Set<String> knownFontNames = Collections.synchronizedSet(new HashSet<String>());

    /** Families whose ASCII widths come from the font itself rather than from a similar font. */
    public static final Set<String> nameSet = Collections.synchronizedSet(new HashSet<String>());

    /** Whether font names are shown and converted by their English names. */
    public static boolean useEnglishNames = !Locale.getDefault().getLanguage().equals("zh");

    private static final Map<Object, Boolean> changedBooks = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

    private static final String[][] SIMILAR_FONTS = {
            {"Arial", "sans-serif"}, {"Helvetica", "sans-serif"}, {"Calibri", "sans-serif"},
            {"Verdana", "sans-serif"}, {"Tahoma", "sans-serif"}, {"Segoe UI", "sans-serif"},
            {"Times New Roman", "serif"}, {"Times", "serif"}, {"Cambria", "serif"}, {"Georgia", "serif"},
            {"Courier New", "monospace"}, {"Courier", "monospace"}, {"Consolas", "monospace"},
            {"\u5b8b\u4f53", "Noto Sans CJK SC"}, {"SimSun", "Noto Sans CJK SC"},
            {"\u9ed1\u4f53", "Noto Sans CJK SC"}, {"SimHei", "Noto Sans CJK SC"},
            {"\u5fae\u8f6f\u96c5\u9ed1", "Noto Sans CJK SC"}, {"Microsoft YaHei", "Noto Sans CJK SC"},
            {"\u6977\u4f53", "Noto Sans CJK SC"}, {"KaiTi", "Noto Sans CJK SC"},
            {"\u4eff\u5b8b", "Noto Sans CJK SC"}, {"FangSong", "Noto Sans CJK SC"},
            {"MS Mincho", "Noto Sans CJK JP"}, {"MS Gothic", "Noto Sans CJK JP"},
            {"Batang", "Noto Sans CJK KR"}, {"Gulim", "Noto Sans CJK KR"}, {"Malgun Gothic", "Noto Sans CJK KR"},
            {"PMingLiu", "Noto Sans CJK TC"}, {"MingLiU", "Noto Sans CJK TC"}};

    private static final String[] SYMBOL_FONTS = {"Symbol", "Wingdings", "Wingdings 2", "Wingdings 3", "Webdings",
            "Marlett", "MT Extra"};

    // ------------------------------------------------------------------ flags

    public static boolean hasFlag(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    public static int setFlag(int flags, int bit) {
        return flags | (1 << bit);
    }

    /** Default measuring mode: the advance side of the font (no French spacing). */
    public static boolean defaultFlag() {
        return false;
    }

    public static boolean isDefaultRendering() {
        return false;
    }

    public static boolean getDefaultAsianFlag() {
        return false;
    }

    public static boolean getDefaultForString() {
        return false;
    }

    public static boolean getRenderContext() {
        return false;
    }

    public static boolean isAntialias() {
        return true;
    }

    public static boolean isDefaultFarEast() {
        return farEastDefault;
    }

    public static boolean isFarEastDefault() {
        return farEastDefault;
    }

    // ------------------------------------------------------------------ character classes

    public static int getCharFlags(char c, boolean french, int flags) {
        int cls = charClass(c, flags);
        int row;
        if (cls == 3) {
            row = 0;
        } else if (cls == 5) {
            row = 1;
        } else if (cls == 2 || cls == 6) {
            row = 0;
        } else {
            row = rowOf(c);
            if (row < 0) {
                return 0x20000000 | (c & 0xff);
            }
        }
        return (cls << 28) | (row << 16) | (c & 0xff);
    }

    /** Reserved-font text is measured by its low byte in the Latin-1 row. */
    public static int getReservedFlags(char c, boolean french) {
        return c & 0xff;
    }

    private static int rowOf(char c) {
        int block = c & 0xff00;
        for (int i = 0; i < ROW_BLOCKS.length; i++) {
            if (ROW_BLOCKS[i] == block) {
                return i;
            }
        }
        return -1;
    }

    private static int charClass(char c, int flags) {
        if ((flags & 4) != 0) {
            return 0;
        }
        if (c < 0x100) {
            return 0;
        }
        if (c >= 0xf000 && c <= 0xf0ff) {
            return 3;
        }
        if (isArabic(c)) {
            return 4;
        }
        if (c >= 0x3000 && c <= 0x303f) {
            return 5;
        }
        if (isIdeograph(c) || isKoreanChar(c) || isEudcChar(c)) {
            return 6;
        }
        if ((c >= 0x3040 && c <= 0x30ff) || (c >= 0xff00 && c <= 0xffef)) {
            return 7;
        }
        return rowOf(c) >= 0 ? 1 : 2;
    }

    private static boolean isIdeograph(char c) {
        return (c >= 0x4e00 && c <= 0x9fff) || (c >= 0x3400 && c <= 0x4dbf) || (c >= 0xf900 && c <= 0xfaff)
                || (c >= 0x3100 && c <= 0x31ff) || (c >= 0x3200 && c <= 0x33ff) || (c >= 0xfe30 && c <= 0xfe4f);
    }

    public static boolean isCjkChar(char c) {
        return isIdeograph(c) || (c >= 0x3000 && c <= 0x30ff) || isKoreanChar(c) || (c >= 0xff00 && c <= 0xffef);
    }

    public static boolean isAsianChar(char c) {
        return isCjkChar(c) || isEudcChar(c);
    }

    /**
     * Characters set in the Asian font. With farEast the characters of ambiguous width (quotes,
     * dashes, ellipsis, middle dot) count too.
     */
    public static boolean isAsianChar(char c, boolean farEast) {
        return isAsianChar(c) || (farEast && isAmbiguous(c));
    }

    public static boolean isAsianChar(char c, boolean farEast, int flags) {
        if ((flags & 4) != 0) {
            return false;
        }
        return isAsianChar(c, farEast);
    }

    /**
     * Whether the text begins with an East Asian character (the spelling checker's test on the
     * first character of an error: the English checker leaves such text unmarked).
     */
    public static boolean e(String text) {
        return text != null && text.length() > 0 && isAsianChar(text.charAt(0));
    }

    private static boolean isAmbiguous(char c) {
        return c == '\u2018' || c == '\u2019' || c == '\u201c' || c == '\u201d' || c == '\u2014' || c == '\u2026'
                || c == '\u00b7' || c == '\u2015' || c == '\u00a7' || c == '\u00d7' || c == '\u00f7'
                || (c >= 0x2460 && c <= 0x24ff) || (c >= 0x2500 && c <= 0x257f) || (c >= 0x25a0 && c <= 0x25ff)
                || (c >= 0x2605 && c <= 0x2606) || (c >= 0x2190 && c <= 0x2199);
    }

    public static boolean isFarEastChar(char c) {
        return isAsianChar(c, farEastDefault);
    }

    public static boolean isFarEastChar(char c, boolean farEast) {
        return isAsianChar(c, farEast);
    }

    /** Characters that set the far-east script on the run they are typed into. */
    public static boolean needsFarEastScript(char c) {
        return isAsianChar(c, true);
    }

    /** Double-byte characters whose Asian font lacks them fall back to a CJK font. */
    public static boolean needsAsiaFallback(char c) {
        return isCjkChar(c) && !isKoreanChar(c);
    }

    /** Full-width Latin letters and digits take the Asian font's name for the Latin slot. */
    public static boolean usesAsiaNameForLatin(char c) {
        return c >= 0xff01 && c <= 0xff5e;
    }

    public static boolean isDoubleByteChar(char c, boolean farEast) {
        return c > 0xff && (isAsianChar(c, farEast) || c >= 0x2000);
    }

    public static boolean isKoreanChar(char c) {
        return (c >= 0xac00 && c <= 0xd7a3) || isKoreanJamo(c);
    }

    public static boolean isKoreanJamo(char c) {
        return (c >= 0x1100 && c <= 0x11ff) || (c >= 0x3130 && c <= 0x318f) || (c >= 0xa960 && c <= 0xa97f)
                || (c >= 0xd7b0 && c <= 0xd7ff);
    }

    public static boolean isKoreanSymbol(char c) {
        return (c >= 0x3200 && c <= 0x321e) || (c >= 0x3260 && c <= 0x327f);
    }

    public static boolean isEudcChar(char c) {
        return c >= 0xe000 && c <= 0xf8ff && !(c >= 0xf000 && c <= 0xf0ff);
    }

    public static boolean isSymbolChar(char c) {
        return (c >= 0xf000 && c <= 0xf0ff) || (c >= 0x2700 && c <= 0x27bf) || (c >= 0x2600 && c <= 0x26ff);
    }

    public static boolean isMathChar(char c) {
        return (c >= 0x2200 && c <= 0x22ff) || (c >= 0x27c0 && c <= 0x27ef) || (c >= 0x2980 && c <= 0x2aff)
                || (c >= 0x2100 && c <= 0x214f && Character.isLetter(c));
    }

    public static boolean isLatinChar(char c) {
        return c < 0x250 || (c >= 0x1e00 && c <= 0x1eff);
    }

    public static boolean isArabic(char c) {
        return (c >= 0x0600 && c <= 0x06ff) || (c >= 0x0750 && c <= 0x077f) || (c >= 0x08a0 && c <= 0x08ff)
                || (c >= 0xfb50 && c <= 0xfdff) || (c >= 0xfe70 && c <= 0xfeff);
    }

    public static boolean isRtl(char c) {
        byte d = Character.getDirectionality(c);
        return d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static boolean isLeftToRight(char c) {
        return Character.getDirectionality(c) == Character.DIRECTIONALITY_LEFT_TO_RIGHT;
    }

    public static boolean isNeutral(char c) {
        switch (Character.getDirectionality(c)) {
            case Character.DIRECTIONALITY_WHITESPACE:
            case Character.DIRECTIONALITY_OTHER_NEUTRALS:
            case Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR:
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR:
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR:
            case Character.DIRECTIONALITY_SEGMENT_SEPARATOR:
            case Character.DIRECTIONALITY_PARAGRAPH_SEPARATOR:
                return true;
            default:
                return false;
        }
    }

    /** Scripts shaped or reordered by the layout: right-to-left, Indic, Thai and Lao. */
    public static boolean isComplexChar(char c) {
        return isRtl(c) || (c >= 0x0900 && c <= 0x0dff) || (c >= 0x0e00 && c <= 0x0eff)
                || (c >= 0x1780 && c <= 0x17ff);
    }

    public static boolean isComplexScript(String text, int start) {
        if (text == null) {
            return false;
        }
        for (int i = Math.max(0, start); i < text.length(); i++) {
            if (isComplexChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Characters drawn with the Western font. */
    public static boolean isNormalFont(char c) {
        return !isAsianChar(c) && !isArabic(c);
    }

    public static boolean isWideChar(char c) {
        return !isNarrowChar(c) && (isCjkChar(c) || (c >= 0xff01 && c <= 0xff60) || (c >= 0xffe0 && c <= 0xffe6));
    }

    /** Characters of narrow East Asian width: printable ASCII and the half-width forms. */
    public static boolean isNarrowChar(char c) {
        return (c >= 0x20 && c <= 0x7e) || (c >= 0xff61 && c <= 0xffdc) || (c >= 0xffe8 && c <= 0xffee);
    }

    public static boolean isHalfWidthChar(char c) {
        return !isWideChar(c);
    }

    /** Full-width forms that a fallback font may lack (drawn then as their ASCII twin). */
    public static boolean isWideFallbackChar(char c) {
        return c >= 0xff01 && c <= 0xff5e;
    }

    /** The ASCII twin of a full-width form; other characters are returned as they are. */
    public static char mapChar(char c) {
        if (c >= 0xff01 && c <= 0xff5e) {
            return (char) (c - 0xfee0);
        }
        if (c == '\u3000') {
            return ' ';
        }
        return c;
    }

    public static boolean isSpaceLike(char c) {
        return c == ' ' || c == '\u00a0' || c == '\u3000' || (c >= '\u2000' && c <= '\u200a') || c == '\u202f'
                || c == '\u205f';
    }

    public static boolean isNoBreakSpace(char c, int flags) {
        return c == '\u00a0' || c == '\u202f' || c == '\u2007';
    }

    public static boolean isNonSpaceChar(char c) {
        return !isSpaceLike(c) && c != '\t';
    }

    public static boolean isControlChar(char c) {
        return (c >= 0x200b && c <= 0x200f) || (c >= 0x202a && c <= 0x202e) || (c >= 0x2060 && c <= 0x2064)
                || (c >= 0x2066 && c <= 0x2069) || c == 0xfeff || c == 0x061c;
    }

    public static boolean isZeroWidth(char c) {
        return isControlChar(c) || Character.getType(c) == Character.NON_SPACING_MARK
                || Character.getType(c) == Character.ENCLOSING_MARK;
    }

    /** Characters measured on their own path: control and format characters. */
    public static boolean isSpecialChar(char c) {
        return isControlChar(c) || Character.getType(c) == Character.FORMAT;
    }

    public static boolean isSpecialCharAt(String text, int index) {
        return text != null && index >= 0 && index < text.length() && isComplexChar(text.charAt(index));
    }

    /** Symbol-font characters stored in the private 0xF0xx page. */
    public static boolean isReservedChar(char c, int flags) {
        return (c & 0xff00) == 0xf000;
    }

    /** With an Arabic font, Latin letters and digits still use the Latin metrics. */
    public static boolean isLatinOverride(char c, int flags) {
        return c < 0x250 && Character.isLetterOrDigit(c);
    }

    public static boolean isPunctuation(char c) {
        switch (Character.getType(c)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }

    public static boolean isBlankBullet(char c) {
        return c == 0 || c == ' ' || c == '\u3000' || c == '\u00a0';
    }

    public static boolean isAlef(char c) {
        return c == '\u0622' || c == '\u0623' || c == '\u0625' || c == '\u0627';
    }

    public static boolean isLigatureChar(char c) {
        return c >= 0xfef5 && c <= 0xfefc;
    }

    public static boolean canDisplay(char c, boolean farEast) {
        return Character.isDefined(c) && !Character.isISOControl(c) && !isControlChar(c)
                && (c < 0xe000 || c > 0xf8ff || isReservedChar(c, 0));
    }

    // ------------------------------------------------------------------ line breaking and justification

    /** A line may break between the two characters when one of them is East Asian. */
    public static boolean isBreakable(char c1, char c2) {
        if (!isCjkChar(c1) && !isCjkChar(c2)) {
            return false;
        }
        return DEFAULT_PUNCTUATION.indexOf(c2) < 0 && defaultEndPunctuation.indexOf(c1) < 0;
    }

    /** Text of fields and special runs (marked by a leading private-use mark) never splits. */
    public static boolean isSpecialText(String text) {
        return text != null && text.length() > 0 && text.charAt(0) >= 0xe000 && text.charAt(0) <= 0xf8ff;
    }

    /** Closing punctuation that may hang past the line end; type 13 is the strict rule. */
    public static boolean isHangingPunctuation(char c, int type) {
        switch (c) {
            case '\u3001':
            case '\u3002':
            case '\uff0c':
            case '\uff0e':
                return true;
            case ',':
            case '.':
                return type != 13;
            default:
                return false;
        }
    }

    /** Two adjacent punctuation marks whose blank halves may be squeezed together. */
    public static boolean canCompress(char last, char first) {
        return isTightChar(last, false, 0) && isTightChar(first, false, 0);
    }

    /** Full-width punctuation with a blank half. */
    public static boolean isTightChar(char c, boolean multiLine, int flags) {
        return "\u3001\u3002\uff0c\uff0e\uff1a\uff1b\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3010\u3011"
                .indexOf(c) >= 0 || c == '\uff08' || c == '\uff09' || c == '\u201c' || c == '\u201d';
    }

    public static boolean isAdjustablePunctuation(char c, boolean multiLine) {
        return isWideChar(c) && isPunctuation(c);
    }

    public static boolean isJustifyBreak(char c, boolean multiLine) {
        return isCjkChar(c) || isSpaceLike(c);
    }

    public static boolean canDistribute(char c, boolean eastAsian) {
        return eastAsian || isWideChar(c);
    }

    public static boolean canExpandAfter(char c) {
        return isCjkChar(c) && DEFAULT_PUNCTUATION.indexOf(c) < 0 || isSpaceLike(c);
    }

    public static boolean canExpandAt(char c, boolean multiLine) {
        return isCjkChar(c) || isSpaceLike(c);
    }

    public static boolean isNoExpandChar(char c) {
        return isControlChar(c) || c == '\t' || c == '\n' || c == '\r' || isZeroWidth(c);
    }

    public static boolean isNoStretch(char c) {
        return isNoExpandChar(c) || isArabic(c);
    }

    /**
     * Justification levels of a line, one byte a character: priority in bits 2 and up, the
     * stretch type in the low two bits (0 never, 1 between characters, 2 spaces). Null when
     * nothing can stretch.
     */
    public static byte[] getJustifyLevels(char[] text) {
        if (text == null || text.length == 0) {
            return null;
        }
        byte[] levels = new byte[text.length];
        boolean any = false;
        int last = text.length - 1;
        while (last >= 0 && (isSpaceLike(text[last]) || text[last] == '\n' || text[last] == '\r')) {
            last--;
        }
        for (int i = 0; i < last; i++) {
            char c = text[i];
            if (isSpaceLike(c)) {
                levels[i] = (byte) ((3 << 2) | 2);
            } else if (isCjkChar(c) && DEFAULT_PUNCTUATION.indexOf(text[i + 1]) < 0) {
                levels[i] = (byte) ((2 << 2) | 1);
            } else if (isWideChar(c)) {
                levels[i] = (byte) ((1 << 2) | 1);
            } else {
                continue;
            }
            any = true;
        }
        return any ? levels : null;
    }

    /** The word iterator the text tools walk words with. */
    public static IBreakIterator getWordIterator() {
        return emo.commonkit.i18n.BreakIterator.getWordInstance();
    }

    /**
     * The offset of the last break opportunity before index in the segment: after a space or
     * between East Asian characters; 0 when there is none.
     */
    public static int findBreakOffset(ESegment segment, int index) {
        char[] text = segment.toCharArray();
        int end = Math.min(index, text.length);
        for (int i = end - 1; i > 0; i--) {
            if (isSpaceLike(text[i - 1]) || isBreakable(text[i - 1], text[i])) {
                return i;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ character conversion

    /** Digit shapes: mode 1 Arabic-Indic, 2 extended Arabic-Indic, other modes Western. */
    public static void convertDigits(char[] chars, int offset, int length, int mode) {
        int end = Math.min(chars.length, offset + length);
        for (int i = offset; i < end; i++) {
            char c = chars[i];
            int d = c >= '0' && c <= '9' ? c - '0' : c >= '\u0660' && c <= '\u0669' ? c - '\u0660'
                    : c >= '\u06f0' && c <= '\u06f9' ? c - '\u06f0' : -1;
            if (d < 0) {
                continue;
            }
            chars[i] = (char) (mode == 1 ? '\u0660' + d : mode == 2 ? '\u06f0' + d : '0' + d);
        }
    }

    public static void normalizeChars(char[] chars, int offset, int length, int mode) {
        int end = Math.min(chars.length, offset + length);
        for (int i = offset; i < end; i++) {
            if (chars[i] == '\u00ad') {
                chars[i] = '\u2011';
            }
        }
    }

    /** Mirrors paired characters of right-to-left text in place. */
    public static void mirrorChars(char[] chars, int offset, int length, int mode) {
        String pairs = "()<>[]{}\u00ab\u00bb\u2039\u203a";
        int end = Math.min(chars.length, offset + length);
        for (int i = offset; i < end; i++) {
            int p = pairs.indexOf(chars[i]);
            if (p >= 0) {
                chars[i] = pairs.charAt(p ^ 1);
            }
        }
    }

    /** Reorders a run of characters into visual order (Unicode bidirectional algorithm). */
    public static void reorderBidi(char[] chars, int offset, int length, int mode) {
        reorderText(chars, offset, length, mode, false);
    }

    public static void reorderChars(char[] chars, int offset, int length, int mode) {
        reorderText(chars, offset, length, mode, false);
    }

    /** Mirrors the paired characters of right-to-left runs before the runs are reordered. */
    public static void prepareBidi(char[] chars, int offset, int length, int mode) {
        prepareBidiChars(chars, offset, length, mode, false);
    }

    public static void prepareBidiChars(char[] chars, int offset, int length, int mode, boolean rtl) {
        int end = Math.min(chars.length, offset + length);
        if (end - offset <= 0 || (!rtl && !Bidi.requiresBidi(chars, offset, end))) {
            return;
        }
        Bidi bidi = new Bidi(chars, offset, null, 0, end - offset,
                rtl ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        for (int r = 0; r < bidi.getRunCount(); r++) {
            if ((bidi.getRunLevel(r) & 1) != 0) {
                mirrorChars(chars, offset + bidi.getRunStart(r), bidi.getRunLimit(r) - bidi.getRunStart(r), mode);
            }
        }
    }

    /**
     * Mirrors and reorders the characters into visual order; with rtl the paragraph runs right
     * to left. Text without right-to-left characters stays as it is.
     */
    public static void reorderText(char[] chars, int offset, int length, int mode, boolean rtl) {
        int end = Math.min(chars.length, offset + length);
        if (end - offset <= 1 || (!rtl && !Bidi.requiresBidi(chars, offset, end))) {
            return;
        }
        prepareBidiChars(chars, offset, length, mode, rtl);
        char[] run = new char[end - offset];
        System.arraycopy(chars, offset, run, 0, run.length);
        Bidi bidi = new Bidi(run, 0, null, 0, run.length,
                rtl ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        emo.commonkit.i18n.BidiUtils.changeLogicalToVisualText(bidi, run, rtl ? 1 : 0, (byte) (rtl ? 1 : 0));
        System.arraycopy(run, 0, chars, offset, run.length);
    }

    public static void shapeText(char[] chars, int offset, int length, int mode, boolean joint) {
        convertDigits(chars, offset, length, mode);
    }

    public static void shapeComplexText(char[] chars, int offset, int length, int mode, boolean joint) {
        convertDigits(chars, offset, length, mode);
    }

    public static void adjustChars(char[] chars, int offset, int length, int mode, boolean joint) {
        convertDigits(chars, offset, length, mode);
    }

    // ------------------------------------------------------------------ font names

    public static String normalizeName(String name) {
        return name == null ? null : name.trim();
    }

    public static String normalizeFontName(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        if (n.startsWith("@")) {
            n = n.substring(1);
        }
        return n;
    }

    public static String resolveFamily(String family) {
        String n = normalizeFontName(family);
        return n == null || n.length() == 0 ? FontFileParseKit.defaultFamilies[0] : n;
    }

    public static boolean isValidFontName(String name) {
        return name != null && name.trim().length() > 0;
    }

    public static boolean isAvailableFont(String name) {
        if (!isValidFontName(name)) {
            return false;
        }
        String n = normalizeFontName(name);
        return FontFileParseKit.fontPaths.containsKey(n) || FontFileParseKit.loadedFamilies.contains(n)
                || FontFileParseKit.systemFamilies.contains(n);
    }

    private static String similarOf(String name) {
        for (String[] pair : SIMILAR_FONTS) {
            if (pair[0].equalsIgnoreCase(name)) {
                return pair[1];
            }
        }
        return null;
    }

    /** The installed font that stands in for the name; the name itself when it is installed. */
    public static String getSimilarFontName(String name, boolean asian) {
        if (!isValidFontName(name)) {
            return asian ? FontFileParseKit.defaultFamilies[1] : FontFileParseKit.defaultFamilies[0];
        }
        String n = normalizeFontName(name);
        if (isAvailableFont(n)) {
            return n;
        }
        String s = similarOf(n);
        if (s != null) {
            return s;
        }
        return asian ? FontFileParseKit.defaultFamilies[1] : FontFileParseKit.defaultFamilies[0];
    }

    public static String getRealFontName(String name) {
        return getSimilarFontName(name, isAsianFamily(name));
    }

    /** The system font a document font is shown in; null when the font itself is installed. */
    public static String getSystemFontName(String name, boolean asian) {
        if (!isValidFontName(name) || isAvailableFont(name)) {
            return null;
        }
        return getSimilarFontName(name, asian);
    }

    public static String getDisplayFontName(String name, boolean localized) {
        if (name == null) {
            return null;
        }
        return localized && !useEnglishNames ? FontFileParseKit.getLocalizedName(name) : name;
    }

    /** A stand-in name with the same metrics, or null when none is known. */
    public static String getCompatibleFontName(String name) {
        return name == null ? null : similarOf(normalizeFontName(name));
    }

    /** The linked (substitute) family of a font, or null when it has none. */
    public static String getLinkName(String name) {
        if (!isValidFontName(name) || isAvailableFont(name)) {
            return null;
        }
        return similarOf(normalizeFontName(name));
    }

    public static String findLinkName(String name, boolean latin) {
        return getLinkName(name);
    }

    public static boolean isSymbolFont(String name) {
        if (name == null) {
            return false;
        }
        for (String s : SYMBOL_FONTS) {
            if (s.equalsIgnoreCase(name.trim())) {
                return true;
            }
        }
        return FontFileParseKit.symbolFamilies != null && FontFileParseKit.symbolFamilies.contains(name);
    }

    /** The font at scale times its size. */
    public static Font scaleFont(Font font, float scale) {
        return font == null ? null : FontCache.deriveScaledFont(font, font.getSize2D() * scale);
    }

    public static boolean isExportableFont(String name) {
        return isValidFontName(name) && !isSymbolFont(name);
    }

    public static boolean isAsianFamily(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (isCjkChar(name.charAt(i))) {
                return true;
            }
        }
        String s = similarOf(name.trim());
        return s != null && s.contains("CJK") || name.contains("CJK") || name.contains("Mincho")
                || name.contains("Gothic") || name.contains("Ming") || name.contains("Sim");
    }

    /** The family byte of a font: 1 roman, 2 swiss, 3 modern (monospaced), 5 decorative. */
    public static byte getFontType(String name) {
        String s = name == null ? null : similarOf(name.trim());
        if (isSymbolFont(name)) {
            return 5;
        }
        if ("monospace".equals(s)) {
            return 3;
        }
        if ("serif".equals(s)) {
            return 1;
        }
        return 2;
    }

    /** The Western or Asian default font for a character. */
    public static String getFontOfChar(char c) {
        return isAsianChar(c) ? FontFileParseKit.defaultFamilies[1] : FontFileParseKit.defaultFamilies[0];
    }

    public static boolean isSpecialLanguage(String languageTag) {
        if (languageTag == null) {
            return false;
        }
        String l = languageTag.toLowerCase(Locale.ROOT);
        return l.startsWith("ar") || l.startsWith("he") || l.startsWith("fa") || l.startsWith("ur");
    }

    public static Font createFont(String name, int style, float size) {
        return FontCache.getFontBySize(name, style, size);
    }


    // ------------------------------------------------------------------ measuring

    public static Font getFont(String name, int style, float size) {
        return FontCache.getEIOFontByName(name, style, size);
    }

    /** The metrics of font (cached). */
    public static FontMetrics getFontMetrics(Font font) {
        return FontCache.getMetrics(font);
    }

    public static float getCharWidthFor(EIOCmpstFontMetrics metrics, char c, CharAttrs attrs, boolean french,
            int flags) {
        return metrics.charWidth(c, attrs, french, flags);
    }

    /** A no-break space is measured as a plain space of the Western font. */
    public static float getLatinWidth(EIOCmpstFontMetrics metrics, char c, CharAttrs attrs, boolean french,
            int flags, boolean noBreakSpace) {
        return metrics.charWidth_Latin(noBreakSpace ? ' ' : c, attrs, french, flags);
    }

    /** Width of a character outside the basic plane (a surrogate pair). */
    public static float getCodePointWidth(EIOCmpstFontMetrics metrics, int codePoint, CharAttrs attrs, int flags) {
        char[] pair = Character.toChars(codePoint);
        return metrics.charsWidth_emoji(pair, 0, pair.length, attrs, false, flags);
    }

    public static boolean isNonAsianFont(String family) {
        return !isAsianFamily(family);
    }

    // ------------------------------------------------------------------ font tables of books

    private static SharedAttrLib lib(DoorsWorkbook book) {
        return book == null ? null : book.getSharedAttrLib();
    }

    public static void addFont(SharedAttrLib lib, FontInfo info) {
        if (lib == null || info == null || findFont(lib, info.getName()) != null) {
            return;
        }
        lib.addValue(SharedAttrLib.FONT_INFO_TYPE, info);
        changedBooks.put(lib, Boolean.TRUE);
    }

    public static void addFont(DoorsWorkbook book, FontInfo info) {
        addFont(lib(book), info);
    }

    public static void registerFont(DoorsWorkbook book, FontInfo info) {
        addFont(lib(book), info);
    }

    public static void registerFonts(SharedAttrLib lib, FontInfo[] infos) {
        if (infos != null) {
            for (FontInfo f : infos) {
                addFont(lib, f);
            }
        }
    }

    public static void registerFonts(DoorsWorkbook book, FontInfo[] infos) {
        registerFonts(lib(book), infos);
    }

    public static void addFontMapping(DoorsWorkbook book, FontInfo info) {
        addFont(lib(book), info);
    }

    private static FontInfo findFont(SharedAttrLib lib, String name) {
        FontInfo[] fonts = lib == null ? null : lib.getFonts();
        if (fonts == null) {
            return null;
        }
        for (FontInfo f : fonts) {
            if (f.getName() == null ? name == null : f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    public static FontInfo findFontMapping(DoorsWorkbook book, String name) {
        return findFont(lib(book), name);
    }

    /** Adds a table entry for every font name the book's text uses and the table lacks. */
    public static void collect(DoorsWorkbook book) {
        SharedAttrLib lib = lib(book);
        if (lib == null) {
            return;
        }
        for (String name : lib.getFontNames()) {
            if (isValidFontName(name) && findFont(lib, name) == null) {
                lib.addValue(SharedAttrLib.FONT_INFO_TYPE, new FontInfo(null, name, getFontType(name), null, null));
            }
        }
    }

    /** Fonts of a book just opened: the table is completed and the book counts as unchanged. */
    public static void initFonts(DoorsWorkbook book) {
        collect(book);
        SharedAttrLib lib = lib(book);
        if (lib != null) {
            changedBooks.remove(lib);
        }
    }

    public static void refreshFonts(DoorsWorkbook book) {
        SharedAttrLib lib = lib(book);
        if (lib != null) {
            changedBooks.put(lib, Boolean.TRUE);
        }
    }

    public static boolean hasFontChanged(DoorsWorkbook book) {
        return book instanceof DoorsWorkbook && changedBooks.containsKey(lib(book));
    }

    /** Names of the book's fonts that are not installed, found by the last check. */
    public static final Set<String> missingFonts = Collections.synchronizedSet(new HashSet<String>());

    public static void checkMissingFonts(DoorsWorkbook book) {
        missingFonts.clear();
        SharedAttrLib lib = lib(book);
        FontInfo[] fonts = lib == null ? null : lib.getFonts();
        if (fonts == null) {
            return;
        }
        for (FontInfo f : fonts) {
            if (isValidFontName(f.getName()) && !isAvailableFont(f.getName())) {
                missingFonts.add(f.getName());
            }
        }
    }

    /** Fonts of a text document: the table of the document's book. */
    public static void applyDocumentFonts(Document2 document) {
        DoorsSheet sheet = document == null ? null : document.getSysSheet();
        if (sheet != null) {
            initFonts(sheet.getParent());
        }
    }

    /** The menu's font names, read again from the installed families. */
    public static void initFonts() {
        knownFontNames.clear();
        String[] all = FontFileParseKit.getAllFamilyNames();
        if (all != null) {
            Collections.addAll(knownFontNames, all);
        }
        for (String[] pair : SIMILAR_FONTS) {
            knownFontNames.add(pair[0]);
        }
    }

    public static void resetThemeFonts() {
        nameSet.clear();
    }

    public static void clearCache() {
        changedBooks.clear();
        missingFonts.clear();
    }
}
