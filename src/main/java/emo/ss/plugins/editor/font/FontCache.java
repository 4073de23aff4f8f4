/*
 * Caches the fonts, composite fonts, font metrics, glyph tables and rectangles that text layout
 * asks for, so that equal requests get back the same shared objects. A run's attributes go through
 * getCmpstFontForAttrs to getRunFonts. getRunFonts either finds the six per-script fonts in
 * index-aligned memo vectors keyed by attribute id and paragraph id, or resolves names, styles and
 * sizes and hands them to buildFonts. getCachedCmpstFont then wraps the six fonts into one
 * composite. Lookups reuse single mutable probe keys and one shared result array, and every method
 * that touches them is static and synchronized on the class. The Hashtable caches and the
 * rectangle map drop up to 64 entries when they hold exactly 128, the memo vectors are cut to 50
 * once they pass 100, and a static initializer fills per-id width tables from fixed size and
 * character tables.
 */
package emo.ss.plugins.editor.font;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Rectangle;

import emo.commonkit.Units;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOFont;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.ebeans.Theme;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so every caller in the process shares these caches and probe keys.
 */
public class FontCache {
    /**
     * Style manager whose attribute ids the memo vectors were built against. getCmpstFontForAttrs
     * empties the memo when another manager arrives, and clearCaches sets this to null, which
     * forces that emptying on the next attribute lookup.
     */
    private static STAttrStyleManager styleManager;
    /**
     * Probe key refilled before each fontCache, linkFontCache or loadFileFont lookup so that a hit
     * allocates nothing. It is never stored: on a miss a fresh FontKey with the same values goes
     * into the cache. Every method using it is static synchronized, so only one lookup fills it at
     * a time.
     */
    private static transient FontKey tmpFontKey = new FontKey(null, 0, 0, null);
    /**
     * Probe key for cmpstFontCache, used in the same way as tmpFontKey by getCompositeFont and
     * getCachedCmpstFont.
     */
    private static transient CmpstFontKey tmpCmpstKey = new CmpstFontKey(null, null, null, null, null, null);
    /**
     * Maps family, style, size in tenths and fallback family to an EIOFont. Lookups pass the size
     * through toTenths, so 12.0 and 12.04 both become 120 and share one entry.
     */
    private static transient Hashtable<FontKey, Font> fontCache = new Hashtable(32, 1);
    private static transient Hashtable<CmpstFontKey, EIOCmpstFont> cmpstFontCache = new Hashtable(32, 1);
    /**
     * Holds fonts created from font files by loadFileFont, plus the link fonts that
     * deriveCmpstFont loads. Entries are keyed with a null fallback family.
     */
    private static transient Hashtable<FontKey, Font> linkFontCache = new Hashtable(16, 1);
    /**
     * Keyed by the font object itself, so a hit depends on that font class's own equals and
     * hashCode.
     */
    private static transient Hashtable<EIOFont, SSFontMetrics> fontMetricsCache = new Hashtable(32, 1);
    private static transient Hashtable<EIOCmpstFont, SSCmpstFontMetrics> cmpstMetricsCache = new Hashtable(32, 1);
    /**
     * Result array returned by getRunFonts and buildFonts. Slot 0 holds the latin font, 1 the
     * asian font, 2 the complex-text font, 3 the font for the replace name, 4 repeats slot 0 and 5
     * repeats slot 1. Each call overwrites it, so callers must read it before the next call.
     */
    private static Font[] fontsBuffer = new Font[6];
    /**
     * The eight vectors from here to paragraphIds form one memo table: index i in every vector
     * describes the same run. attrIds and paragraphIds hold the key and the other six hold the
     * fonts. They must only grow, shrink and clear together, or lookups would return fonts from
     * another run.
     */
    private static Vector<Font> latinFonts = new Vector(50);
    private static Vector<Font> asianFonts = new Vector(50);
    private static Vector<Font> reservedFonts = new Vector(50);
    private static Vector<Font> arabFonts = new Vector(50);
    private static Vector<Font> latinLinkFonts = new Vector(50);
    private static Vector<Font> asianLinkFonts = new Vector(50);
    private static Vector<Integer> attrIds = new Vector(50);
    private static Vector<Integer> paragraphIds = new Vector(50);
    /**
     * Family names read once at class load; matchFontName scans them to map a name to its
     * installed spelling.
     */
    private static String[] fontNames = FontFileParseKit.getAllFamilyNames();
    /**
     * Most-recently-used list of glyph tables. Used slots form a prefix from index 0, and the
     * first null slot ends the prefix.
     */
    static GlyphCacheEntry[] glyphCache = new GlyphCacheEntry[18];
    /**
     * Rectangles keyed by integer bounds; getRect fills it and trimRectCache bounds it.
     */
    public static ConcurrentHashMap<RectKey, Rectangle> rectCache = new ConcurrentHashMap();
    private static RectKey tmpRectKey = new RectKey();
    /**
     * Per-id character width tables: each id maps a character to an array with one width per
     * fontSizes entry. The int-valued twin starts zeroed.
     */
    protected static HashMap<Integer, HashMap<Character, double[]>> charWidthsByFont = new HashMap();
    protected static HashMap<Integer, HashMap<Character, int[]>> charIntWidthsByFont = new HashMap();
    /**
     * Per-id size width tables: each id maps a font size to a width. The int-valued twin starts at
     * 0 for every size.
     */
    protected static HashMap<Integer, HashMap<Float, Double>> floatWidthsByFont = new HashMap();
    protected static HashMap<Integer, HashMap<Float, Integer>> floatIntWidthsByFont = new HashMap();
    /**
     * The 17 point sizes that every size table and every character-width row are indexed by. Entry
     * i of a table belongs to fontSizes[i]; for example sizeTableA[5] = 15.75 pairs with 12.0.
     */
    private static float[] fontSizes = new float[]{6.0F, 8.0F, 9.0F, 10.0F, 11.0F, 12.0F, 14.0F, 16.0F, 18.0F, 20.0F, 22.0F, 24.0F, 26.0F, 28.0F, 36.0F, 48.0F, 72.0F};
    private static double[] sizeTableA = new double[]{8.25D, 11.25D, 12.0D, 12.75D, 15.0D, 15.75D, 18.75D, 20.25D, 23.25D, 26.25D, 27.75D, 30.75D, 33.0D, 35.25D, 45.75D, 60.75D, 90.0D};
    private static double[] sizeTableB = new double[]{8.25D, 11.25D, 12.0D, 12.75D, 14.25D, 15.75D, 18.0D, 20.25D, 23.25D, 25.5D, 27.75D, 30.0D, 33.0D, 35.25D, 45.0D, 60.0D, 89.25D};
    private static double[] sizeTableC = new double[]{8.25D, 11.25D, 12.0D, 13.5D, 15.0D, 16.5D, 18.75D, 21.0D, 24.0D, 27.0D, 28.5D, 31.5D, 34.5D, 36.75D, 47.25D, 63.0D, 93.75D};
    private static double[] sizeTableD = new double[]{8.25D, 11.25D, 12.0D, 12.75D, 15.0D, 15.75D, 18.75D, 20.25D, 23.25D, 26.25D, 27.75D, 30.75D, 33.0D, 35.25D, 45.75D, 60.75D, 90.0D};
    private static double[] sizeTableE = new double[]{9.0D, 10.5D, 11.25D, 12.0D, 13.5D, 14.25D, 18.75D, 20.25D, 22.5D, 25.5D, 27.0D, 31.5D, 33.75D, 35.25D, 46.5D, 61.5D, 92.25D};
    private static double[] sizeTableF = new double[]{9.75D, 13.5D, 14.25D, 16.5D, 16.5D, 17.25D, 20.25D, 22.5D, 24.75D, 27.75D, 30.0D, 32.25D, 36.75D, 38.25D, 48.75D, 64.5D, 96.0D};
    private static double[] sizeTableG = new double[]{8.25D, 11.25D, 12.0D, 12.75D, 15.0D, 15.75D, 18.75D, 20.25D, 23.25D, 26.25D, 27.75D, 30.75D, 33.0D, 35.25D, 45.75D, 61.5D, 91.5D};

    static {
        // Static field initializers run in textual order before this block, so fontSizes and the
        // size tables above are already set when these two calls read them.
        initCharTables();
        initWidthTables();
    }

    /**
     * Builds a size-to-width map by pairing fontSizes[row] with widths[row]. With sizeTableA,
     * 12.0F maps to 15.75. A table shorter than 17 entries throws ArrayIndexOutOfBoundsException,
     * extra entries are ignored, and null input returns null so the caller skips that id.
     */
    private static HashMap<Float, Double> buildSizeWidthMap(double[] widths) {
        if (widths == null) {
            return null;
        } else {
            HashMap<Float, Double> m = new HashMap();

            for(int row = 0; row < fontSizes.length; ++row) {
                m.put(fontSizes[row], widths[row]);
            }

            return m;
        }
    }

    /**
     * Each row is copied into a new array, so the map does not share the source rows. Only the
     * first fontSizes.length columns are read.
     */
    private static HashMap<Character, double[]> buildCharWidthMap(double[][] widths) {
        if (widths == null) {
            return null;
        } else {
            HashMap<Character, double[]> m = new HashMap();
            // The row count comes from FontTables.chars, so widths needs at least that many rows.
            // If a character appears twice, the later row replaces the earlier one in the map.
            int num = FontTables.chars.length;

            for(int row = 0; row < num; ++row) {
                double[] map = new double[fontSizes.length];

                for(int i = 0; i < fontSizes.length; ++i) {
                    map[i] = widths[row][i];
                }

                m.put(FontTables.chars[row], map);
            }

            return m;
        }
    }

    /**
     * Looks up or builds the six fonts for one run. The attribute ids come from the style
     * manager's document. When the run has no other-attrs, the memo vectors are scanned first and
     * a hit copies the six stored fonts into fontsBuffer. Otherwise style bits, family names and
     * sizes are resolved and passed to buildFonts, which records the result only on the
     * memo-eligible path. Runs that have other-attrs are neither looked up nor recorded.
     */
    private static synchronized Font[] getRunFonts(AttributeSet2 textAttrs, AttributeSet2 paraAttrs, STAttrStyleManager styleManager, boolean zoom) {
        Document2 document = styleManager.getDocument();
        int textAttrIncr = ((Text)textAttrs).getAttrsID(document);
        int pId = ((ParagraphElement)paraAttrs).getAttrsID(document);
        short[] attrs = textAttrs.getOtherAttr();
        boolean isContainsIncrs;
        // isContainsIncrs ends up true exactly when getOtherAttr returns null or an empty array;
        // only that case uses the memo.
        if (attrs != null && textAttrs.getOtherAttr().length != 0) {
            isContainsIncrs = false;
        } else {
            isContainsIncrs = true;
        }

        if (isContainsIncrs) {
            try {
                int count = attrIds.size();

                // A linear scan where the first index matching both ids wins. A hit returns before
                // buildFonts, so this path never adds a second entry for a pair already present.
                for(int i = 0; i < count; ++i) {
                    if (textAttrIncr == (Integer)attrIds.get(i) && pId == (Integer)paragraphIds.get(i)) {
                        fontsBuffer[0] = (Font)latinFonts.get(i);
                        fontsBuffer[1] = (Font)asianFonts.get(i);
                        fontsBuffer[2] = (Font)reservedFonts.get(i);
                        fontsBuffer[3] = (Font)arabFonts.get(i);
                        fontsBuffer[4] = (Font)latinLinkFonts.get(i);
                        fontsBuffer[5] = (Font)asianLinkFonts.get(i);
                        return fontsBuffer;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }

        // Style bits passed as the EIOFont style: 1 for bold, 2 for italic. A bold italic run
        // gives 3.
        byte fontStyle = 0;
        if (styleManager.isBoldForView(textAttrs, paraAttrs, zoom)) {
            fontStyle |= 1;
        }

        if (styleManager.isItalicForView(textAttrs, paraAttrs, zoom)) {
            fontStyle |= 2;
        }

        // Complex-text runs carry their own bold and italic bits, which are used only for the
        // slot-2 font.
        int complexFontStyle = 0;
        if (styleManager.isBoldComplexTextForView(textAttrs, paraAttrs, zoom)) {
            complexFontStyle |= 1;
        }

        if (styleManager.isItalicComplexTextForView(textAttrs, paraAttrs, zoom)) {
            complexFontStyle |= 2;
        }

        String n1 = styleManager.getLatinName(textAttrs, paraAttrs);
        String m1 = styleManager.getAsiaName(textAttrs, paraAttrs);
        // Only the latin and asian names are normalized; the complex and replace names are used as
        // the style manager returns them.
        n1 = FontUtil.normalizeName(n1);
        m1 = FontUtil.normalizeName(m1);
        String s = styleManager.getComplexTextName(textAttrs, paraAttrs);
        String d = styleManager.getReplaceFontName(textAttrs, paraAttrs);
        // Runs after normalization, so the asian name takes the installed spelling when one
        // matches ignoring case, and case variants share cache keys.
        m1 = matchFontName(m1);
        // Sizes are still unscaled points here; buildFonts multiplies them by Units.fontScale.
        float lsize = styleManager.getFontSize(textAttrs, paraAttrs);
        float csize = styleManager.getFontSizeComplexText(textAttrs, paraAttrs);
        // The defaults are applied after normalizing and matching, so a null from either step
        // still falls back to a theme family. The replace name gets no default.
        if (n1 == null) {
            n1 = Theme.fontFamilies[2];
        }

        if (m1 == null) {
            m1 = Theme.fontFamilies[0];
        }

        if (s == null) {
            s = DefaultFontName.COMPLEX_TEXT;
        }

        return buildFonts(textAttrIncr, pId, n1, m1, s, d, fontStyle, complexFontStyle, lsize, csize, isContainsIncrs);
    }

    /**
     * Exact float match against fontSizes: 12.0F returns 5, 12.5F returns -1.
     */
    protected static int indexOfSize(float size) {
        for(int i = 0; i < fontSizes.length; ++i) {
            if (size == fontSizes[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * For each of eight integer ids, stores a size-to-width map built from one size table and a
     * zeroed size-to-int map. sizeTableA is used for two ids, but each call builds its own map, so
     * no map is shared between ids.
     */
    private static void initWidthTables() {
        HashMap<Float, Double> sizeWidths = buildSizeWidthMap(sizeTableF);
        HashMap widthsByChar;
        // Only a null table makes buildSizeWidthMap return null, and then both maps for that id
        // are skipped.
        if (sizeWidths != null) {
            floatWidthsByFont.put(766224877, sizeWidths);
            // A fresh zeroed map for each id, so the int tables of different ids are separate
            // objects.
            widthsByChar = buildFloatIntMap();
            floatIntWidthsByFont.put(766224877, widthsByChar);
        }

        sizeWidths = buildSizeWidthMap(sizeTableA);
        if (sizeWidths != null) {
            floatWidthsByFont.put(-1547891447, sizeWidths);
            widthsByChar = buildFloatIntMap();
            floatIntWidthsByFont.put(-1547891447, widthsByChar);
        }

        sizeWidths = buildSizeWidthMap(sizeTableB);
        if (sizeWidths != null) {
            floatWidthsByFont.put(-1349033639, sizeWidths);
            widthsByChar = buildFloatIntMap();
            floatIntWidthsByFont.put(-1349033639, widthsByChar);
        }

        sizeWidths = buildSizeWidthMap(sizeTableD);
        if (sizeWidths != null) {
            floatWidthsByFont.put(1871484359, sizeWidths);
            widthsByChar = buildFloatIntMap();
            floatIntWidthsByFont.put(1871484359, widthsByChar);
        }

        sizeWidths = buildSizeWidthMap(sizeTableC);
        if (sizeWidths != null) {
            floatWidthsByFont.put(-1858986692, sizeWidths);
            widthsByChar = buildFloatIntMap();
            floatIntWidthsByFont.put(-1858986692, widthsByChar);
        }

        sizeWidths = buildSizeWidthMap(sizeTableA);
        if (sizeWidths != null) {
            floatWidthsByFont.put(802856630, sizeWidths);
            widthsByChar = buildFloatIntMap();
            floatIntWidthsByFont.put(802856630, widthsByChar);
        }

        sizeWidths = buildSizeWidthMap(sizeTableG);
        if (sizeWidths != null) {
            floatWidthsByFont.put(499763907, sizeWidths);
            widthsByChar = buildFloatIntMap();
            floatIntWidthsByFont.put(499763907, widthsByChar);
        }

        sizeWidths = buildSizeWidthMap(sizeTableE);
        if (sizeWidths != null) {
            floatWidthsByFont.put(746792, sizeWidths);
            widthsByChar = buildFloatIntMap();
            floatIntWidthsByFont.put(746792, widthsByChar);
        }

    }

    /**
     * Fills the per-id character width tables in the same way. The first seven ids match
     * initWidthTables; the id that pairs with sizeTableG reads LinkFontTables instead of
     * FontTables.
     */
    private static void initCharTables() {
        HashMap<Character, double[]> charWidths = buildCharWidthMap(FontTables.widthsG);
        HashMap<Character, int[]> charIntWidths;
        if (charWidths != null) {
            charWidthsByFont.put(766224877, charWidths);
            charIntWidths = buildCharIntMap();
            charIntWidthsByFont.put(766224877, charIntWidths);
        }

        // widthsC is read once and used for two ids. buildCharWidthMap copies every row, so the
        // two resulting maps still hold separate arrays.
        double[][] widthsC = FontTables.widthsC;
        charWidths = buildCharWidthMap(widthsC);
        if (charWidths != null) {
            charWidthsByFont.put(-1547891447, charWidths);
            charIntWidths = buildCharIntMap();
            charIntWidthsByFont.put(-1547891447, charIntWidths);
        }

        charWidths = buildCharWidthMap(FontTables.widthsD);
        if (charWidths != null) {
            charWidthsByFont.put(-1349033639, charWidths);
            charIntWidths = buildCharIntMap();
            charIntWidthsByFont.put(-1349033639, charIntWidths);
        }

        charWidths = buildCharWidthMap(FontTables.widthsE);
        if (charWidths != null) {
            charWidthsByFont.put(1871484359, charWidths);
            charIntWidths = buildCharIntMap();
            charIntWidthsByFont.put(1871484359, charIntWidths);
        }

        charWidths = buildCharWidthMap(FontTables.widthsF);
        if (charWidths != null) {
            charWidthsByFont.put(-1858986692, charWidths);
            charIntWidths = buildCharIntMap();
            charIntWidthsByFont.put(-1858986692, charIntWidths);
        }

        charWidths = buildCharWidthMap(widthsC);
        if (charWidths != null) {
            charWidthsByFont.put(802856630, charWidths);
            charIntWidths = buildCharIntMap();
            charIntWidthsByFont.put(802856630, charIntWidths);
        }

        charWidths = buildCharWidthMap(LinkFontTables.linkWidths);
        if (charWidths != null) {
            charWidthsByFont.put(499763907, charWidths);
            charIntWidths = buildCharIntMap();
            charIntWidthsByFont.put(499763907, charIntWidths);
        }

    }

    /**
     * Converts points to an integer key by truncating toward zero: 10.5F gives 105, and 12.04F
     * gives 120, the same as 12.0F.
     */
    public static int toTenths(float size) {
        return (int)(size * 10.0F);
    }

    // Once the cache holds 128 entries, up to 64 of them are dropped.
    private static void trimRectCache(ConcurrentHashMap cache) {
        // The check is for exactly 128 and runs before an insert, so a trimmed map gets the new
        // entry on top of the 64 left. Keys go in the map's iteration order, so the entries
        // removed are not chosen by age.
        if (cache.size() == 128) {
            Enumeration en = cache.keys();

            int numLeft = 64;
            while(numLeft-- > 0) {
                if (!en.hasMoreElements()) {
                    break;
                }

                cache.remove(en.nextElement());
            }
        }

    }

    // Once the cache holds 128 entries, up to 64 of them are dropped.
    private static synchronized Hashtable trimCache(Hashtable cache) {
        // Hashtable enumerations from keys() are not fail-fast, so removing entries while stepping
        // through them does not throw. The table returned is the same object, and callers assign
        // it back to their field.
        if (cache.size() == 128) {
            Enumeration en = cache.keys();

            int numLeft = 64;
            while(numLeft-- > 0) {
                if (!en.hasMoreElements()) {
                    break;
                }

                cache.remove(en.nextElement());
            }
        }

        return cache;
    }

    /**
     * Empties all eight memo vectors together so their indices stay aligned. Font objects remain
     * in fontCache and are found again when the memo is rebuilt.
     */
    public static synchronized void clearFontCaches(STAttrStyleManager styleManager) {
        latinFonts.clear();
        asianFonts.clear();
        reservedFonts.clear();
        arabFonts.clear();
        latinLinkFonts.clear();
        asianLinkFonts.clear();
        attrIds.clear();
        paragraphIds.clear();
    }

    /**
     * Empties the font, composite and metrics caches, the parse kit's ratio and kerning tables and
     * FontUtil's cache. The memo vectors, glyphCache, rectCache and linkFontCache are left as they
     * are.
     */
    public static synchronized void clearCaches() {
        fontCache.clear();
        cmpstFontCache.clear();
        fontMetricsCache.clear();
        cmpstMetricsCache.clear();
        Hashtable ratios = FontFileParseKit.ratioCache;
        if (ratios != null) {
            ratios.clear();
        }

        Hashtable<FontFileParseKit.KerningKey, Float> p = FontFileParseKit.kerningCache;
        if (p != null) {
            p.clear();
        }

        if (GraphicsContext.ANTICLOCKWISE_SHEAR_AT != null) {
            GraphicsContext.ANTICLOCKWISE_SHEAR_AT = null;
        }

        // This is the static field. Setting it to null makes the next getCmpstFontForAttrs call
        // see a different manager and clear the memo vectors.
        if (styleManager != null) {
            styleManager = null;
        }

        FontUtil.clearCache();
    }

    // Entries found beyond the second slot are moved to the front.
    public static synchronized float[][] getGlyphTable(int textHashCode, int size) {
        // Entries match on the int hash and size alone. A hit at slot 0 or 1 stays in place. A hit
        // at slot i > 1 shifts slots 0..i-1 right by one, which overwrites slot i, and then puts
        // the entry at 0. getGlyphTableByName shares this array and its ordering.
        int count = glyphCache.length;

        int insertPoint;
        for(insertPoint = 0; insertPoint < count; ++insertPoint) {
            GlyphCacheEntry index = glyphCache[insertPoint];
            if (index == null) {
                break;
            }

            if (index.hash == textHashCode && index.size == size) {
                if (insertPoint > 1) {
                    System.arraycopy(glyphCache, 0, glyphCache, 1, insertPoint);
                    glyphCache[0] = index;
                }

                return index.table;
            }
        }

        // On a miss with all 18 slots full, the last entry is pushed off the end. Otherwise the
        // used prefix moves into the first null slot: with 5 entries, slots 0..4 move to 1..5 and
        // the new entry takes slot 0.
        if (insertPoint == count) {
            System.arraycopy(glyphCache, 0, glyphCache, 1, insertPoint - 1);
        } else {
            System.arraycopy(glyphCache, 0, glyphCache, 1, insertPoint);
        }

        // The 73 rows start null for the caller to fill; only the outer array is allocated here.
        float[][] table = new float[73][];
        glyphCache[0] = new GlyphCacheEntry(textHashCode, size, table);
        return table;
    }

    /**
     * Swaps the latin and asian fonts for the EIOFont of their linked family, keeping style and
     * size, and then returns the cached composite for the six fonts. The first four must be
     * EIOFont instances because of the casts on a miss. All six must be non-null, since the key's
     * hashCode calls hashCode on each of them.
     */
    public static synchronized EIOCmpstFont getCompositeFont(Font latinFont, Font asianFont, Font reservedFont, Font arabFont, Font latinLinkFont, Font asianLinkFont) {
        String latinName = FontUtil.getLinkName(latinFont.getFamily());
        if (latinName != null) {
            latinFont = getEIOFont(latinName, latinFont.getStyle(), latinFont.getSize());
        }

        String asianName = FontUtil.getLinkName(asianFont.getFamily());
        if (asianName != null) {
            asianFont = getEIOFont(asianName, asianFont.getStyle(), asianFont.getSize());
        }

        tmpCmpstKey.setFonts(latinFont, asianFont, reservedFont, arabFont, latinLinkFont, asianLinkFont);
        EIOCmpstFont cf = cmpstFontCache.get(tmpCmpstKey);
        if (cf == null) {
            cmpstFontCache = trimCache(cmpstFontCache);
            cf = new EIOCmpstFont((EIOFont)latinFont, (EIOFont)asianFont, (EIOFont)reservedFont, (EIOFont)arabFont, latinLinkFont, asianLinkFont);
            // A new key is stored because tmpCmpstKey is refilled on the next lookup, and a stored
            // probe key would change under the table.
            CmpstFontKey key = new CmpstFontKey(latinFont, asianFont, reservedFont, arabFont, latinLinkFont, asianLinkFont);
            cmpstFontCache.put(key, cf);
        }

        return cf;
    }

    /**
     * Unzoomed path: forView is false, so the style manager's view-specific checks get zoom =
     * false.
     */
    public static synchronized EIOCmpstFont getCmpstFont(AttributeSet2 textAttrs, AttributeSet2 parAttrs, STAttrStyleManager styleManager) {
        return getCmpstFontForAttrs(textAttrs, parAttrs, styleManager, false);
    }

    public static synchronized EIOCmpstFont getZoomedCmpstFont(AttributeSet2 textAttrs, AttributeSet2 parAttrs, STAttrStyleManager styleManager, boolean zoom) {
        EIOCmpstFont font = getCmpstFont(textAttrs, parAttrs, styleManager);
        // The base composite is always resolved unzoomed, and zoom only chooses whether to scale
        // it: a zoom setting of 150 scales by 1.5.
        return zoom ? scaleCmpstFont(font, (float)styleManager.getZoomFont() / 100.0F) : font;
    }

    /**
     * Re-styles every slot of a composite with the given styles. Latin, asian and reserved use the
     * normal font's size. The arab slot keeps its own size, and the two link fonts are loaded from
     * files at the arab size. A link font that cannot be loaded falls back to the derived latin or
     * asian font.
     */
    public static synchronized EIOCmpstFont deriveCmpstFont(EIOCmpstFont font, int styles) {
        float size = font.normalFont.getFontSize();
        int sizeInInt = toTenths(size);
        String latinFamily = font.normalFont.family;
        tmpFontKey.setValues(latinFamily, styles, sizeInInt, font.normalFont.beSimilarfont);
        Font latinDeriveFont = fontCache.get(tmpFontKey);
        if (latinDeriveFont == null) {
            fontCache = trimCache(fontCache);
            latinDeriveFont = new EIOFont(tmpFontKey.family, tmpFontKey.style, size, font.normalFont.beSimilarfont);
            FontKey key = new FontKey(latinFamily, styles, sizeInInt, font.normalFont.beSimilarfont);
            fontCache.put(key, latinDeriveFont);
        }

        String asianFamily = font.asianFont.family;
        // setFamilies changes only the family and fallback, so this lookup reuses the styles and
        // latin size that setValues put in the key above.
        tmpFontKey.setFamilies(asianFamily, font.asianFont.beSimilarfont);
        Font asiaDeriveFont = fontCache.get(tmpFontKey);
        if (asiaDeriveFont == null) {
            fontCache = trimCache(fontCache);
            asiaDeriveFont = new EIOFont(tmpFontKey.family, tmpFontKey.style, size, font.asianFont.beSimilarfont);
            FontKey key = new FontKey(asianFamily, styles, sizeInInt, font.asianFont.beSimilarfont);
            fontCache.put(key, asiaDeriveFont);
        }

        String reservedFamily = font.reservedFont.family;
        tmpFontKey.setFamilies(reservedFamily, font.reservedFont.beSimilarfont);
        Font reservedDeriveFont = fontCache.get(tmpFontKey);
        if (reservedDeriveFont == null) {
            fontCache = trimCache(fontCache);
            reservedDeriveFont = new EIOFont(tmpFontKey.family, tmpFontKey.style, size, font.reservedFont.beSimilarfont);
            FontKey key = new FontKey(reservedFamily, styles, sizeInInt, font.reservedFont.beSimilarfont);
            fontCache.put(key, reservedDeriveFont);
        }

        String arabFamily = font.arabFont.family;
        float arabFontSize = font.arabFont.getFontSize();
        int arabSizeInInt = toTenths(arabFontSize);
        // A full setValues is needed here because the arab size differs; the link lookups below
        // inherit this style and size.
        tmpFontKey.setValues(arabFamily, styles, arabSizeInInt, font.arabFont.beSimilarfont);
        Font arabDeriveFont = fontCache.get(tmpFontKey);
        if (arabDeriveFont == null) {
            fontCache = trimCache(fontCache);
            arabDeriveFont = new EIOFont(tmpFontKey.family, tmpFontKey.style, arabFontSize, font.arabFont.beSimilarfont);
            FontKey key = new FontKey(arabFamily, styles, arabSizeInInt, font.arabFont.beSimilarfont);
            fontCache.put(key, arabDeriveFont);
        }

        String latinLinkFamily = font.latinLinkFont.getFamily();
        tmpFontKey.setFamilies(latinLinkFamily, (String)null);
        Font latinLinkDeriveFont = linkFontCache.get(tmpFontKey);
        if (latinLinkDeriveFont == null) {
            linkFontCache = trimCache(linkFontCache);
            // loadFileFont probes linkFontCache again with a null fallback and otherwise reads the
            // family's font file. It returns null when there is no file or creation fails.
            latinLinkDeriveFont = loadFileFont(tmpFontKey.family, tmpFontKey.style, arabFontSize);
            // Nothing is cached for the fallback, so a later call tries the file again.
            if (latinLinkDeriveFont == null) {
                latinLinkDeriveFont = latinDeriveFont;
            } else {
                FontKey key = new FontKey(latinLinkFamily, styles, arabSizeInInt, (String)null);
                linkFontCache.put(key, latinLinkDeriveFont);
            }
        }

        String asianLinkFamily = font.asianLinkFont.getFamily();
        tmpFontKey.setFamilies(asianLinkFamily, (String)null);
        Font asiaLinkDeriveFont = linkFontCache.get(tmpFontKey);
        if (asiaLinkDeriveFont == null) {
            linkFontCache = trimCache(linkFontCache);
            asiaLinkDeriveFont = loadFileFont(tmpFontKey.family, tmpFontKey.style, arabFontSize);
            if (asiaLinkDeriveFont == null) {
                asiaLinkDeriveFont = asiaDeriveFont;
            } else {
                FontKey key = new FontKey(asianLinkFamily, styles, arabSizeInInt, (String)null);
                linkFontCache.put(key, asiaLinkDeriveFont);
            }
        }

        return getCompositeFont(latinDeriveFont, asiaDeriveFont, arabDeriveFont, reservedDeriveFont, latinLinkDeriveFont, asiaLinkDeriveFont);
    }

    /**
     * Same lookup as getCompositeFont but without the link-name substitution; the same non-null
     * and EIOFont rules apply to the arguments.
     */
    public static synchronized EIOCmpstFont getCachedCmpstFont(Font latinFont, Font asianFont, Font reservedFont, Font arabFont, Font latinLinkFont, Font asianLinkFont) {
        tmpCmpstKey.setFonts(latinFont, asianFont, reservedFont, arabFont, latinLinkFont, asianLinkFont);
        EIOCmpstFont cf = cmpstFontCache.get(tmpCmpstKey);
        if (cf == null) {
            cmpstFontCache = trimCache(cmpstFontCache);
            cf = new EIOCmpstFont((EIOFont)latinFont, (EIOFont)asianFont, (EIOFont)reservedFont, (EIOFont)arabFont, latinLinkFont, asianLinkFont);
            CmpstFontKey key = new CmpstFontKey(latinFont, asianFont, reservedFont, arabFont, latinLinkFont, asianLinkFont);
            cmpstFontCache.put(key, cf);
        }

        return cf;
    }

    /**
     * Turns any font into composite metrics. A composite is used as it is; a single EIOFont, or
     * another Font first converted by toEIOFont, fills all six slots, so every script measures
     * with that one font.
     */
    public static synchronized SSCmpstFontMetrics getCmpstFontMetrics(Font font) {
        EIOCmpstFont eioCmpstFont;
        if (font instanceof EIOCmpstFont) {
            eioCmpstFont = (EIOCmpstFont)font;
        } else if (font instanceof EIOFont) {
            eioCmpstFont = getCompositeFont(font, font, font, font, font, font);
        } else {
            EIOFont f = toEIOFont(font);
            eioCmpstFont = getCompositeFont(f, f, f, f, f, f);
        }

        return getCmpstMetrics(eioCmpstFont);
    }

    /**
     * Attribute ids only make sense for the style manager that produced them, so a manager switch
     * clears the memo before the lookup. fs is the shared fontsBuffer and is read right away,
     * inside the class lock. In the double-line case with value 2 the composite is halved: a
     * 12-point font gives 12 * 0.5 + 0.5 = 6.5 in scaleCmpstFont.
     */
    private static synchronized EIOCmpstFont getCmpstFontForAttrs(AttributeSet2 textAttrs, AttributeSet2 parAttrs, STAttrStyleManager styleManager, boolean forView) {
        if (styleManager != FontCache.styleManager) {
            clearFontCaches(FontCache.styleManager);
            FontCache.styleManager = styleManager;
        }

        Font[] fs = getRunFonts(textAttrs, parAttrs, styleManager, forView);
        EIOCmpstFont cf = getCachedCmpstFont(fs[0], fs[1], fs[2], fs[3], fs[4], fs[5]);
        if (styleManager.getIsDobleline() && styleManager.getDoubleline(textAttrs) == 2) {
            cf = scaleCmpstFont(cf, 0.5F);
        }

        return cf;
    }

    /**
     * Non-EIOFont fonts are cached by family, style and getSize in tenths with no fallback, so a
     * 12-point font is keyed at 120.
     */
    public static synchronized EIOFont toEIOFont(Font font) {
        if (font instanceof EIOFont) {
            return (EIOFont)font;
        } else {
            float size = font.getSize();
            int sizeInInt = toTenths(size);
            String family = font.getFamily();
            int styles = font.getStyle();
            tmpFontKey.setValues(family, styles, sizeInInt, (String)null);
            Font newFont = fontCache.get(tmpFontKey);
            if (newFont == null) {
                fontCache = trimCache(fontCache);
                newFont = new EIOFont(family, styles, size, (String)null);
                FontKey fontKey = new FontKey(family, styles, sizeInInt, (String)null);
                fontCache.put(fontKey, newFont);
            }

            return (EIOFont)newFont;
        }
    }

    /**
     * Resolving and then normalizing the family lets aliases share one entry. Unlike getFont, the
     * size is not multiplied by Units.fontScale.
     */
    public static synchronized EIOFont getEIOFont(String family, int styles, float size) {
        family = FontUtil.resolveFamily(family);
        family = FontUtil.normalizeName(family);
        int sizeInInt = toTenths(size);
        tmpFontKey.setValues(family, styles, sizeInInt, (String)null);
        EIOFont newFont = (EIOFont)fontCache.get(tmpFontKey);
        if (newFont == null) {
            fontCache = trimCache(fontCache);
            newFont = new EIOFont(family, styles, size, (String)null);
            FontKey fontKey = new FontKey(family, styles, sizeInInt, (String)null);
            fontCache.put(fontKey, newFont);
        }

        return newFont;
    }

    public static synchronized Font getFont(String family, int styles, float size) {
        // The scaled size is used for both the key and the new font: with a scale of 2, a 10-point
        // request is keyed as 200.
        size *= Units.fontScale;
        int sizeInInt = toTenths(size);
        String befamily = FontUtil.getRealFontName(family);
        String matchFamily = FontUtil.getLinkName(befamily);
        if (matchFamily != null) {
            family = matchFamily;
        }

        // The key's family is the link name when one exists, and the real font name becomes the
        // fallback. FontKey drops the fallback when it equals the family.
        tmpFontKey.setValues(family, styles, sizeInInt, befamily);
        Font font = fontCache.get(tmpFontKey);
        if (font == null) {
            fontCache = trimCache(fontCache);
            font = new EIOFont(family, styles, size, befamily);
            FontKey fontKey = new FontKey(family, styles, sizeInInt, befamily);
            fontCache.put(fontKey, font);
        }

        return font;
    }

    /**
     * When record is true, this appends exactly one entry to each of the eight memo vectors, which
     * keeps them aligned by index. When it is false, nothing is recorded and only fontsBuffer is
     * filled.
     */
    private static synchronized Font[] buildFonts(int textAttrIncr, int pId, String latinName, String asiaName, String complexName, String replaceName, int fontStyle, int complexFontStyle, float lsize, float csize, boolean record) {
        // The ids go in first and every font vector gets one add below, so all eight grow by one
        // per recorded call.
        if (record) {
            attrIds.add(textAttrIncr);
            paragraphIds.add(pId);
        }

        lsize *= Units.fontScale;
        int sizeInInt = toTenths(lsize);
        // Only the latin name goes through findLinkName; the asian, replace and complex names use
        // getLinkName.
        String linkName = FontUtil.findLinkName(latinName, true);
        if (linkName == null) {
            tmpFontKey.setValues(latinName, fontStyle, sizeInInt, (String)null);
        } else {
            tmpFontKey.setValues(linkName, fontStyle, sizeInInt, latinName);
        }

        Font font = fontCache.get(tmpFontKey);
        if (font == null) {
            fontCache = trimCache(fontCache);
            font = new EIOFont(tmpFontKey.family, tmpFontKey.style, lsize, latinName);
            // When there is no link name the key family equals latinName, so FontKey stores a null
            // fallback, the same as the probe key. When there is a link name both keys carry
            // latinName as the fallback, so hits and stores agree.
            FontKey fontKey = new FontKey(tmpFontKey.family, fontStyle, sizeInInt, latinName);
            fontCache.put(fontKey, font);
        }

        if (record) {
            latinFonts.add(font);
        }

        fontsBuffer[0] = font;
        linkName = FontUtil.getLinkName(asiaName);
        if (linkName == null) {
            // setFamilies keeps the latin style and scaled size, so the asian and replace fonts
            // share the latin size and fontStyle.
            tmpFontKey.setFamilies(asiaName, (String)null);
        } else {
            tmpFontKey.setFamilies(linkName, asiaName);
        }

        font = fontCache.get(tmpFontKey);
        if (font == null) {
            fontCache = trimCache(fontCache);
            font = new EIOFont(tmpFontKey.family, tmpFontKey.style, lsize, asiaName);
            FontKey fontKey = new FontKey(tmpFontKey.family, fontStyle, sizeInInt, asiaName);
            fontCache.put(fontKey, font);
        }

        if (record) {
            asianFonts.add(font);
        }

        fontsBuffer[1] = font;
        linkName = FontUtil.getLinkName(replaceName);
        if (linkName == null) {
            tmpFontKey.setFamilies(replaceName, (String)null);
        } else {
            tmpFontKey.setFamilies(linkName, replaceName);
        }

        font = fontCache.get(tmpFontKey);
        if (font == null) {
            fontCache = trimCache(fontCache);
            font = new EIOFont(tmpFontKey.family, tmpFontKey.style, lsize, replaceName);
            FontKey fontKey = new FontKey(tmpFontKey.family, fontStyle, sizeInInt, replaceName);
            fontCache.put(fontKey, font);
        }

        if (record) {
            arabFonts.add(font);
        }

        fontsBuffer[3] = font;
        linkName = FontUtil.getLinkName(latinName);
        if (linkName == null) {
            tmpFontKey.setFamilies(latinName, (String)null);
        } else {
            tmpFontKey.setFamilies(linkName, latinName);
        }

        // Slot 4 reuses the latin font from slot 0; the key set just above does not change the
        // result.
        font = fontsBuffer[0];
        if (record) {
            latinLinkFonts.add(font);
        }

        fontsBuffer[4] = font;
        linkName = FontUtil.getLinkName(asiaName);
        if (linkName == null) {
            tmpFontKey.setFamilies(asiaName, (String)null);
        } else {
            tmpFontKey.setFamilies(linkName, asiaName);
        }

        // Slot 5 reuses the asian font from slot 1.
        font = fontsBuffer[1];
        if (record) {
            asianLinkFonts.add(font);
        }

        fontsBuffer[5] = font;
        // The complex size is scaled on its own, and setValues resets both style and size to the
        // complex values.
        csize *= Units.fontScale;
        sizeInInt = toTenths(csize);
        tmpFontKey.setValues(complexName, complexFontStyle, sizeInInt, (String)null);
        linkName = FontUtil.getLinkName(complexName);
        if (linkName != null) {
            tmpFontKey.setFamilies(linkName, complexName);
        }

        font = fontCache.get(tmpFontKey);
        if (font == null) {
            fontCache = trimCache(fontCache);
            font = new EIOFont(tmpFontKey.family, tmpFontKey.style, csize, complexName);
            FontKey fontKey = new FontKey(tmpFontKey.family, complexFontStyle, sizeInInt, complexName);
            fontCache.put(fontKey, font);
        }

        if (record) {
            reservedFonts.add(font);
        }

        fontsBuffer[2] = font;
        // Vector.setSize(50) keeps the first 50 entries and drops the later ones, including the
        // entry just added. All eight vectors are cut by the same amount, so they stay aligned.
        if (attrIds.size() > 100) {
            latinFonts.setSize(50);
            asianFonts.setSize(50);
            reservedFonts.setSize(50);
            arabFonts.setSize(50);
            latinLinkFonts.setSize(50);
            asianLinkFonts.setSize(50);
            attrIds.setSize(50);
            paragraphIds.setSize(50);
        }

        return fontsBuffer;
    }

    /**
     * Returns null for null input. An EIOFont gets single-font metrics, a composite gets composite
     * metrics, and any other Font is first converted with toEIOFont.
     */
    public static synchronized FontMetrics getFontMetrics(Font font) {
        if (font != null) {
            if (font instanceof EIOFont) {
                return getSSFontMetrics((EIOFont)font);
            } else if (font instanceof EIOCmpstFont) {
                return getCmpstMetrics((EIOCmpstFont)font);
            } else {
                EIOFont f = toEIOFont(font);
                return getSSFontMetrics(f);
            }
        } else {
            return null;
        }
    }

    /**
     * One metrics object per composite font instance, created on the first request and shared
     * afterwards.
     */
    public static synchronized SSCmpstFontMetrics getCmpstMetrics(EIOCmpstFont eioCmpstFont) {
        SSCmpstFontMetrics metrics = cmpstMetricsCache.get(eioCmpstFont);
        if (metrics == null) {
            cmpstMetricsCache = trimCache(cmpstMetricsCache);
            metrics = new SSCmpstFontMetrics(eioCmpstFont);
            cmpstMetricsCache.put(eioCmpstFont, metrics);
        }

        return metrics;
    }

    public static synchronized SSFontMetrics getSSFontMetrics(EIOFont eioFont) {
        SSFontMetrics metrics = fontMetricsCache.get(eioFont);
        if (metrics == null) {
            fontMetricsCache = trimCache(fontMetricsCache);
            metrics = new SSFontMetrics(eioFont);
            fontMetricsCache.put(eioFont, metrics);
        }

        return metrics;
    }

    /**
     * The name goes through getEIOFont, so it is resolved and normalized but not scaled by
     * Units.fontScale.
     */
    public static synchronized SSFontMetrics getSSFontMetricsByName(String familyName, int fontStyle, float size) {
        return getSSFontMetrics(getEIOFont(familyName, fontStyle, size));
    }

    /**
     * Exact float match against fontSizes: 72.0F returns 16 and any size not in the table returns
     * -1.
     */
    protected static int indexOfFontSize(float size) {
        for(int i = 0; i < fontSizes.length; ++i) {
            if (size == fontSizes[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The probe uses a null fallback. On a miss, a null file returns null and nothing is cached.
     * If font creation throws, the method returns null even though the cache may already have been
     * trimmed.
     */
    public static synchronized Font loadFileFont(String familyName, int styles, float size) {
        int sizeInInt = toTenths(size);
        tmpFontKey.setValues(familyName, styles, sizeInInt, (String)null);
        Font newFont = linkFontCache.get(tmpFontKey);
        if (newFont == null) {
            File f = FontFileParseKit.getFontFile(familyName);
            if (f != null) {
                try {
                    linkFontCache = trimCache(linkFontCache);
                    newFont = Font.createFont(0, f).deriveFont(styles, size);
                } catch (Exception e) {
                    return newFont;
                }

                try {
                    FontKey fontKey = new FontKey(familyName, styles, sizeInInt, (String)null);
                    linkFontCache.put(fontKey, newFont);
                } catch (Exception e) {
                }
            }
        }

        return newFont;
    }

    /**
     * Every fontSizes entry starts at 0.
     */
    private static HashMap<Float, Integer> buildFloatIntMap() {
        HashMap m = new HashMap();
        int num = fontSizes.length;

        for(int row = 0; row < num; ++row) {
            m.put(fontSizes[row], 0);
        }

        return m;
    }

    /**
     * Each character gets its own zeroed array with one slot per fontSizes entry.
     */
    private static HashMap<Character, int[]> buildCharIntMap() {
        HashMap m = new HashMap();
        int num = FontTables.chars.length;

        for(int row = 0; row < num; ++row) {
            m.put(FontTables.chars[row], new int[fontSizes.length]);
        }

        return m;
    }

    /**
     * Shares glyphCache and its move-to-front rules with getGlyphTable, using fontName.hashCode()
     * as the hash. A found entry gets a 25-row short table on first use. A new entry gets both a
     * 73-row table and a 25-row short table, and the short one is returned.
     */
    public static synchronized float[][] getGlyphTableByName(String fontName, int size) {
        int count = glyphCache.length;
        int hashCode = fontName.hashCode();

        int insertPoint;
        for(insertPoint = 0; insertPoint < count; ++insertPoint) {
            GlyphCacheEntry index = glyphCache[insertPoint];
            if (index == null) {
                break;
            }

            if (index.hash == hashCode && index.size == size) {
                if (insertPoint > 1) {
                    System.arraycopy(glyphCache, 0, glyphCache, 1, insertPoint);
                    glyphCache[0] = index;
                }

                if (index.shortTable == null) {
                    index.shortTable = new float[25][];
                }

                return index.shortTable;
            }
        }

        if (insertPoint == count) {
            System.arraycopy(glyphCache, 0, glyphCache, 1, insertPoint - 1);
        } else {
            System.arraycopy(glyphCache, 0, glyphCache, 1, insertPoint);
        }

        float[][] table = new float[73][];
        glyphCache[0] = new GlyphCacheEntry(hashCode, size, table);
        glyphCache[0].shortTable = new float[25][];
        return glyphCache[0].shortTable;
    }

    /**
     * Each coordinate is scaled by rel and truncated: x = 10.6 with rel = 2 gives 21. RectKey's
     * four fields hold x, y, width and height in that order. Equal truncated bounds return the
     * same Rectangle instance, so callers share it.
     */
    public static final synchronized Rectangle getRect(float x, float y, float w1, float h1, float rel) {
        int x1 = (int)(x * rel);
        int y1 = (int)(y * rel);
        int w = (int)(w1 * rel);
        int h = (int)(h1 * rel);
        tmpRectKey.setBounds(x1, y1, w, h);
        Rectangle rect = rectCache.get(tmpRectKey);
        if (rect == null) {
            trimRectCache(rectCache);
            RectKey key = new RectKey(x1, y1, w, h);
            rect = new Rectangle(x1, y1, w, h);
            rectCache.put(key, rect);
        }

        return rect;
    }

    /**
     * Scales each slot by rel. Fonts whose integer size is at most 13 get 0.5 added: 12 * 0.5 +
     * 0.5 = 6.5, keyed as 65, while 20 * 0.5 = 10.0 is keyed as 100. Asian and reserved reuse the
     * latin style and scaled size through setFamilies, and the scaled latin and asian fonts fill
     * the two link slots.
     */
    public static synchronized EIOCmpstFont scaleCmpstFont(EIOCmpstFont font, float rel) {
        float size;
        if (font.getSize() <= 13) {
            size = (float)font.getSize() * rel + 0.5F;
        } else {
            size = (float)font.getSize() * rel;
        }

        int sizeInInt = toTenths(size);
        EIOFont normalFont = font.normalFont;
        int styles = normalFont.getStyle();
        String family = normalFont.getFamily();
        tmpFontKey.setValues(family, styles, sizeInInt, normalFont.beSimilarfont);
        Font latinFont = fontCache.get(tmpFontKey);
        if (latinFont == null) {
            fontCache = trimCache(fontCache);
            latinFont = new EIOFont(tmpFontKey.family, tmpFontKey.style, size, normalFont.beSimilarfont);
            FontKey key = new FontKey(tmpFontKey.family, styles, sizeInInt, normalFont.beSimilarfont);
            fontCache.put(key, latinFont);
        }

        family = font.asianFont.getFamily();
        tmpFontKey.setFamilies(family, ((EIOFont)font.asianFont).beSimilarfont);
        Font asianFont = fontCache.get(tmpFontKey);
        if (asianFont == null) {
            fontCache = trimCache(fontCache);
            asianFont = new EIOFont(tmpFontKey.family, tmpFontKey.style, size, ((EIOFont)font.asianFont).beSimilarfont);
            FontKey key = new FontKey(tmpFontKey.family, styles, sizeInInt, ((EIOFont)font.asianFont).beSimilarfont);
            fontCache.put(key, asianFont);
        }

        family = font.reservedFont.getFamily();
        tmpFontKey.setFamilies(family, ((EIOFont)font.reservedFont).beSimilarfont);
        Font reservedFont = fontCache.get(tmpFontKey);
        if (reservedFont == null) {
            fontCache = trimCache(fontCache);
            reservedFont = new EIOFont(tmpFontKey.family, tmpFontKey.style, size, ((EIOFont)font.reservedFont).beSimilarfont);
            FontKey key = new FontKey(tmpFontKey.family, styles, sizeInInt, ((EIOFont)font.reservedFont).beSimilarfont);
            fontCache.put(key, reservedFont);
        }

        Font newFont = font.arabFont;
        family = newFont.getFamily();
        styles = newFont.getStyle();
        // The arab slot always gets the extra 0.5, whatever its size, and keeps its own style.
        size = (float)newFont.getSize() * rel + 0.5F;
        sizeInInt = toTenths(size);
        tmpFontKey.setValues(family, styles, sizeInInt, ((EIOFont)newFont).beSimilarfont);
        Font arabFont = fontCache.get(tmpFontKey);
        if (arabFont == null) {
            fontCache = trimCache(fontCache);
            arabFont = new EIOFont(tmpFontKey.family, tmpFontKey.style, size, ((EIOFont)newFont).beSimilarfont);
            FontKey key = new FontKey(tmpFontKey.family, styles, sizeInInt, ((EIOFont)newFont).beSimilarfont);
            fontCache.put(key, arabFont);
        }

        return getCachedCmpstFont(latinFont, asianFont, arabFont, reservedFont, latinFont, asianFont);
    }

    /**
     * Case-insensitive match, scanning from the end so the last installed spelling that matches
     * wins. An unmatched name comes back unchanged, and null stays null.
     */
    private static String matchFontName(String font) {
        if (font == null) {
            return null;
        } else {
            for(int i = fontNames.length - 1; i >= 0; --i) {
                if (font.equalsIgnoreCase(fontNames[i])) {
                    return fontNames[i];
                }
            }

            return font;
        }
    }

    /**
     * Mutable key for rectCache. Only tmpRectKey is ever changed; keys stored in the map are fresh
     * instances.
     */
    private static class RectKey {
        int left;
        int top;
        int right;
        int bottom;

        public RectKey() {
        }

        public RectKey(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public void setBounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public boolean equals(Object obj) {
            boolean result;
            if (obj == this) {
                result = true;
            } else if (!(obj instanceof RectKey)) {
                result = false;
            } else {
                RectKey rect = (RectKey)obj;
                if (rect.left == this.left && rect.top == this.top && rect.right == this.right && rect.bottom == this.bottom) {
                    result = true;
                } else {
                    result = false;
                }
            }

            return result;
        }

        /**
         * Equals 31 * (left + top + right + bottom) + 17, so any order of the same four values
         * collides: (1,2,3,4) and (4,3,2,1) both give 327. equals still tells them apart.
         */
        public int hashCode() {
            return this.left * 31 + 17 + this.top * 31 + this.right * 31 + this.bottom * 31;
        }
    }

    /**
     * table is created by getGlyphTable and shortTable by getGlyphTableByName; an entry can end up
     * holding both.
     */
    private static class GlyphCacheEntry {
        float[][] shortTable;
        int hash;
        int size;
        float[][] table;

        protected GlyphCacheEntry(int textHashCode, int size, float[][] table) {
            this.hash = textHashCode;
            this.size = size;
            this.table = table;
        }
    }

    /**
     * Equal when all six slots are pairwise equal in order. Only tmpCmpstKey is changed through
     * setFonts.
     */
    private static class CmpstFontKey {
        private Font latinFont;
        private Font asianFont;
        private Font reservedFont;
        private Font arabFont;
        private Font latinLinkFont;
        private Font asianLinkFont;

        public CmpstFontKey(Font latinFont, Font asianFont, Font reservedFont, Font arabFont, Font latinLinkFont, Font asianLinkFont) {
            this.latinFont = latinFont;
            this.asianFont = asianFont;
            this.reservedFont = reservedFont;
            this.arabFont = arabFont;
            this.latinLinkFont = latinLinkFont;
            this.asianLinkFont = asianLinkFont;
        }

        protected void setFonts(Font latinFont, Font asianFont, Font reservedFont, Font arabFont, Font latinLinkFont, Font asianLinkFont) {
            this.latinFont = latinFont;
            this.asianFont = asianFont;
            this.reservedFont = reservedFont;
            this.arabFont = arabFont;
            this.latinLinkFont = latinLinkFont;
            this.asianLinkFont = asianLinkFont;
        }

        public boolean equals(Object obj) {
            boolean result;
            if (obj == this) {
                result = true;
            } else if (!(obj instanceof CmpstFontKey)) {
                result = false;
            } else {
                CmpstFontKey key = (CmpstFontKey)obj;
                // Calls equals on the other key's fields, so every slot must be non-null.
                if (!key.latinFont.equals(this.latinFont) || !key.asianFont.equals(this.asianFont) || !key.reservedFont.equals(this.reservedFont) || !key.arabFont.equals(this.arabFont) || !key.latinLinkFont.equals(this.latinLinkFont) || !key.asianLinkFont.equals(this.asianLinkFont)) {
                    result = false;
                } else {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Folds the six slot hashes with a multiplier of 17, in slot order.
         */
        public int hashCode() {
            return ((((this.latinFont.hashCode() * 17 + this.asianFont.hashCode()) * 17 + this.reservedFont.hashCode()) * 17 + this.arabFont.hashCode()) * 17 + this.latinLinkFont.hashCode()) * 17 + this.asianLinkFont.hashCode();
        }
    }

    /**
     * size holds tenths of a point from toTenths. A fallback equal to the family is stored as
     * null, so (F, F) and (F, null) are the same key.
     */
    private static class FontKey {
        public String family;
        public int style;
        public int size;
        public String fallbackFamily;

        public FontKey(String family, int style, int size, String fallbackFamily) {
            this.family = family;
            this.style = style;
            this.size = size;
            if (family != null && family.equals(fallbackFamily)) {
                this.fallbackFamily = null;
            } else {
                this.fallbackFamily = fallbackFamily;
            }

        }

        /**
         * Leaves style and size untouched. Several lookups depend on this to reuse the values set
         * by an earlier setValues.
         */
        public void setFamilies(String family, String fallbackFamily) {
            this.family = family;
            if (family != null && family.equals(fallbackFamily)) {
                this.fallbackFamily = null;
            } else {
                this.fallbackFamily = fallbackFamily;
            }

        }

        public void setValues(String family, int style, int size, String fallbackFamily) {
            this.family = family;
            this.style = style;
            this.size = size;
            if (family != null && family.equals(fallbackFamily)) {
                this.fallbackFamily = null;
            } else {
                this.fallbackFamily = fallbackFamily;
            }

        }

        public boolean equals(Object obj) {
            boolean result;
            if (obj == this) {
                result = true;
            } else if (!(obj instanceof FontKey)) {
                result = false;
            } else {
                FontKey key = (FontKey)obj;
                // family must be non-null, because equals and hashCode both call methods on it. A
                // null fallback matches only another null fallback.
                boolean matches = this.size == key.size && this.style == key.style && this.family.equals(key.family);
                if (this.fallbackFamily != null) {
                    result = matches && this.fallbackFamily.equals(key.fallbackFamily);
                } else {
                    result = matches && key.fallbackFamily == null;
                }
            }

            return result;
        }

        public int hashCode() {
            // Multiplication binds tighter than XOR, so this is family hash ^ ((style + 1) * 17) ^
            // (size * 17). For style 0 and size 120 that is family hash ^ 17 ^ 2040. The fallback
            // is mixed in only when present, in line with equals.
            int hashCode = this.family.hashCode() ^ (this.style + 1) * 17 ^ this.size * 17;
            if (this.fallbackFamily != null) {
                hashCode = hashCode * 31 + this.fallbackFamily.hashCode();
            }

            return hashCode;
        }

        public String toString() {
            return "befamily: " + this.fallbackFamily + "family: " + this.family + " style: " + this.style + " size: " + this.size;
        }
    }
}
