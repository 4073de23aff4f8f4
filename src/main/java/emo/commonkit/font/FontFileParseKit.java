/*
 * Keeps a static registry of font families and the font files behind them, and answers naming,
 * metric and classification questions from it. loadFontFile opens a single font or a collection
 * and passes each face's table directory to parseFontNames. It records the face's family in
 * loadedFamilies, its path in fontPaths and its OS/2 value in weightClasses, and, for collection
 * faces after the first, its face index in ttcIndexes; the load and save methods persist these
 * structures as files. lookupFontPath and findFontIndex read the maps back, and loadTable uses the
 * path to fetch head and OS/2 tables for units-per-em and vertical metrics, which getLineHeight
 * turns into a line height. All state lives in static fields, many filled lazily on first use, so
 * derived lists such as orderedFamilies show the other structures only as they stood when the list
 * was filled.
 */
package emo.commonkit.font;

import com.android.java.awt.Font;

import emo.commonkit.Units;
import emo.ebeans.Theme;
import emo.simpletext.view.CharAttrs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class FontFileParseKit {

    public static float[] regularMetricRatios = null;
    public static float[] boldMetricRatios = null;
    /**
     * Set by every chooseMetricRatios call to the same array that call returns, so it shares that
     * array with the caller instead of holding a copy.
     */
    public static float[] currentMetricRatios = null;
    /**
     * Per-family caches created on the first miss; they also store the fallback values (256, or
     * 220 and 36), so a family whose tables cannot be read is not opened again.
     */
    private static HashMap<String, Integer> unitsPerEmCache = null;
    private static HashMap<String, int[]> metricsCache = null;
    /**
     * Filtered subsets of getFallbackFamilies, created by their getters and rebuilt whenever they
     * are found empty.
     */
    public static Vector<String> italicFamilies = null;
    public static Vector<String> monospaceFamilies = null;
    public static Vector<String> sortedFamilies = null;
    public static Vector<String> symbolFamilies = null;
    /**
     * Unlike the other filtered lists, this one is built only while it is null, so an empty result
     * stays cached once created.
     */
    public static ArrayList<String> embeddableFamilies = null;
    public static Hashtable<String, float[]> ratioCache = null;
    /**
     * Maps a family name, or a family name with a style suffix as built by lookupFontPath, to the
     * path of the file holding it; loadFontFile fills the plain family keys.
     */
    public static Properties fontPaths = new Properties();
    /**
     * Collection face index per family; only faces after the first get an entry, because
     * getFontIndex treats a missing entry as index 0.
     */
    public static Hashtable<String, Integer> ttcIndexes = new Hashtable();
    /**
     * Holds, per family, the decimal text of the four-byte OS/2 value that parseFontNames returns
     * as the second element of its result.
     */
    public static Properties weightClasses = new Properties();
    /**
     * -1 means unset; getLocale replaces it with 2052 the first time it is read.
     */
    public static int locale = -1;
    public static int fallbackLocale = -1;
    /**
     * Fallback vertical metrics that getLineHeight pairs with a 256-unit em for three specific
     * family hashes; their sum is exactly 256.
     */
    public static int defaultAscent = 220;
    public static int defaultDescent = 36;
    /**
     * Compared with the parent directory of each mapped path in isInFontDirectory, so it has to be
     * assigned before that comparison runs.
     */
    public static String fontDirectory = null;
    /**
     * Family names in load order, appended by loadFontFile and loadFamilyList and read by
     * getAllFamilyNames, refreshOrderedFamilies and saveFamilyList.
     */
    public static Vector<String> loadedFamilies = new Vector();
    /**
     * Same contents as builtinFamilies; refreshOrderedFamilies appends these after the loaded
     * families and skips any already present, so the repeated name is added once.
     */
    public static String[] defaultFamilies = new String[]{"Droid Sans", "Noto Sans CJK SC", "Droid Serif", "Noto Sans CJK SC"};

    private FontFileParseKit() {
    }

    public static boolean isEnabled() {
        return true;
    }

    public static Vector<String> getDefaultFamilies() {
        // Fills the list only while it is empty, so entries added elsewhere are kept and the three
        // defaults are not appended twice.
        if (defaultFamilyList.size() == 0) {
            defaultFamilyList.add("Droid Sans");
            defaultFamilyList.add("Droid Sans Mono");
            defaultFamilyList.add("Droid Serif");
        }

        return defaultFamilyList;
    }

    public static Vector<String> defaultFamilyList = new Vector(20);
    /**
     * getAllFamilyNames copies these into the first four slots of its result, and its loop relies
     * on this array having exactly four entries.
     */
    private static String[] builtinFamilies = new String[]{"Droid Sans", "Noto Sans CJK SC", "Droid Serif", "Noto Sans CJK SC"};
    public static String[] chineseFamilyNames = new String[]{"方正楷体_GB18030", "方正小标宋简体", "方正仿宋简体", "方正黑体简体"};
    public static Vector<String> orderedFamilies = new Vector(20);
    public static Vector<String> fallbackFamilies = new Vector(10);
    public static Vector<String> systemFamilies = new Vector(10);
    private static HashMap<String, Boolean> bitCache = new HashMap();
    /**
     * Bits 13 and 14 (0x6000), tested by hasFlagMask.
     */
    private static int flagMask = 24576;
    /**
     * Keyed by KerningKey, whose equals and hashCode cover the family, the style and both
     * characters.
     */
    public static Hashtable<KerningKey, Float> kerningCache = null;

    public static boolean isSupported() {
        return true;
    }

    public static File getFontFile(String family) {
        // Returns a File only when the family's mapped path lies directly in fontDirectory;
        // unmapped families and families stored elsewhere give null.
        return isInFontDirectory(family) ? new File(fontPaths.getProperty(family)) : null;
    }

    /**
     * Matches nine fixed hash values, seven of which are also case labels in localizeFamilyName;
     * any other value gives false.
     */
    public static boolean isKnownFontCode(int style) {
        switch(style) {
        case -2136873851:
        case -1881557140:
        case -1715506930:
        case -961272251:
        case 368277672:
        case 888093769:
        case 1658383184:
        case 1824433394:
        case 2146610057:
            return true;
        default:
            return false;
        }
    }

    public static boolean hasSignBit(String family) {
        // The answer is cached per family, false included, so getFontFlags runs only once per
        // family for this check.
        Boolean flag = bitCache.get(family);
        if(flag == null) {
            int flags = getFontFlags(family, 0);
            // Tests bit 31, the sign bit; because getFontFlags as shown returns 0, the cached
            // answer is false.
            if((flags & -2147483648) != 0) {
                bitCache.put(family, Boolean.TRUE);
                return true;
            } else {
                bitCache.put(family, Boolean.FALSE);
                return false;
            }
        } else {
            return flag.booleanValue();
        }
    }

    public static boolean hasFlagMask(String family) {
        // True when either bit of flagMask is set in the value from getFontFlagBits, which as
        // shown returns 0.
        int mask = getFontFlagBits(family, 0);
        return (mask & flagMask) != 0;
    }

    public static boolean needsUnicodeFallback(String text, int length, boolean fallback) {
        // Without fallback the test is an exact match against one family name. With fallback it
        // checks whether the first character lies outside 32 to 127: 'A' (65) gives false and a
        // CJK character gives true.
        if(!fallback) {
            return text.equals("Lucida Sans");
        } else if(text != null) {
            char firstChar = text.charAt(0);
            return firstChar < 32 || firstChar > 127;
        } else {
            return false;
        }
    }

    public static Vector getSystemFamilies() {
        if(systemFamilies.size() == 0) {
            getDefaultFamilies();
        }

        return systemFamilies;
    }

    public static String getFontPath(Font font) {
        // Passes the font's style so that a styled face resolves to its own path entry when one
        // exists.
        return lookupFontPath(font.getFamily(), font.getStyle());
    }

    public static Vector<String> getOrderedFamilies() {
        // Built once while empty; families loaded later appear only after an explicit call to
        // refreshOrderedFamilies.
        if(orderedFamilies.size() == 0) {
            refreshOrderedFamilies();
        }

        return orderedFamilies;
    }

    public static String[] getAllFamilyNames() {
        // Worked example: with two loaded families the array has six slots; slots 0 to 3 come from
        // builtinFamilies and slots 4 and 5 from loadedFamilies entries 0 and 1.
        String[] names = new String[builtinFamilies.length + loadedFamilies.size()];

        for(int i = 0; i < names.length; ++i) {
            if(i < 4) {
                names[i] = builtinFamilies[i];
            } else {
                names[i] = (loadedFamilies.get(i - 4));
            }
        }

        return names;
    }

    public static String[] getAllFamilies() {
        // The result lists fallback families first and system families after them, without
        // removing duplicates.
        Vector fallbacks = getFallbackFamilies();
        Vector systems = getSystemFamilies();
        String[] fallbackNames = (String[])fallbacks.toArray(new String[0]);
        String[] systemNames = (String[])systems.toArray(new String[0]);
        int fallbackCount = fallbackNames.length;
        int systemCount = systemNames.length;
        String[] all = new String[fallbackCount + systemCount];
        System.arraycopy(fallbackNames, 0, all, 0, fallbackCount);
        System.arraycopy(systemNames, 0, all, fallbackCount, systemCount);
        return all;
    }

    public static boolean isFallbackFamily(String family) {
        return isSpecialFallback(family);
    }

    private static boolean isSpecialFallback(String family) {
        // A family counts as a fallback if FontUtil's Asian check passes, if it equals one of two
        // literal names, or if FontMetricsData knows it; evaluation stops at the first true test.
        return FontUtil.isAsianFamily(family)?true:
                (family.equals("Droid Sans Fallback")?true:
                        (family.equals("PMingLiu")?true:
                                (FontMetricsData.isKnownFamily(family)?true:false)));
    }

    public static boolean isCategoryOne(String family) {
        // Reads the nibble at bits 20 to 23; for example, flags 0x00100000 give category 1.
        int flags = getFontFlags(family, 0);
        int category = flags >> 20 & 15;
        return category == 1;
    }

    public static boolean isBoldStyle(String variant) {
        // Case-insensitive exact match, so "Bold Italic" does not count here; this lets
        // parseFontNames test the combined style words on their own.
        return variant.equalsIgnoreCase("Bold") || variant.equalsIgnoreCase("Demibold Roman");
    }

    public static boolean isItalicStyle(String variant) {
        return variant.equalsIgnoreCase("Italic") || variant.equalsIgnoreCase("Oblique");
    }

    public static boolean isBoldItalicStyle(String variant) {
        return variant.equalsIgnoreCase("Bold Italic") || variant.equalsIgnoreCase("Demibold Italic") || variant.equalsIgnoreCase("Bold Oblique");
    }

    public static boolean canDisplay(String family, int style, char ch) {
        return true;
    }

    public static String getDefaultSongName() {
        // Chooses between two fixed names by locale; only 1041 selects the first.
        return getLocale() == 1041?"Evermore Song":"永中宋体";
    }

    public static String localizeFamilyName(String name, int locale) {
        // A null name yields an empty string rather than null.
        if(name == null) {
            return "";
        } else {
            // The branch is chosen by the global getLocale() value, and within a branch by the
            // name's hash code.
            int language = getLocale();
            String ret = name;
            if(language == 2052) {
                // Matching is by String.hashCode, so any other string with an equal hash is
                // renamed too, and a name whose hash matches no case keeps its original text.
                switch(name.hashCode()) {
                case -2136873851:
                    ret = "MS PMincho";
                    break;
                case -1954967734:
                    ret = "永中宋体";
                    break;
                case -1818458411:
                    ret = "黑体";
                    break;
                case -1818447339:
                    ret = "宋体";
                    break;
                case -961272251:
                    ret = "MS PGothic";
                    break;
                case -489091675:
                    ret = "永中粗黑";
                    break;
                case -478716361:
                    ret = "永中黑体";
                    break;
                case 26978326:
                    ret = "DFKai-SB";
                    break;
                case 31647670:
                    ret = "MingLiU";
                    break;
                case 807166982:
                    ret = "PMingLiU";
                    break;
                case 845411899:
                    ret = "Evermore Ming";
                    break;
                case 888093769:
                    ret = "MS Gothic";
                    break;
                case 2146610057:
                    ret = "MS Mincho";
                    break;
                }
            } else if(language == 1028) {
                switch(name.hashCode()) {
                case -1955152246:
                    ret = "永中明體";
                    break;
                case -1807291477:
                    ret = "標楷體";
                    break;
                case 746792:
                    ret = "SimSun";
                    break;
                case 1280674:
                    ret = "SimHei";
                    break;
                case 31647670:
                    ret = "細明體";
                    break;
                case 807166982:
                    ret = "新細明體";
                    break;
                case 845309149:
                    ret = "Evermore Song";
                    break;
                case 845591759:
                    ret = "Evermore CuHei";
                    break;
                case 845843031:
                    ret = "Evermore Hei";
                    break;
                }
            } else if(language == 1041) {
                switch(name.hashCode()) {
                case -1881557140:
                    ret = "ＭＳ Ｐゴシック";
                    break;
                case -1715506930:
                    ret = "ＭＳ Ｐ明朝";
                    break;
                case 746792:
                    ret = "SimSun";
                    break;
                case 1280674:
                    ret = "SimHei";
                    break;
                case 845309149:
                    ret = "Evermore Song";
                    break;
                case 845591759:
                    ret = "Evermore CuHei";
                    break;
                case 845843031:
                    ret = "Evermore Hei";
                    break;
                case 1824433394:
                    ret = "ＭＳ 明朝";
                    break;
                }
            } else if(language == 1033) {
                switch(name.hashCode()) {
                case 746792:
                    ret = "SimSun";
                    break;
                case 1216112:
                    ret = "LiSu";
                    break;
                case 1280674:
                    ret = "SimHei";
                    break;
                case 661251572:
                    ret = "STHupo";
                    break;
                case 845309149:
                    ret = "Evermore Song";
                    break;
                case 845843031:
                    ret = "Evermore Hei";
                    break;
                }
            } else {
                // For other locales normalizeName, as shown, returns the name unchanged.
                ret = normalizeName(name, language);
            }

            return ret;
        }
    }

    public static String expandFontCode(String code) {
        // The three if-chains run in turn and a later match overwrites name, but each code equals
        // only one literal, so it gets at most one mapping; an unrecognised code is returned as
        // is.
        String name = code.equals("FZFSJW") ? "方正仿宋简体"
                : (code.equals("FZHTJW") ? "方正黑体简体" : code);
        if(code.equals("FZKTJW")) {
            name = "方正楷体简体";
        } else if(code.equals("FZLSJW")) {
            name = "方正隶书简体";
        }

        if(code.equals("FZLTHJW")) {
            name = "方正兰亭黑简体";
        } else if(code.equals("FZSSJW")) {
            name = "方正书宋简体";
        } else if(code.equals("FZFSK")) {
            name = "方正仿宋_GBK";
        } else if(code.equals("FZHTK")) {
            name = "方正黑体_GBK";
        }

        if(code.equals("FZKTK")) {
            name = "方正楷体_GBK";
        } else if(code.equals("FZLSK")) {
            name = "方正隶书_GBK";
        } else if(code.equals("FZLTHK")) {
            name = "方正兰亭黑_GBK";
        } else if(code.equals("FZSSK")) {
            name = "方正书宋_GBK";
        }

        return name;
    }

    public static byte[] readTableBytes(String family, int flags) {
        return null;
    }

    public static int getFontFlagBits(String family, int size) {
        return 0;
    }

    public static int getFontFlags(String family, int size) {
        // Returns 0 for every family, so each bit and category test in this class built on it
        // reads as unset.
        return 0;
    }

    public static boolean isItalicCategory(String family) {
        int flags = getFontFlags(family, 0);
        // Bits 16 to 19 form the category nibble shared by isItalicCategory, isSymbolCategory and
        // isMonospaced, which compare it with 2, 8 and 4; for example, flags 0x00040000 give 4,
        // the monospaced value.
        int category = flags >> 16 & 15;
        return category == 2;
    }

    public static boolean isSymbolCategory(String family) {
        int flags = getFontFlags(family, 0);
        int category = flags >> 16 & 15;
        return category == 8;
    }

    public static boolean isMonospaced(String family) {
        int flags = getFontFlags(family, 0);
        int category = flags >> 16 & 15;
        return category == 4;
    }

    public static int[] getCodePageRanges(String family) {
        return null;
    }

    public static Vector<String> getFallbackFamilies() {
        // Seeds one family when the list is empty; the filtered lists below derive from this list.
        if(fallbackFamilies.size() == 0) {
            fallbackFamilies.add("Droid Sans Fallback");
        }

        return fallbackFamilies;
    }

    public static ArrayList<String> getEmbeddableFamilies() {
        // Candidates come from the default family list. A family qualifies when readTableBytes
        // returns data whose first byte is 3, and as shown that call returns null, so the list
        // stays empty; once the list is non-null, later calls do not rebuild it.
        Vector<String> fallbacks = getDefaultFamilies();
        if(embeddableFamilies == null) {
            embeddableFamilies = new ArrayList();
            Iterator<String> iterator = fallbacks.iterator();

            while(iterator.hasNext()) {
                String family = iterator.next();
                byte[] bytes = readTableBytes(family, 0);
                if(bytes != null && bytes[0] == 3) {
                    embeddableFamilies.add(family);
                }
            }
        }

        return embeddableFamilies;
    }

    public static Vector<String> getMonospaceFamilies() {
        if(monospaceFamilies == null) {
            monospaceFamilies = new Vector(10);
        }

        // Rebuilt while empty, so when no fallback family is monospaced the scan repeats on every
        // call.
        if(monospaceFamilies.size() == 0) {
            Vector<String> fallbacks = getFallbackFamilies();
            Iterator<String> iterator = fallbacks.iterator();

            while(iterator.hasNext()) {
                String family = iterator.next();
                if(isMonospaced(family)) {
                    monospaceFamilies.add(family);
                }
            }
        }

        return monospaceFamilies;
    }

    public static Vector<String> getItalicFamilies() {
        if(italicFamilies == null) {
            italicFamilies = new Vector(20);
        }

        if(italicFamilies.size() == 0) {
            Vector<String> fallbacks = getFallbackFamilies();
            Iterator<String> iterator = fallbacks.iterator();

            while(iterator.hasNext()) {
                String family = iterator.next();
                if(isItalicCategory(family)) {
                    italicFamilies.add(family);
                }
            }
        }

        return italicFamilies;
    }

    public static Vector<String> getSortedFamilies() {
        if(sortedFamilies == null) {
            sortedFamilies = new Vector();
        }

        if(sortedFamilies.size() == 0) {
            Vector<String> fallbacks = getFallbackFamilies();
            Iterator<String> iterator = fallbacks.iterator();

            while(iterator.hasNext()) {
                String family = iterator.next();
                if(isCategoryOne(family)) {
                    sortedFamilies.add(family);
                }
            }

            // FontCategoryComparator compares flag values; Collections.sort is stable, so families
            // that compare equal keep their fallback-list order.
            Collections.sort(sortedFamilies, new FontCategoryComparator());
        }

        return sortedFamilies;
    }

    public static Vector<String> getSymbolFamilies() {
        if(symbolFamilies == null) {
            symbolFamilies = new Vector();
        }

        if(symbolFamilies.size() == 0) {
            Vector<String> fallbacks = getFallbackFamilies();
            Iterator<String> iterator = fallbacks.iterator();

            while(iterator.hasNext()) {
                String family = iterator.next();
                if(isSymbolCategory(family)) {
                    symbolFamilies.add(family);
                }
            }
        }

        return symbolFamilies;
    }

    public static int[] getRangeTable(String family, int size) {
        return null;
    }

    public static int[] readKerning(String family, int size) {
        return null;
    }

    public static float[] chooseMetricRatios(String family, int size) {
        // Both arrays are created once and shared. The caller receives the array itself, so
        // changing an element changes it for every later caller and for currentMetricRatios.
        if(regularMetricRatios == null) {
            regularMetricRatios = new float[]{0.71F, 0.14F, 0.71F, 0.3F};
        }

        if(boldMetricRatios == null) {
            boldMetricRatios = new float[]{0.55F, 0.0625F, 0.55F, 0.5F};
        }

        // Fallback families get the second set of ratios and every other family the first.
        if(isFallbackFamily(family)) {
            return currentMetricRatios = boldMetricRatios;
        }

        return currentMetricRatios = regularMetricRatios;
    }

    public static int getUnitsPerEm(String family) {
        // A FontMetricsData entry takes precedence and bypasses the cache entirely.
        FontMetricsData metrics = FontMetricsData.find(family);
        if(metrics != null) {
            return metrics.getUnitsPerEm();
        } else {
            if(unitsPerEmCache == null) {
                unitsPerEmCache = new HashMap();
            }

            Integer cached = unitsPerEmCache.get(family);
            if(cached == null) {
                TtfHeadTable head = getHeadTable(family);
                // When the head table cannot be loaded, 256 is cached, so the file is not opened
                // again for that family.
                if(head != null) {
                    cached = (Integer)head.getUnitsPerEm();
                    unitsPerEmCache.put(family, cached);
                } else {
                    cached = Integer.valueOf(256);
                    unitsPerEmCache.put(family, cached);
                }
            }

            return cached.intValue();
        }
    }

    public static int[] getVerticalMetrics(String family) {
        FontMetricsData fontMetrics = FontMetricsData.find(family);
        if(fontMetrics != null) {
            return fontMetrics.getVerticalMetrics();
        } else {
            if(metricsCache == null) {
                metricsCache = new HashMap();
            }

            int[] ratios = metricsCache.get(family);
            if(ratios == null) {
                // When the OS/2 table cannot be loaded, 220 and 36 are cached, the same values as
                // defaultAscent and defaultDescent. The cached array itself is returned, so
                // changes a caller makes to it persist.
                TtfOs2Table os2 = getOs2Table(family, 0);
                ratios = new int[2];
                if(os2 != null) {
                    ratios[0] = os2.getAscent();
                    ratios[1] = os2.getDescent();
                } else {
                    ratios[0] = 220;
                    ratios[1] = 36;
                }

                metricsCache.put(family, ratios);
                return ratios;
            } else {
                return ratios;
            }
        }
    }

    public static TtfHeadTable getHeadTable(String family) {
        // Index 0 selects the plain family key in lookupFontPath.
        TtfTable table = loadTable("head", family, 0);
        return table != null?(TtfHeadTable)table:null;
    }

    public static TtfOs2Table getOs2Table(String family, int size) {
        TtfTable table = loadTable("OS/2", family, size);
        return table != null?(TtfOs2Table)table:null;
    }

    public static TtfTable loadTable(String table, String family, int index) {
        // The third argument reaches lookupFontPath as its style, so values 1 to 3 try a styled
        // path key before the plain family key.
        String path = lookupFontPath(family, index);
        if(path == null) {
            return null;
        } else {
            try {
                TableReader reader = new TableReader(path);
                // Only the first face in the file is consulted, even for a collection; an
                // IOException or a null face array yields null.
                TtfFileReader[] readers = reader.readFonts();
                if(readers != null) {
                    return readers[0].getTable(table);
                }
            } catch (IOException exception) {
            }

            return null;
        }
    }

    public static float getKerning(String family, int style, float size, char fromChar, char toChar) {
        return 0.0F;
    }

    public static String normalizeName(String name, int locale) {
        return name;
    }

    public static boolean isInFontDirectory(String family) {
        // When Theme.arrowSign equals 1, this check returns false for every family.
        if(Theme.arrowSign == 1) {
            return false;
        } else if(family == null) {
            return false;
        } else if(family.hashCode() == 2046749032) {
            return false;
        } else {
            String path = fontPaths.getProperty(family);
            if(path == null) {
                return false;
            } else {
                // The separator must sit past index 1 for a parent directory to count. For
                // example, "/fonts/a.ttf" with '/' gives pos 6 and base "/fonts", which must equal
                // fontDirectory exactly.
                int pos = path.lastIndexOf(File.separator);
                if(pos <= 1) {
                    return false;
                } else {
                    String basePath = path.substring(0, pos);
                    return fontDirectory.equals(basePath);
                }
            }
        }
    }

    public static boolean needsVariation(String family) {
        return false;
    }

    public static String getLocalizedName(String family) {
        return localizeFamilyName(family, 0);
    }

    public static int getLocale() {
        // The first read of an unset locale fixes it at 2052 for the rest of the run, unless code
        // assigns the field directly.
        if(locale == -1) {
            locale = 2052;
        }

        return locale;
    }

    public static int getCharsetFlag(String family) {
        // Because getCodePageRanges returns null as shown, this method returns 131072.
        int[] codePages = getCodePageRanges(family);
        if(codePages == null) {
            return 131072;
        } else if(codePages.length == 1 && codePages[0] == '\uffff') {
            return 1048576;
        } else {
            // For arrays longer than two, fallback families return 65536 when entry 1 is below 24,
            // and other families return 262144 when entry 1 is at most 17. For example, {0, 20, 5}
            // gives 65536 for a fallback family and 0 otherwise.
            if(codePages != null && codePages.length > 2) {
                if(isFallbackFamily(family)) {
                    if(codePages.length == 2) {
                        if(codePages[0] < 24) {
                            return 65536;
                        }
                    } else if(codePages[1] < 24) {
                        return 65536;
                    }
                } else if(codePages[1] <= 17) {
                    return 262144;
                }
            }

            return 0;
        }
    }

    /**
     * Extra line space in points for a font whose ascent plus descent exceeds its em square.
     */
    public static float getExtraLeading(float size, int ascent, int descent, int dpi, int unitsPerEm) {
        // Clamping height up to unitsPerEm keeps extra at zero for fonts no taller than their em;
        // the result is size times dpi/72, scaled by extra/height. Worked example: size 12, ascent
        // 1900, descent 500, dpi 96 and unitsPerEm 2048 give height 2400, extra 352, and
        // 12*96*352/(2400*72) ≈ 2.35.
        int height = ascent + descent;
        if(height < unitsPerEm) {
            height = unitsPerEm;
        }

        int extra = height - unitsPerEm;
        return (float)(size * dpi * (extra < 0 ? 0 : extra) / (height * 72.0));
    }

    public static float getLineHeight(String family, boolean useFontMetrics, int familyHash, float size, EIOFontMetrics metrics, CharAttrs view) {
        // Only modes 0 and 1 of Theme.arrowSign use the computed formulas; every other mode, and
        // any case not handled below, falls through to the metrics object.
        int mode = Theme.arrowSign;
        if(mode == 0 || mode == 1) {
            // Three family hashes use the 220/36 defaults on a 256-unit em. Their sum of 256
            // leaves no extra leading, so the result reduces to size*1.7266667*72/96 = size*1.295,
            // for example about 15.54 at size 12, whatever the dpi.
            if(familyHash == 845309149 || familyHash == 746792 || familyHash == -1954967734) {
                int ascent = defaultAscent;
                int descent = defaultDescent;
                int dpi = Units.DPI;
                return (size * 1.7266667F * dpi / 96.0F + getExtraLeading(size, ascent, descent, dpi, 256) * 1.5F) * 72.0F / dpi;
            }

            // Worked example: ascent 1900, descent 500, unitsPerEm 2048, size 12 and dpi 96 give a
            // base of 20.72 plus 2.35*1.7 ≈ 3.99, then times 72/96 ≈ 18.53. Fonts with a 1000-unit
            // em scale the extra leading by 1.58 instead of 1.7.
            if(useFontMetrics) {
                int[] verticalMetrics = getVerticalMetrics(family);
                if(verticalMetrics != null) {
                    int ascent = verticalMetrics[0];
                    int descent = verticalMetrics[1];
                    int unitsPerEm = getUnitsPerEm(family);
                    int dpi = Units.DPI;
                    return (size * 1.7266667F * dpi / 96.0F
                            + getExtraLeading(size, ascent, descent, dpi, unitsPerEm) * (unitsPerEm == 1000 ? 1.58F : 1.7F))
                            * 72.0F / dpi;
                }
            }
        }

        // Also reached when useFontMetrics is false; sums the ascent, descent and leading that the
        // supplied metrics report for the given view.
        return metrics.getAscent(view) + metrics.getDescent(view) + metrics.getLeading(view);
    }

    public static void loadFontPaths(String menu) throws Exception {
        // Loads only into an empty map, so a second call with another file has no effect; a
        // missing file throws to the caller.
        if(fontPaths.size() == 0) {
            FileInputStream stream = new FileInputStream(menu);
            try {
                fontPaths.load(stream);
            } finally {
                stream.close();
            }
        }

    }

    public static void savePathProperties(String menu) {
        // Write failures are printed and swallowed, unlike the load methods, which throw; the
        // header comment written is the locale number.
        try {
            FileOutputStream stream = new FileOutputStream(menu);
            try {
                fontPaths.store(stream, String.valueOf(getLocale()));
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public static void loadWeightProperties(String menu) throws Exception {
        // Same empty-only rule as loadFontPaths: existing entries block a reload, and open or read
        // errors propagate.
        if(weightClasses.size() == 0) {
            FileInputStream stream = new FileInputStream(menu);
            try {
                weightClasses.load(stream);
            } finally {
                stream.close();
            }
        }

    }

    public static void saveWeightProperties(String menu) {
        try {
            // Failures here are printed rather than thrown, so a caller cannot tell whether the
            // weight file was written.
            FileOutputStream stream = new FileOutputStream(menu);
            try {
                weightClasses.store(stream, String.valueOf(getLocale()));
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public static void loadFamilyList(String menu) throws Exception {
        if(loadedFamilies.size() == 0) {
            // Each line becomes one family, blank lines included; nothing is read when the list
            // already has entries.
            BufferedReader reader = new BufferedReader(new FileReader(menu));

            try {
                String line;
                while((line = reader.readLine()) != null) {
                    loadedFamilies.add(line);
                }
            } finally {
                reader.close();
            }
        }

    }

    public static void saveFamilyList(String menu) {
        try {
            FileOutputStream stream = new FileOutputStream(menu);
            // This writer and loadFamilyList's FileReader both use the platform default charset,
            // so names round-trip on the same platform; closing the writer also closes the stream.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));

            try {
                for(int i = 0; i < loadedFamilies.size(); ++i) {
                    writer.write(loadedFamilies.get(i));
                    writer.newLine();
                }
            } finally {
                writer.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public static void refreshOrderedFamilies() {
        // Loaded families keep their order and any duplicates, and then each default is appended
        // once. For example, loaded [A, Droid Sans] gives [A, Droid Sans, Noto Sans CJK SC, Droid
        // Serif].
        orderedFamilies.clear();
        orderedFamilies.addAll(loadedFamilies);
        int count = defaultFamilies.length;

        for(int i = 0; i < count; ++i) {
            if(!orderedFamilies.contains(defaultFamilies[i])) {
                orderedFamilies.add(defaultFamilies[i]);
            }
        }

    }

    public static String lookupFontPath(String family, int style) {
        String path = null;
        // Styles 1 and 2 append two different marker characters to the family, and style 3 appends
        // "Italic" with no space. If that key has no entry, or the style is 0, the plain family
        // key is used.
        if(style != 0) {
            if(style == 1) {
                path = family + '\ufffc';
            } else if(style == 2) {
                path = family + '\ufffd';
            } else if(style == 3) {
                path = family + "Italic";
            }

            path = fontPaths.getProperty(path);
            if(path != null) {
                return path;
            }
        }

        return fontPaths.getProperty(family);
    }

    public static String getPath(String family) {
        return lookupPath(family);
    }

    private static String lookupPath(String family) {
        return fontPaths.getProperty(family);
    }

    public static int getFontIndex(Font font) {
        // A face without an entry, such as a single font or the first face of a collection, maps
        // to index 0.
        Integer index = findFontIndex(font.getFamily(), font.getStyle());
        return index != null?index.intValue():0;
    }

    private static Integer findFontIndex(String family, int style) {
        Integer index = null;
        String key = null;
        // Keys are built exactly as in lookupFontPath, so a styled entry takes precedence over the
        // plain family entry.
        if(style != 0) {
            if(style == 1) {
                key = family.concat(String.valueOf('\ufffc'));
            } else if(style == 2) {
                key = family.concat(String.valueOf('\ufffd'));
            } else if(style == 3) {
                key = family.concat("Italic");
            }

            index = ttcIndexes.get(key);
            if(index != null) {
                return index;
            }
        }

        return ttcIndexes.get(family);
    }

    /**
     * Registers every face of a font or collection file under the family name parseFontNames
     * returns, pointing each one at this file's path.
     */
    public static void loadFontFile(String menu, boolean temp) throws Exception {
        byte[] buffer = null;
        boolean isTtc = false;
        int[] offsets = new int[]{0};
        int count = 1;
        // Reads the four-byte tag; "ttcf" in any letter case marks a collection, whose header
        // continues with a four-byte field, the face count and one four-byte offset per face.
        RandomAccessFile file = new RandomAccessFile(menu, "r");
        byte[] header = new byte[4];
        file.read(header, 0, 4);
        String headerTag = new String(header);
        if(headerTag.equalsIgnoreCase("ttcf")) {
            isTtc = true;
            file.skipBytes(4);
            count = file.readInt();
            // Rejects counts that cannot fit, since offsets start after the 12-byte header at 4
            // bytes each; for example, a 1000-byte file allows at most 247 faces. The file is
            // closed here because the try block starts later.
            if(count < 0 || count > (file.length() - 12L) / 4L) {
                file.close();
                throw new IOException("Invalid font collection header");
            }
            offsets = new int[count];

            for(int j = 0; j < count; ++j) {
                offsets[j] = file.readInt();
            }
        } else {
            // A single font's header and table directory are read from the first 1024 bytes; if
            // the file is shorter, the rest of the buffer stays zero.
            file.seek(0L);
            buffer = new byte[1024];
            file.read(buffer, 0, 1024);
        }

        try {
            // Each face yields [family, OS/2 value], and faces without a family name are skipped.
            // A later face with the same name replaces the earlier path and value but is appended
            // to loadedFamilies again.
            for(int i = 0; i < count; ++i) {
                String[] familyEntries = parseFontNames(file, buffer, offsets[i], isTtc);
                if(familyEntries != null) {
                    loadedFamilies.add(familyEntries[0]);
                    fontPaths.put(familyEntries[0], menu);
                    weightClasses.put(familyEntries[0], familyEntries[1]);
                    // Only faces after the first get a collection index, because getFontIndex
                    // defaults to 0.
                    if(isTtc && i > 0) {
                        ttcIndexes.put(familyEntries[0], Integer.valueOf(i));
                    }
                }
            }
        } finally {
            file.close();
        }
    }

    public static String readFirstFontName(String menu) throws Exception {
        byte[] buffer = null;
        boolean isTtc = false;
        int[] offsets = new int[]{0};
        int count = 1;
        RandomAccessFile file = new RandomAccessFile(menu, "r");
        byte[] header = new byte[4];
        file.read(header, 0, 4);
        String headerTag = new String(header);
        if(headerTag.equalsIgnoreCase("ttcf")) {
            isTtc = true;
            file.skipBytes(4);
            count = file.readInt();
            if(count < 0 || count > (file.length() - 12L) / 4L) {
                file.close();
                throw new IOException("Invalid font collection header");
            }
            offsets = new int[count];

            for(int i = 0; i < count; ++i) {
                offsets[i] = file.readInt();
            }
        } else {
            file.seek(0L);
            buffer = new byte[1024];
            file.read(buffer, 0, 1024);
        }

        String name = "";

        try {
            // Every face is parsed and each non-null result overwrites name, so a collection
            // returns the name of the last face that has one; if no face has one, the empty string
            // is returned.
            for(int j = 0; j < count; ++j) {
                String[] familyEntry = parseFontNames(file, buffer, offsets[j], isTtc);
                if(familyEntry != null) {
                    name = familyEntry[0];
                }
            }
        } finally {
            file.close();
        }
        return name;
    }

    private static String pickLocalizedName(HashMap<Integer, String> names) {
        // Preference order is the current locale, then 1033, then 2052, then the -1 bucket for
        // other languages. For example, with locale 2052 and entries {1033: A, -1: B} the result
        // is A; with none of them present the result is null.
        String name = names.get(getLocale());
        if(name == null) {
            name = names.get(1033);
            if(name == null) {
                name = names.get(2052);
            }

            if(name == null) {
                name = names.get(-1);
            }
        }

        return name;
    }

    /**
     * Returns [family with style suffix, OS/2 value text] for the face at offset, or null when no
     * family string was found; directory or name-table bounds that fail their checks raise
     * IOException.
     */
    public static String[] parseFontNames(RandomAccessFile file, byte[] buffer, int offset, boolean isExtern) throws Exception {
        short tableCount;
        int bufferPos;
        // A collection face's directory is read from the file at the face's offset, and a single
        // font's from the 1024-byte buffer. In both cases the table count is the short at offset
        // 4, and the directory starts 12 bytes past the offset.
        if(isExtern) {
            file.seek((long)(offset + 4));
            tableCount = file.readShort();
            bufferPos = offset + 12;
            file.seek((long)bufferPos);
        } else {
            tableCount = readInt16(buffer[offset + 4], buffer[offset + 5]);
            bufferPos = offset + 12;
        }

        HashMap<Integer, String> localeMap = new HashMap();
        HashMap<Integer, String> otherFamilyMap = new HashMap();
        // read position shared by the OS/2 field and the name strings
        int pos = 0;
        boolean nameReadDone = false;
        boolean os2ReadDone = false;
        int codePageRange = 0;
        String name = null;
        String localeFamily = null;
        String otherFamily = null;
        String familyText = null;

        // The scan stops once both the OS/2 and name tables have been handled; a table count read
        // as a negative short skips the scan entirely.
        for(int tableIndex = 0; tableIndex < tableCount && (!nameReadDone || !os2ReadDone); ++tableIndex) {
            String tableTag;
            int valueOffset;
            int valueLength;
            long currentPos;
            if(isExtern) {
                // Each 16-byte directory entry holds the tag, a skipped four-byte field, then the
                // table's offset and length; currentPos records where the next entry starts.
                byte[] entryBuffer = new byte[4];
                file.read(entryBuffer, 0, 4);
                tableTag = new String(entryBuffer);
                file.skipBytes(4);
                valueOffset = file.readInt();
                valueLength = file.readInt();
                currentPos = file.getFilePointer();
            } else {
                // In the buffered case each entry must fit inside the 1024 bytes, so at most 63
                // entries can be read: entry 62 ends at byte 1020, and entry 63 would end at 1036.
                if(bufferPos < 0 || bufferPos + 16 > buffer.length) {
                    throw new IOException("Invalid font table directory");
                }
                tableTag = new String(buffer, bufferPos, 4);
                bufferPos += 8;
                valueOffset = readInt32(buffer[bufferPos++], buffer[bufferPos++], buffer[bufferPos++], buffer[bufferPos++]);
                valueLength = readInt32(buffer[bufferPos++], buffer[bufferPos++], buffer[bufferPos++], buffer[bufferPos++]);
                currentPos = (long)bufferPos;
            }

            if(tableTag.equalsIgnoreCase("OS/2")) {
                // Reads four bytes at offset 78 of the OS/2 table and then restores the directory
                // position, so the next entry is read from the right place.
                file.seek((long)(valueOffset + 78));
                byte[] os2Bytes = new byte[4];
                file.read(os2Bytes);
                file.seek(currentPos);
                if(pos >= 0 && pos <= os2Bytes.length - 4) {
                    codePageRange = readInt32(os2Bytes[pos++], os2Bytes[pos++], os2Bytes[pos++], os2Bytes[pos++]);
                }

                os2ReadDone = true;
            }

            if(tableTag.equalsIgnoreCase("name")) {
                // The name table is read whole into memory, after checking that it lies within the
                // file and holds at least its six-byte header.
                if(valueOffset < 0 || valueLength < 6 || (long)valueOffset + (long)valueLength > file.length()) {
                    throw new IOException("Invalid name table");
                }
                byte[] nameTable = new byte[valueLength];
                file.seek((long)valueOffset);
                file.read(nameTable, 0, valueLength);
                file.seek(currentPos);
                // The record count and string offset are big-endian shorts at bytes 2 and 4.
                // Records of 12 bytes follow from byte 6, and each string lies at the string
                // offset plus the record's own offset.
                short count = readInt16(nameTable[2], nameTable[3]);
                short stringOffset = readInt16(nameTable[4], nameTable[5]);
                int record = 0;
                int recordPos = 6;

                while(true) {
                    if(record < count) {
                        // Each record must fit completely before its six fields are read.
                        if(recordPos + 12 > nameTable.length) {
                            throw new IOException("Invalid name record");
                        }
                        // skip the platform id
                        recordPos += 2;
                        short encodingId = readInt16(nameTable[recordPos++], nameTable[recordPos++]);
                        short languageId = readInt16(nameTable[recordPos++], nameTable[recordPos++]);
                        short nameId = readInt16(nameTable[recordPos++], nameTable[recordPos++]);
                        short length = readInt16(nameTable[recordPos++], nameTable[recordPos++]);
                        // A negative string position ends the record scan for this table, keeping
                        // whatever has been collected so far.
                        pos = readInt16(nameTable[recordPos++], nameTable[recordPos++]) + stringOffset;
                        if(pos >= 0) {
                            // Only family (id 1) and subfamily (id 2) strings are bounds-checked
                            // and decoded; records with other ids are stepped over.
                            if((nameId == 1 || nameId == 2) && (length < 0 || pos + length > nameTable.length)) {
                                throw new IOException("Invalid name record");
                            }
                            byte[] tempBuffer;
                            byte[] data;
                            int kept;
                            if(nameId == 1) {
                                // Family strings are decoded per language and encoding and stored
                                // in localeMap by language id. For 2052, encoding 1 is read as
                                // UTF-16BE; encoding 3 drops every zero byte and is kept only when
                                // its first byte has the high bit set, then decoded with the
                                // platform default charset.
                                if(languageId == 2052) {
                                    if(encodingId == 1) {
                                        tempBuffer = new byte[length];
                                        for(int i = 0; i < length; ++i) {
                                            tempBuffer[i] = nameTable[pos++];
                                        }

                                        familyText = new String(tempBuffer, "UTF-16BE");
                                    } else if(encodingId == 3) {
                                        tempBuffer = new byte[length];
                                        kept = 0;
                                        for(int i = 0; i < length; ++i) {
                                            byte b = nameTable[pos++];
                                            if((b & 255) != 0) {
                                                tempBuffer[kept++] = b;
                                            }
                                        }

                                        data = new byte[kept];
                                        System.arraycopy(tempBuffer, 0, data, 0, kept);
                                        if(length > 0 && tempBuffer[0] < 0) {
                                            familyText = new String(data);
                                        }
                                    }

                                    if(familyText != null) {
                                        localeMap.put(Integer.valueOf(languageId), familyText);
                                    }
                                } else if(languageId == 1033) {
                                    // Encodings 0 and 1 are both read as UTF-16BE.
                                    if(encodingId == 0) {
                                        tempBuffer = new byte[length];
                                        for(int i = 0; i < length; ++i) {
                                            tempBuffer[i] = nameTable[pos++];
                                        }

                                        familyText = new String(tempBuffer, "UTF-16BE");
                                    } else if(encodingId == 1) {
                                        tempBuffer = new byte[length];
                                        for(int i = 0; i < length; ++i) {
                                            tempBuffer[i] = nameTable[pos++];
                                        }

                                        familyText = new String(tempBuffer, "utf-16be");
                                    }

                                    localeMap.put(Integer.valueOf(languageId), familyText);
                                } else if(languageId == 1028 && encodingId == 4) {
                                    tempBuffer = new byte[length];
                                    kept = 0;
                                    for(int i = 0; i < length; ++i) {
                                        byte b = nameTable[pos++];
                                        if((b & 255) != 0) {
                                            tempBuffer[kept++] = b;
                                        }
                                    }

                                    data = new byte[kept];
                                    System.arraycopy(tempBuffer, 0, data, 0, kept);
                                    familyText = new String(data, "BIG5");
                                    localeMap.put(Integer.valueOf(languageId), familyText);
                                } else if(languageId == 1042 && encodingId == 1) {
                                    tempBuffer = new byte[length];
                                    for(int i = 0; i < length; ++i) {
                                        tempBuffer[i] = nameTable[pos++];
                                    }

                                    familyText = new String(tempBuffer, "UTF-16");
                                    localeMap.put(Integer.valueOf(languageId), familyText);
                                } else if(languageId == 0 && encodingId == 0) {
                                    tempBuffer = new byte[length];
                                    kept = 0;
                                    for(int i = 0; i < length; ++i) {
                                        byte b = nameTable[pos++];
                                        if((b & 255) != 0) {
                                            tempBuffer[kept++] = b;
                                        }
                                    }

                                    data = new byte[kept];
                                    System.arraycopy(tempBuffer, 0, data, 0, kept);
                                    familyText = new String(data);
                                    localeMap.put(Integer.valueOf(languageId), familyText);
                                } else {
                                    // Any other language is read as UTF-16BE and filed under its
                                    // own id only when that id equals the current locale;
                                    // otherwise it goes under -1, where a later record overwrites
                                    // an earlier one.
                                    tempBuffer = new byte[length];
                                    for(int i = 0; i < length; ++i) {
                                        tempBuffer[i] = nameTable[pos++];
                                    }

                                    familyText = new String(tempBuffer, "UTF-16BE");
                                    localeMap.put(languageId == getLocale() ? Integer.valueOf(languageId) : Integer.valueOf(-1), familyText);
                                }
                            } else if(nameId == 2) {
                                String value;
                                if(languageId == 2052) {
                                    if(encodingId == 1) {
                                        tempBuffer = new byte[length];
                                        for(int i = 0; i < length; ++i) {
                                            tempBuffer[i] = nameTable[pos++];
                                        }

                                        value = new String(tempBuffer, "UTF-16BE");
                                    } else if(encodingId == 3) {
                                        tempBuffer = new byte[length];
                                        kept = 0;
                                        for(int i = 0; i < length; ++i) {
                                            byte b = nameTable[pos++];
                                            if((b & 255) != 0) {
                                                tempBuffer[kept++] = b;
                                            }
                                        }

                                        data = new byte[kept];
                                        System.arraycopy(tempBuffer, 0, data, 0, kept);
                                        value = new String(data);
                                    } else {
                                        value = null;
                                    }

                                    otherFamilyMap.put(Integer.valueOf(languageId), value);
                                } else if(languageId == 1033) {
                                    if(encodingId == 0) {
                                        tempBuffer = new byte[length];
                                        for(int i = 0; i < length; ++i) {
                                            tempBuffer[i] = nameTable[pos++];
                                        }

                                        value = new String(tempBuffer, "UTF-16BE");
                                        localeFamily = value;
                                    } else if(encodingId != 1) {
                                        value = null;
                                    } else if(length > 0 && nameTable[pos] < 0) {
                                        tempBuffer = new byte[length];
                                        kept = 0;
                                        for(int i = 0; i < length; ++i) {
                                            byte b = nameTable[pos++];
                                            if((b & 255) != 0) {
                                                tempBuffer[kept++] = b;
                                            }
                                        }

                                        data = new byte[kept];
                                        System.arraycopy(tempBuffer, 0, data, 0, kept);
                                        value = new String(data);
                                    } else {
                                        tempBuffer = new byte[length / 2];
                                        kept = 0;
                                        for(int i = 0; i < length; ++i) {
                                            byte b = nameTable[pos++];
                                            if((b & 255) != 0 && kept < tempBuffer.length) {
                                                tempBuffer[kept++] = b;
                                            }
                                        }

                                        value = new String(tempBuffer);
                                        localeFamily = value;
                                    }

                                    if(languageId == getLocale()) {
                                        name = value;
                                    }
                                } else if(languageId == 1028 && encodingId == 4) {
                                    tempBuffer = new byte[length];
                                    kept = 0;
                                    for(int i = 0; i < length; ++i) {
                                        byte b = nameTable[pos++];
                                        if((b & 255) != 0) {
                                            tempBuffer[kept++] = b;
                                        }
                                    }

                                    data = new byte[kept];
                                    System.arraycopy(tempBuffer, 0, data, 0, kept);
                                    value = new String(data, "BIG5");
                                    if(languageId == getLocale()) {
                                        name = value;
                                    }
                                } else if(languageId == 1042 && encodingId == 1) {
                                    tempBuffer = new byte[length];
                                    for(int i = 0; i < length; ++i) {
                                        tempBuffer[i] = nameTable[pos++];
                                    }

                                    value = new String(tempBuffer, "UTF-16");
                                    if(languageId == getLocale()) {
                                        name = value;
                                    }
                                } else if(languageId == 0 && encodingId == 0) {
                                    tempBuffer = new byte[length];
                                    kept = 0;
                                    for(int i = 0; i < length; ++i) {
                                        byte b = nameTable[pos++];
                                        if((b & 255) != 0) {
                                            tempBuffer[kept++] = b;
                                        }
                                    }

                                    data = new byte[kept];
                                    System.arraycopy(tempBuffer, 0, data, 0, kept);
                                    value = new String(data);
                                    if(languageId == getLocale()) {
                                        name = value;
                                    }
                                } else {
                                    tempBuffer = new byte[length];
                                    for(int i = 0; i < length; ++i) {
                                        tempBuffer[i] = nameTable[pos++];
                                    }

                                    value = new String(tempBuffer, "UTF-16BE");
                                    // Outside the recognised pairs, the UTF-16BE text becomes name
                                    // for the current locale and otherFamily for any other
                                    // language, and the last such record wins.
                                    if(languageId != getLocale()) {
                                        otherFamily = value;
                                    } else {
                                        name = value;
                                    }
                                }
                            }

                            ++record;
                            continue;
                        }
                    } else {
                        // Reached after every record has been read; pos then points just past the
                        // record array.
                        pos = recordPos;
                    }

                    nameReadDone = true;
                    break;
                }
            }
        }

        // A face is reported only when some family string was found. The style word then comes
        // from the locale's subfamily, else from localeFamily, else from otherFamily.
        String family = pickLocalizedName(localeMap);
        String[] result = null;
        if(family != null) {
            if(name == null) {
                if(localeFamily != null) {
                    name = localeFamily;
                } else if(otherFamily != null) {
                    name = otherFamily;
                } else {
                    name = null;
                }
            }

            if(name != null) {
                // Italic is tested before Bold and Bold Italic, and a regular style adds nothing;
                // for example, family "Foo" with style "Oblique" gives "Foo Italic".
                if(isItalicStyle(name)) {
                    family = family + " " + "Italic";
                } else if(isBoldStyle(name)) {
                    family = family + " " + "Bold";
                } else if(isBoldItalicStyle(name)) {
                    family = family + " " + "Bold Italic";
                }
            }

            // The second element is the OS/2 value as decimal text, or 0 when it was not read.
            result = new String[]{family, String.valueOf(codePageRange)};
        }

        return result;
    }

    public static short readInt16(byte b1, byte b2) {
        // Big-endian, with the first byte as the high byte, and the cast keeps the sign: bytes 01
        // 02 give 258, and FF FF give -1.
        return (short)((b2 & 255) + ((b1 & 255) << 8));
    }

    public static int readInt32(byte b1, byte b2, byte b3, byte b4) {
        // Big-endian four-byte read: 00 00 01 00 gives 256, and a first byte of 0x80 or more gives
        // a negative int.
        return (b4 & 255) + ((b3 & 255) << 8) + ((b2 & 255) << 16) + ((b1 & 255) << 24);
    }

    /**
     * Value key for kerning lookups. equals and hashCode use all four fields, so a key must not be
     * changed through setValue while it sits in a hash table, or lookups will no longer find it.
     */
    public static class KerningKey implements Serializable {
        String family;
        int style;
        char firstChar;
        char nextChar;

        public KerningKey(String family, int style, char fromChar, char toChar) {
            this.setValue(family, style, fromChar, toChar);
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == this) {
                return true;
            } else if(!(obj instanceof KerningKey)) {
                return false;
            } else {
                KerningKey key = (KerningKey)obj;
                return this.family.equals(key.family) && this.style == key.style && this.firstChar == key.firstChar && this.nextChar == key.nextChar;
            }
        }

        @Override
        public int hashCode() {
            // For example, with family hash h, style 1 and characters 'A' (65) and 'V' (86), the
            // result is ((h ^ 1) * 31 + 65) * 31 + 86, with int overflow wrapping around.
            int result = (this.family.hashCode() ^ this.style) * 31 + this.firstChar;
            result = result * 31 + this.nextChar;
            return result;
        }

        protected void setValue(String family, int style, char fromChar, char toChar) {
            this.family = family;
            this.style = style;
            this.firstChar = fromChar;
            this.nextChar = toChar;
        }
    }

    public static class GbkNameComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            try {
                // Each name is encoded as GB2312 bytes and rewrapped as ISO-8859-1, which maps
                // every byte to one char from 0 to 255. compareTo therefore orders by unsigned
                // byte sequence, that is by GB2312 code order; characters GB2312 cannot encode
                // become the charset's replacement byte first.
                return (new String(str1.getBytes("GB2312"), "ISO-8859-1")).compareTo(new String(str2.getBytes("GB2312"), "ISO-8859-1"));
            } catch (UnsupportedEncodingException exception) {
                // If the runtime lacks GB2312, plain UTF-16 code-unit order is used instead.
                return str1.compareTo(str2);
            }
        }
    }

    public static class FontCategoryComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            // Operator precedence makes this ((1048575 - flags1) & flags2) & 1048575, a value
            // within the low 20 bits. With getFontFlags returning 0, it is 0 for every pair, so
            // all families compare as equal.
            return 1048575 - FontFileParseKit.getFontFlags(str1, 0) & FontFileParseKit.getFontFlags(str2, 0) & 1048575;
        }
    }
}
