package emo.wp.funcs;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.Normalizer;

/**
 * Pinyin of Chinese characters for the phonetic guide (pinyin4j), and the guide text with its
 * tone marks taken off.
 */
public final class PinyinUtil {

    private static final HanyuPinyinOutputFormat TONE_MARK_FORMAT = new HanyuPinyinOutputFormat();

    static {
        TONE_MARK_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        TONE_MARK_FORMAT.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        TONE_MARK_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    private PinyinUtil() {
    }

    /**
     * The pinyin of c as a phonetic guide shows it (lower case, tone marks, ü), its first reading
     * for a character with several; null when c is not a Chinese character.
     */
    public static String getPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, TONE_MARK_FORMAT);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /**
     * The pinyin text with its tone marks (macron, acute, caron, grave) taken off, one char for
     * each letter: "zhōng" gives "zhong", "lǜ" gives "lü". Null gives no chars.
     */
    public static char[] changePyToNormal(String pinyin) {
        if (pinyin == null || pinyin.length() == 0) {
            return new char[0];
        }
        String decomposed = Normalizer.normalize(pinyin, Normalizer.Form.NFD);
        StringBuilder plain = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char ch = decomposed.charAt(i);
            if (ch != '\u0304' && ch != '\u0301' && ch != '\u030C' && ch != '\u0300') {
                plain.append(ch);
            }
        }
        return Normalizer.normalize(plain, Normalizer.Form.NFC).toCharArray();
    }
}
