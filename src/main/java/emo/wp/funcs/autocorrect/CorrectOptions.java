package emo.wp.funcs.autocorrect;

import doc.model.api.Element2;
import emo.simpletext.model.STAttrStyleManager;

import java.util.Vector;

/**
 * The auto correct and auto format-as-you-type options (on by default, as the options dialog
 * starts) and the word operations they apply: capitals, the search in the sorted dictionaries of
 * {@link AutoTextDict} and the entry parts ("key\tvalue").
 */
public final class CorrectOptions {

    private static boolean customCorrect = true;
    private static boolean capitalizeSentence = true;
    private static boolean correctTwoCaps = true;
    private static boolean correctCapsLock = true;
    private static boolean replaceText = true;
    private static boolean smartQuotes = true;
    private static boolean replaceOrdinals = true;
    private static boolean replaceFractions = true;
    private static boolean replaceDashes = true;
    private static boolean autoBoldItalic = true;
    private static boolean autoHyperlink = true;
    private static boolean autoHyperlinkInText = true;
    private static boolean autoBulletList = true;
    private static boolean autoNumberList = true;
    private static boolean autoBorder = true;
    private static boolean autoHeading = false;
    private static boolean autoFirstIndent = true;
    private static boolean autoFormatAsYouType = true;
    private static boolean allowWordWrap = true;

    private CorrectOptions() {
    }

    public static boolean isCustomCorrect() { return customCorrect; }
    public static boolean isCapitalizeSentence() { return capitalizeSentence; }
    public static boolean isCorrectTwoCaps() { return correctTwoCaps; }
    public static boolean isCorrectCapsLock() { return correctCapsLock; }
    public static boolean isReplaceText() { return replaceText; }
    public static boolean isSmartQuotes() { return smartQuotes; }
    public static boolean isReplaceOrdinals() { return replaceOrdinals; }
    public static boolean isReplaceFractions() { return replaceFractions; }
    public static boolean isReplaceDashes() { return replaceDashes; }
    public static boolean isAutoBoldItalic() { return autoBoldItalic; }
    public static boolean isAutoHyperlink() { return autoHyperlink; }
    public static boolean isAutoHyperlinkInText() { return autoHyperlinkInText; }
    public static boolean isAutoBulletList() { return autoBulletList; }
    public static boolean isAutoNumberList() { return autoNumberList; }
    public static boolean isAutoBorder() { return autoBorder; }
    public static boolean isAutoHeading() { return autoHeading; }
    public static boolean isAutoFirstIndent() { return autoFirstIndent; }
    public static boolean isAutoFormatAsYouType() { return autoFormatAsYouType; }
    public static boolean isAllowWordWrap() { return allowWordWrap; }

    /** The paragraph is protected text: formats as you type leave it alone. */
    public static boolean isParaProtected(STAttrStyleManager styles, Element2 para) {
        return para != null && styles.isProtectNoDisplay(para.getAttributes());
    }

    // ------------------------------------------------------------------ words

    /** The word with its first letter capital. */
    public static String capitalizeFirst(String word) {
        if (word == null || word.isEmpty()) {
            return word;
        }
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    public static boolean startsWithUpperCase(String word) {
        return word != null && !word.isEmpty() && Character.isUpperCase(word.charAt(0));
    }

    /** "THis" becomes "This": two initial capitals followed by small letters (exceptions kept). */
    public static String correctTwoCaps(String word) {
        if (word == null || word.length() < 3 || !Character.isUpperCase(word.charAt(0))
                || !Character.isUpperCase(word.charAt(1)) || !Character.isLowerCase(word.charAt(2))) {
            return word;
        }
        Vector<String> keep = AutoTextDict.getSecondExceptions();
        if (getItem(findIndex(word, keep), keep).equals(word)) {
            return word;
        }
        return word.charAt(0) + word.substring(1, 2).toLowerCase() + word.substring(2);
    }

    /** "hELLO" (typed with caps lock) becomes "Hello". */
    public static String correctCapsLock(String word) {
        if (word == null || word.length() < 2 || !Character.isLowerCase(word.charAt(0))) {
            return word;
        }
        boolean caps = false;
        for (int i = 1; i < word.length(); i++) {
            if (Character.isLetter(word.charAt(i)) && !Character.isUpperCase(word.charAt(i))) {
                return word;
            }
            if (Character.isUpperCase(word.charAt(i))) {
                caps = true;
            }
        }
        if (!caps) {
            return word;
        }
        return Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase();
    }

    /** The replacement of the word in the auto correct list, or the word itself. */
    public static String customCorrect(String word) {
        Vector<String> entries = AutoTextDict.getCorrectEntries();
        int i = search(word, entries, true);
        if (getEntry(i, entries, true).equals(word)) {
            return getEntry(i, entries, false);
        }
        return word;
    }

    // ------------------------------------------------------------------ sorted lists

    /** The first index whose entry key is not before word (the list's size when all are). */
    public static int search(String word, Vector entries, boolean ignoreCase) {
        int lo = 0;
        int hi = entries.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            String key = getEntry(mid, entries, true);
            int c = ignoreCase ? key.compareToIgnoreCase(word) : key.compareTo(word);
            if (c < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** The key (or the value) of the entry at index; "" outside the list. */
    public static String getEntry(int index, Vector entries, boolean key) {
        if (index < 0 || index >= entries.size()) {
            return "";
        }
        String entry = String.valueOf(entries.get(index));
        int tab = entry.indexOf('\t');
        if (tab < 0) {
            return entry;
        }
        return key ? entry.substring(0, tab) : entry.substring(tab + 1);
    }

    /** The index where the text stands or would stand in the sorted list. */
    public static int findIndex(String text, Vector<String> items) {
        return search(text, items, true);
    }

    /** The item at index; "" outside the list. */
    public static String getItem(int index, Vector<String> items) {
        return index >= 0 && index < items.size() ? items.get(index) : "";
    }
}
