/*
 * Caches fonts, composite fonts, font metrics, strokes, dash effects, rectangles and typefaces, so
 * that each distinct request maps to one shared object. Most lookups refill a shared static probe
 * key and query a Hashtable. On a miss they trim the table, build the object and store it under a
 * freshly made key. The class lock taken by the synchronized methods keeps those probes from being
 * refilled in the middle of a lookup. Composite fonts join six parts (normal, asian, arabic,
 * reserved and two link fonts), built from style-manager attributes, from workbook attribute
 * arrays, or from an existing composite whose size, style, family or zoom changes. View lookups
 * also keep a row cache keyed by run and paragraph attribute ids, valid for one manager at a time.
 */
package emo.commonkit.font;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.DashPathEffect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;

import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.Units;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.view.DocAttrs;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

public class FontCache {

    /**
     * Fonts derived through an affine transform. Created lazily, together with dirFontKey, by the
     * first deriveTransformedFont call, so it is null until then.
     */
    private static transient Hashtable<DirFontKey, Font> dirFontCache;

    /**
     * Reused probe for dirFontCache lookups, also null until the first deriveTransformedFont call.
     */
    private static transient DirFontKey dirFontKey;

    /**
     * Scratch key refilled by setKey or setFamilyPair before every fontCache or linkFontCache
     * lookup. Its family starts null, so hashing it before the first setKey would throw.
     * setFamilyPair leaves style and size untouched, so consecutive lookups inherit both from the
     * last setKey, and the order of those calls decides which size and style each part gets.
     */
    private static transient FontKey fontKey = new FontKey(null, 0, 0, null);

    /**
     * Scratch probe for compositeFontCache, refilled by setFonts. The probe itself is never
     * stored; a miss stores a fresh CompositeFontKey.
     */
    private static transient CompositeFontKey compositeKey = new CompositeFontKey(null, null, null, null, null, null);

    /**
     * Maps family, style, tenth-of-a-point size and similar name to a font. Every value this class
     * puts here is an EIOFont, which is why lookups cast the result. Starts with capacity 32 and
     * load factor 1, and trimCache runs before each insert.
     */
    private static transient Hashtable<FontKey, Font> fontCache = new Hashtable<FontKey, Font>(32, 1);

    private static transient Hashtable<CompositeFontKey, EIOCmpstFont> compositeFontCache = new Hashtable<CompositeFontKey, EIOCmpstFont>(32, 1);

    /**
     * Fonts read directly from TrueType files, keyed like fontCache but stored with a null similar
     * name.
     */
    private static transient Hashtable<FontKey, Font> linkFontCache = new Hashtable<FontKey, Font>(16, 1);

    /**
     * Metrics keyed by the plain font they measure. Entries are only added by getEIOMetrics.
     */
    private static transient Hashtable<EIOFont, EIOFontMetrics> metricsCache = new Hashtable<EIOFont, EIOFontMetrics>(32, 1);

    /**
     * Metrics keyed by composite font. Entries are only added by getCmpstMetrics.
     */
    private static transient Hashtable<EIOCmpstFont, EIOCmpstFontMetrics> compositeMetricsCache = new Hashtable<EIOCmpstFont, EIOCmpstFontMetrics>(32, 1);

    /**
     * Six-slot result array shared by getFontsForView, getFontsForNames and getFontsForParagraph:
     * 0 latin, 1 asian, 2 complex, 3 replacement, 4 latin link, 5 asian link. Each call overwrites
     * it, so callers must read it before the next call.
     */
    private static Font[] fontBuffer = new Font[6];

    /**
     * First of the parallel arrays forming the per-paragraph row cache. Row i holds the fonts for
     * run id attrIds[i] and paragraph id paraIds[i]. All eight arrays grow together in
     * ensureFontCapacity and are cleared together.
     */
    private static Font[] latinFonts = new Font[100];

    private static Font[] asianFonts = new Font[100];

    private static Font[] reservedFonts = new Font[100];
    
    private static Font[] arabFonts = new Font[100];

    private static Font[] latinLinkFonts = new Font[100];

    private static Font[] asianLinkFonts = new Font[100];

    /**
     * Run attribute id for each cached row, matched first during the row search.
     */
    private static int[] attrIds = new int[100];

    /**
     * Paragraph attribute id for each cached row. A row matches only when both ids are equal.
     */
    private static int[] paraIds = new int[100];

    /**
     * Number of filled rows. Slots at this index and beyond are unused.
     */
    private static int cachedCount = 0;

    /**
     * Manager whose document the rows belong to. When getCmpstFontForView sees a different manager
     * it resets the rows, because attribute ids only make sense within one document.
     */
    private static STAttrStyleManager lastManager;

    /**
     * All known family names, read once when the class loads. resolveFontAlias matches against
     * this list.
     */
    private static String[] fontNames = FontFileParseKit.getAllFamilyNames();

    /**
     * Dispatches on the runtime type. Null gives null, EIOFont and EIOCmpstFont go to their own
     * caches, and any other Font is first converted through toEIOFont, so its metrics are also
     * cached per EIOFont.
     */
    public static synchronized FontMetrics getMetrics(Font font) {
        if (font != null) {
            if (font instanceof EIOFont) {
                return getEIOMetrics((EIOFont) font);
            } else if (font instanceof EIOCmpstFont) {
                return getCmpstMetrics((EIOCmpstFont) font);
            } 
            return getEIOMetrics(FontCache.toEIOFont(font));  
        } else {
            return null;
        }
    }

    
    public static synchronized EIOCmpstFontMetrics getCmpstMetrics(EIOCmpstFont font) {
        // Returns existing metrics on a hit. Only this method adds entries, and it trims before
        // adding, so the table never grows past 128.
        EIOCmpstFontMetrics eioCmpstFontMetrics = compositeMetricsCache.get(font);
        if (eioCmpstFontMetrics == null) {
            compositeMetricsCache = trimCache(compositeMetricsCache);
            eioCmpstFontMetrics = new EIOCmpstFontMetrics(font);
            compositeMetricsCache.put(font, eioCmpstFontMetrics);
        }
        return eioCmpstFontMetrics;
    }

    public static synchronized EIOFontMetrics getEIOMetrics(EIOFont eioFont) {
        // Same hit-or-build rule for plain fonts. Equal fonts share one metrics object, because
        // the Hashtable compares keys with equals.
        EIOFontMetrics eioFontMetrics = metricsCache.get(eioFont);
        if (eioFontMetrics == null) {
            metricsCache = trimCache(metricsCache);
            eioFontMetrics = new EIOFontMetrics(eioFont);
            metricsCache.put(eioFont, eioFontMetrics);
        }
        return eioFontMetrics;
    }

    /**
     * The name goes through getEIOFontByName, so it is normalised and its size keyed in tenths
     * before the metrics lookup.
     */
    public static synchronized EIOFontMetrics getMetricsByName(String name, int style, float size) {
        return getEIOMetrics(getEIOFontByName(name, style, size));
    }

    /**
     * 根据需求从字体文件创建字体
     * 
     * @return 创建的字体 (没有字体文件时为 null)
     */
    public static synchronized Font createFontFromFile(String family, int style, float size) {
        
        // The key holds the size in tenths, truncated: 10.57 gives 105. Requests differing by less
        // than a tenth share one cached file font, even though the font derived on the first miss
        // keeps that call's exact size.
        int keySize = FontCache.toKeySize(size);

        // The similar name is null here, matching how every linkFontCache key is stored.
        fontKey.setKey(family, style, keySize, null);
        
        Font font = linkFontCache.get(fontKey);

        if (font == null) {
            // Only families that FontFileParseKit maps to a file are loaded. Otherwise the result
            // stays null and nothing is cached, so the next call repeats the file lookup.
            File fontFile = FontFileParseKit.getFontFile(family);

            if (fontFile != null) {
                try {
                    // Trimming first keeps room for the entry added below.
                    linkFontCache = trimCache(linkFontCache);
                    // If reading the file or deriving the font throws, font stays null. If only
                    // the put below throws, the font is still returned, just uncached.
                    font = Font.createFont(Font.TRUETYPE_FONT, fontFile).deriveFont(style, size);
                    try {
                        // A new key is built for storage because the shared fontKey is refilled by
                        // later lookups.
                        FontKey key = new FontKey(family, style, keySize, null);
                        linkFontCache.put(key, font);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }
        }

        return font;
    }

    /**
     * 根据fontKey从字体文件创建字体
     * 
     * @return 创建的字体 (没有字体文件时为 null)
     */
    private static synchronized Font createFontFromKey(FontKey fontKey2, float size) {
        // Takes family and style from the given key but the size as a separate float, so the
        // caller's exact size is used rather than the tenth-rounded key size. It trims
        // linkFontCache but leaves the insert to the caller, which builds its own key.
        String familyName = fontKey2.family;

        Font font = null;
        File fontFile = FontFileParseKit.getFontFile(familyName);
        if (fontFile != null) {
            try {
                linkFontCache = trimCache(linkFontCache);
                font = Font.createFont(Font.TRUETYPE_FONT, fontFile).deriveFont(fontKey2.style, size);
            } catch (Exception e) {
            }
        }
        return font;
    }

    public static synchronized EIOCmpstFont deriveCmpstFont(EIOCmpstFont font, float size) {
        Font sub = null;

        float fontSize = font.getSize();
        // This test is true only when the comparison is unordered, that is when either value is
        // NaN. A NaN request is then replaced by the font's own size.
        if (!(fontSize <= size) && !(fontSize > size)) {
            size = font.getSize();
        }

        int keySize = toKeySize(size);

        EIOFont normal = font.normalFont;
        int style = normal.getStyle();
        String family = normal.getName();

        // The normal part sets family, style and key size. The asian and reserved lookups below
        // change only the family pair, so they reuse this style and key size.
        fontKey.setKey(family, style, keySize, font.normalFont.beSimilarfont);

        // On a miss the new EIOFont gets the exact requested size, while the stored key carries
        // its tenth-rounded value.
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, normal.beSimilarfont);
            FontKey subkey = new FontKey(fontKey.family, style, keySize, normal.beSimilarfont);
            fontCache.put(subkey, sub);
        }
        EIOFont normalFont = (EIOFont) sub;

        EIOFont asianFont = font.asianFont;
        String fontFamily2 = asianFont.getName();
        // Asian part: same style and key size as the normal part, its own family and similar name.
        fontKey.setFamilyPair(fontFamily2, asianFont.beSimilarfont);
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, asianFont.beSimilarfont);
            FontKey subkey = new FontKey(fontKey.family, style, keySize, asianFont.beSimilarfont);
            fontCache.put(subkey, sub);
        }
        EIOFont asianEIOFont = (EIOFont) sub;

        EIOFont reservedFont = font.reservedFont;
        String fontFamily3 = reservedFont.getName();
        // Reserved part follows the same rule as the asian part.
        fontKey.setFamilyPair(fontFamily3, reservedFont.beSimilarfont);
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, reservedFont.beSimilarfont);
            FontKey subkey = new FontKey(fontKey.family, style, keySize, reservedFont.beSimilarfont);
            fontCache.put(subkey, sub);
        }
        EIOFont reservedEIOFont = (EIOFont) sub;


        EIOFont arabFont = font.arabFont;
        String fontFamilyArab = arabFont.getName();
		int styleArab = arabFont.getStyle();
        // The arabic part ignores the requested size and keeps its own size plus 0.5: an arabic
        // size of 10 gives toKeySize(10.5) = 105. It also keeps its own style, so setKey replaces
        // every key field here.
        float sizeArab = arabFont.getSize() +0.5f;
        int keySizeArab = toKeySize(sizeArab);
        fontKey.setKey(fontFamilyArab, styleArab, keySizeArab, arabFont.beSimilarfont);
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, sizeArab, arabFont.beSimilarfont);
            FontKey subkey = new FontKey(fontKey.family, styleArab, keySizeArab, arabFont.beSimilarfont);
            fontCache.put(subkey, sub);
        }
        EIOFont arabEIOFont = (EIOFont) sub;

        // Arguments follow getCachedCmpstFont's order (normal, asian, arab, reserved, latin link,
        // asian link). The two link slots receive the new normal and asian fonts, not the original
        // link fonts.
        return getCachedCmpstFont(normalFont, asianEIOFont, arabEIOFont, reservedEIOFont, normalFont, asianEIOFont);
    }


    public static synchronized EIOCmpstFont deriveZoomedFont(EIOCmpstFont font, float zoomValue) {
        Font sub = null;

        float size;
        // Sizes up to 13 get 0.5 added after scaling. 12 at zoom 1.5 becomes 18.5 (key 185), while
        // 20 at zoom 1.5 becomes 30.0 (key 300).
        if (font.getSize() <= 13) {
            size = font.getSize() * zoomValue + 0.5f;
        } else {
            size = font.getSize() * zoomValue;
        }
        int keySize = toKeySize(size);

        EIOFont normal = font.normalFont;
        int style = normal.getStyle();
        // Families here come from getFamily, whereas deriveCmpstFont reads getName.
        String fontFamily = normal.getFamily();

        fontKey.setKey(fontFamily, style, keySize, font.normalFont.beSimilarfont);
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, normal.beSimilarfont);
            FontKey key = new FontKey(fontKey.family, style, keySize, font.normalFont.beSimilarfont);
            fontCache.put(key, sub);
        }
        EIOFont normalFont = (EIOFont) sub;

        EIOFont asianFont = font.asianFont;
        String family2 = asianFont.getFamily();
        // Asian and reserved lookups keep the zoomed style and key size set for the normal part.
        fontKey.setFamilyPair(family2, asianFont.beSimilarfont);
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, asianFont.beSimilarfont);
            FontKey key = new FontKey(fontKey.family, style, keySize, font.asianFont.beSimilarfont);
            fontCache.put(key, sub);
        }
        EIOFont asianEIOFont = (EIOFont) sub;

        EIOFont reservedFont = font.reservedFont;
        String reservedFamily = reservedFont.getFamily();
        fontKey.setFamilyPair(reservedFamily, reservedFont.beSimilarfont);
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, reservedFont.beSimilarfont);
            FontKey key = new FontKey(fontKey.family, style, keySize, reservedFont.beSimilarfont);
            fontCache.put(key, sub);
        }
        EIOFont reservedEIOFont = (EIOFont) sub;


        EIOFont arabFont = font.arabFont;
        String familyArab = arabFont.getFamily();
        int styleArab = arabFont.getStyle();
        // The arabic part scales its own size and always adds 0.5, whatever its size: 10 at zoom 2
        // gives 20.5, key 205.
        float sizeArab = arabFont.getSize() * zoomValue + 0.5f;
        int keySizeArab = toKeySize(sizeArab);
        fontKey.setKey(familyArab, styleArab, keySizeArab, arabFont.beSimilarfont);
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, sizeArab, arabFont.beSimilarfont);
            FontKey key = new FontKey(fontKey.family, styleArab, keySizeArab, arabFont.beSimilarfont);
            fontCache.put(key, sub);
        }
        EIOFont arabEIOFont = (EIOFont) sub;


        return FontCache.getCachedCmpstFont(normalFont, asianEIOFont, arabEIOFont, reservedEIOFont, normalFont, asianEIOFont);
    }


    public static synchronized Font deriveScaledFont(Font font, float size) {
        // size is a multiplier, and 0.5 is added after scaling: 11 at 1.5 gives 17.0, key 170. The
        // key has no similar name, so it can share entries with toEIOFont for the same family,
        // style and key size.
        float sizeF = font.getSize() * size + (float) 0.5;
        int keySize = toKeySize(sizeF);
        int style = font.getStyle();
        String family = font.getFamily();
        fontKey.setKey(family, style, keySize, null);
        Font sub = fontCache.get(fontKey);
        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, sizeF, null);
            FontKey subkey = new FontKey(fontKey.family, style, keySize, null);
            fontCache.put(subkey, sub);
        }
        return sub;
    }

    public static synchronized Font getNamedFont(String family, int style, int keySize) {
        // The localized name becomes the similar name. The family switches to FontUtil's similar
        // name when one exists.
        String beSimilarFamily = FontFileParseKit.getLocalizedName(family);
        String normalFamily = FontUtil.getSimilarFontName(beSimilarFamily, false); 
        
        if (normalFamily != null) {
            family = normalFamily;
        }
        
        fontKey.setKey(family, style, keySize, beSimilarFamily);
        
        Font sub = null;
        if ((sub = fontCache.get(fontKey)) == null) {
            fontCache = FontCache.trimCache(fontCache);
            // keySize is already in tenths, so the font is built at keySize / 10f: 125 gives 12.5.
            sub = new EIOFont(fontKey.family, fontKey.style, keySize / 10f, beSimilarFamily);
            FontKey subkey = new FontKey(family, style, keySize, beSimilarFamily);
            fontCache.put(subkey, sub);
        }

        return sub;
    }

    /**
     * Builds a composite from fixed defaults rather than from the run's fonts. The latin family
     * comes from the run only for the one name tested below, and otherwise from the theme's third
     * family. Asian and complex use fixed names. The arabic slot takes the replacement family when
     * FontUtil reports it available, otherwise it reuses the normal font. Sizes go through
     * getFontBySize, so Units.fontScale applies.
     */
    public static synchronized EIOCmpstFont createDefaultCmpstFont(STAttrStyleManager manager, AttributeSet2 les, AttributeSet2 pel,
            float fontSize) {
        String latin = manager.getLatinName(les, pel);
        //如果latin是LucidaSans 还是使用latinName，其他用默认字体
        if(!"Lucida Sans".equals(latin)){
        	latin = Theme.fontFamilies[2];
        }
        
        String asian = "宋体";
        String reserved = DefaultFontName.complexFontName;
        Font normalFont = getFontBySize(latin, Font.PLAIN, fontSize);
        Font asianFont = getFontBySize(asian, Font.PLAIN, fontSize);
        Font reservedFont = getFontBySize(reserved, Font.PLAIN, fontSize);
        String arab = manager.getReplaceFontName(les, pel);
        Font arabFont = normalFont;
        if (arab != null && FontUtil.isAvailableFont(arab)) {
            arabFont = getFontBySize(arab, Font.PLAIN, fontSize);
        }
        // getCmpstFontFromParts takes normal, asian, arab, reserved in that order, so the
        // complex-name font fills the arab parameter and arabFont the reserved one. The link slots
        // reuse normal and asian.
        return FontCache.getCmpstFontFromParts(normalFont, asianFont, reservedFont, arabFont,normalFont, asianFont);
    }

    /**
     * Floating Rectangle rectangle 缓存
     */
    public static ConcurrentHashMap<RectKey, Rectangle> rectCache = new ConcurrentHashMap<RectKey, Rectangle>();

    /**
     * Probe key refilled by getRect. Only fresh RectKey objects are stored in rectCache.
     */
    private static RectKey rectKey = new RectKey();

    public static final synchronized Rectangle getRect(float x, float y, float width, float height, float scale) {
        // Each value is scaled and then truncated toward zero on its own: x 1.6 and width 2.7 at
        // scale 2 give 3 and 5.
        int pixelX = (int) (x * scale);

        int pixelWidth = (int) (width * scale);

        int pixelY = (int) (y * scale);

        int pixelHeight = (int) (height * scale);

        // setBounds stores width and height in the fields named right and bottom. The stored keys
        // use the same layout, so equality holds.
        rectKey.setBounds(pixelX, pixelY, pixelWidth, pixelHeight);

        Rectangle rect = rectCache.get(rectKey);
        if (rect == null) {
            // The trim runs before the insert, so through this method the map reaches 128 entries
            // and the next miss halves it to 64.
            trimRectCache(rectCache);
            RectKey key = new RectKey(pixelX, pixelY, pixelWidth, pixelHeight);
            rect = new Rectangle(pixelX, pixelY, pixelWidth, pixelHeight);
            rectCache.put(key, rect);
        }
        return rect;
    }

    /**
     * Searches an 18-slot most-recently-used list keyed by the family's hash and the style. A null
     * family throws on hashCode. Families whose names hash alike and share a style share one
     * entry. The returned 25-row array starts empty and is filled by callers.
     */
    public static synchronized float[][] getCharWidths(String family, int style) {

        int i = 0, l = metricsEntries.length, hash = family.hashCode();

        while (i < l) {
            MetricsEntry en = metricsEntries[i];

            // Entries are packed from index 0, so the first null ends the search.
            if (en == null) {
                break;
            }

            if (en.hash == hash && en.style == style) {
                // A hit at index 2 or beyond shifts entries 0..i-1 one slot right and puts the hit
                // in front. Hits at 0 or 1 stay where they are.
                if (i > 1) {
                    System.arraycopy(metricsEntries, 0, metricsEntries, 1, i);
                    metricsEntries[0] = en;
                }

                // An entry created by getCharWidthCache has no widths yet. They are added here on
                // first use, and that entry's table is kept.
                if (en.widths == null) {
                    en.widths = new float[25][];
                }

                return en.widths;
            }

            i += 1;
        }

        // With all 18 slots full, shifting the first 17 right drops the last, least recently used
        // entry. Otherwise the shift fills the first empty slot.
        if (i == l) {
            System.arraycopy(metricsEntries, 0, metricsEntries, 1, i - 1);
        } else {
            System.arraycopy(metricsEntries, 0, metricsEntries, 1, i);
        }

        // The new entry gets a 73-row table plus the 25-row widths array set below, so
        // getCharWidthCache can later serve the same entry.
        float[][] widths = new float[73][];

        metricsEntries[0] = new MetricsEntry(hash, style, widths);

        metricsEntries[0].widths = new float[25][];

        return metricsEntries[0].widths;
    }

    /**
     * Shared by getCharWidths and getCharWidthCache. One entry serves both through its table and
     * widths arrays.
     */
    static MetricsEntry[] metricsEntries = new MetricsEntry[18];

    /**
     * Repeats the bitmap in both directions. The shader is not added to shaderCache here.
     */
    public static final Shader createTiledShader(Bitmap b) {
        return new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * A case-insensitive match against all family names returns the listed spelling. Scanning from
     * the end means the later entry wins when two names differ only in case. Without a match, and
     * only once some families are loaded, three specific names are swapped for replacement
     * families found in loadedFamilies. Anything else is returned unchanged, and null stays null.
     */
    private static String resolveFontAlias(String fontName) {
        if (fontName == null)
            return null;
        for (int i = fontNames.length - 1; i >= 0; --i) {
            if (fontName.equalsIgnoreCase(fontNames[i])) {
                return fontNames[i];
            }
        }

        if (FontFileParseKit.loadedFamilies.size() > 0) {
            String name = null;
            if (fontName.equalsIgnoreCase("宋体")) {
                name = "方正书宋_GBK";
                if (FontFileParseKit.loadedFamilies.contains(name))
                    fontName = name;
            } else if (fontName.equalsIgnoreCase("隶书")) {
                name = "方正隶书_GBK";
                if (FontFileParseKit.loadedFamilies.contains(name))
                    fontName = name;
            } else if (fontName.equalsIgnoreCase("微软雅黑")) {
                name = "方正兰亭黑_GBK";
                if (FontFileParseKit.loadedFamilies.contains(name))
                    fontName = name;
            }
        }
        return fontName;
    }

    /**
     * les must be a Text and pel a ParagraphElement, since their attribute ids are read through
     * casts. Runs with extra attributes in getOtherAttr bypass the row cache for both lookup and
     * storage, because the two ids would not describe them fully. A hit copies one row into
     * fontBuffer. A miss resolves names, styles and sizes through the manager and fills a new row.
     */
    private static synchronized Font[] getFontsForView(AttributeSet2 les, AttributeSet2 pel, STAttrStyleManager manager, boolean isPrint) {
        Document2 doc = manager.getDocument();

        int lesId = ((Text) les).getAttrsID(doc);
        int pelId = ((ParagraphElement) pel).getAttrsID(doc);

        short[] otherAttr = les.getOtherAttr();
        boolean caching = true;
        if (otherAttr != null && les.getOtherAttr().length != 0) {
            caching = false;
        }
        if (caching) {
            try {
                // Linear search over the filled rows. The first row matching both ids wins.
                for (int i = 0, l = cachedCount; i < l; i++) {
                    if (lesId == attrIds[i]) {
                        if (pelId == paraIds[i]) {
                            fontBuffer[0] = latinFonts[i];
                            fontBuffer[1] = asianFonts[i];
                            fontBuffer[2] = reservedFonts[i];
                            fontBuffer[3] = arabFonts[i];
                            fontBuffer[4] = latinLinkFonts[i];
                            fontBuffer[5] = asianLinkFonts[i];
                            return fontBuffer;
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }

        // Latin style combines the bold and italic flags, so both set give BOLD | ITALIC. Complex
        // text has its own pair of flags.
        int fontStyle = manager.isBoldForView(les, pel, isPrint) ? Font.BOLD : Font.PLAIN;
        fontStyle = manager.isItalicForView(les, pel, isPrint) ? fontStyle | Font.ITALIC : fontStyle;
        int fontStylecomplex = manager.isBoldComplexTextForView(les, pel, isPrint) ? Font.BOLD : Font.PLAIN;
        fontStylecomplex = manager.isItalicComplexTextForView(les, pel, isPrint) ? fontStylecomplex | Font.ITALIC : fontStylecomplex;

        String fontLatin = manager.getLatinName(les, pel); 
        String fontAsian = manager.getAsiaName(les, pel); 
        fontLatin = FontUtil.normalizeFontName(fontLatin);
        fontAsian = FontUtil.normalizeFontName(fontAsian);

        String fontComplexText = manager.getComplexTextName(les, pel);
        String fontReplace = manager.getReplaceFontName(les, pel);

        // Only the asian name goes through the alias table. Null names are replaced in the call
        // below by theme families or the default complex family.
        fontAsian = resolveFontAlias(fontAsian);

        float fontLatinSize = manager.getFontSize(les, pel);
        float fontComplexTextSize = manager.getFontSizeComplexText(les, pel);

        return getFontsForParagraph(lesId, pelId, fontLatin == null ? Theme.fontFamilies[2] : fontLatin,//
                fontAsian == null ? Theme.fontFamilies[0] : fontAsian, //
                fontComplexText == null ? DefaultFontName.complexFontName : fontComplexText, fontReplace, fontStyle, fontStylecomplex, fontLatinSize,
                fontComplexTextSize, caching);
    }

    /**
     * Resolves the same six slots as getFontsForParagraph but without the row cache, and loads
     * link fonts from files where possible. Latin, asian and replacement fonts all use the latin
     * style and scaled latin size; complex uses its own. Sizes are first multiplied by
     * Units.fontScale: with a scale of 2, 12 becomes 24 and key 240.
     */
    private static synchronized Font[] getFontsForNames(String latin, String asian, String complex, String arab,
                                                        int latinStyle, int complextStyle, float latinSize, float complexSize) {
        Font subFont = null;
        latinSize = (latinSize *= Units.fontScale);
        int latinKeySize = toKeySize(latinSize);
        
        // getSimilarFontName with false maps the latin family. When it finds one, that becomes the
        // key family and the requested latin name becomes the similar name.
        String beSimilarLatin = FontUtil.getSimilarFontName(latin, false);
        
        if (beSimilarLatin == null) {
            fontKey.setKey(latin, latinStyle, latinKeySize, null);
        } else {
            fontKey.setKey(beSimilarLatin, latinStyle, latinKeySize, latin);
        }

        subFont = fontCache.get(fontKey);
        if (subFont == null) {
            fontCache = FontCache.trimCache(fontCache);
            subFont = new EIOFont(fontKey.family, fontKey.style, latinSize, latin);
            FontKey subkey = new FontKey(fontKey.family, latinStyle, latinKeySize, latin);
            fontCache.put(subkey, subFont);
        }
        fontBuffer[0] = subFont;

        // Asian and replacement names map through getRealFontName instead. setFamilyPair keeps the
        // latin style and key size from the lookup above.
        String beSimilarAsian = FontUtil.getRealFontName(asian);
        
        if (beSimilarAsian == null) {
            fontKey.setFamilyPair(asian, null);
        } else {
            fontKey.setFamilyPair(beSimilarAsian, asian);
        }
        
        subFont = fontCache.get(fontKey);
        if (subFont == null) {
            fontCache = FontCache.trimCache(fontCache);

            subFont = new EIOFont(fontKey.family, fontKey.style, latinSize, asian);
            FontKey subkey = new FontKey(fontKey.family, latinStyle, latinKeySize, asian);
            fontCache.put(subkey, subFont);
        }
        fontBuffer[1] = subFont;

        
        String beSimilarArab = FontUtil.getRealFontName(arab);
        
        if (beSimilarArab == null) {
            fontKey.setFamilyPair(arab, null);
        } else {
            fontKey.setFamilyPair(beSimilarArab, arab);
        }
        
        subFont = fontCache.get(fontKey);
        if (subFont == null) {
            fontCache = FontCache.trimCache(fontCache);

            subFont = new EIOFont(fontKey.family, fontKey.style, latinSize, arab);
            FontKey subkey = new FontKey(fontKey.family, latinStyle, latinKeySize, arab);
            fontCache.put(subkey, subFont);
        }
        fontBuffer[3] = subFont;

        
        //如果字体没有系统字体匹配 就直接从字体文件中选择
        fontKey.setFamilyPair(latin,null);
        // Link fonts are looked up with a null similar name, using the latin style and key size
        // still held in fontKey. A font file found for the family is cached. Otherwise the slot
        // falls back to the latin font in slot 0, which is not stored here, so the file lookup
        // repeats on later calls.
        subFont = linkFontCache.get(fontKey);
        if (subFont == null) {
            subFont = createFontFromKey(fontKey, latinSize);
            if (subFont == null) {
                subFont = fontBuffer[0];
            } else {
                FontKey subkey = new FontKey(latin, latinStyle, latinKeySize, null);
                linkFontCache.put(subkey, subFont);
            }
        }
        fontBuffer[4] = subFont;

        // asian
        fontKey.setFamilyPair(asian,null);
        // Same file-first rule for the asian link font, falling back to slot 1.
        subFont = linkFontCache.get(fontKey);
        if (subFont == null) {
            subFont = createFontFromKey(fontKey, latinSize);
            if (subFont == null) {
                subFont = fontBuffer[1];
            } else {
                FontKey subkey = new FontKey(asian, latinStyle, latinKeySize, null);
                linkFontCache.put(subkey, subFont);
            }
        }
        fontBuffer[5] = subFont;

        
        // The complex size is scaled on its own. setKey then resets style and size for the complex
        // font. A real name found for it replaces the family, and the complex name becomes the
        // similar name.
        complexSize *= Units.fontScale;
        int complexKeySize = toKeySize(complexSize);
        
        fontKey.setKey(complex, complextStyle, complexKeySize, null);
        
        beSimilarArab = FontUtil.getRealFontName(complex);
        
        if (beSimilarArab != null) {
            fontKey.setFamilyPair(beSimilarArab, complex);
        }
        
        subFont = fontCache.get(fontKey);
        
        if (subFont == null) {
            fontCache = FontCache.trimCache(fontCache);
            
            subFont = new EIOFont(fontKey.family, fontKey.style, complexSize, complex);
            
            FontKey subkey = new FontKey(fontKey.family, complextStyle, complexKeySize, complex);
            fontCache.put(subkey, subFont);
        }

        fontBuffer[2] = subFont;

        return fontBuffer;
    }

    /**
     * Reads styles, names and sizes from the manager through the overloads without a print flag.
     * Null names get defaults, and the work goes to getFontsForNames. Nothing is stored in the
     * per-paragraph rows.
     */
    private static synchronized Font[] getFontsForAttrs(AttributeSet2 les, AttributeSet2 pel, STAttrStyleManager manager) {

        int fontStyle = manager.isBoldForView(les, pel) ? Font.BOLD : Font.PLAIN;
        fontStyle = manager.isItalicForView(les, pel) ? fontStyle | Font.ITALIC : fontStyle;

        int fontStylecomplex = manager.isBoldComplexTextForView(les, pel) ? Font.BOLD : Font.PLAIN;
        fontStylecomplex = manager.isItalicComplexTextForView(les, pel) ? fontStylecomplex | Font.ITALIC : fontStylecomplex;

        String fontLatin = manager.getLatinName(les, pel);
        String fontAsian = manager.getAsiaName(les, pel);

        String fontComplexText = manager.getComplexTextName(les, pel);
        String fontReplace = manager.getReplaceFontName(les, pel);

        float fontLatinSize = manager.getFontSize(les, pel);
        float fontComplexTextSize = manager.getFontSizeComplexText(les, pel);

        return getFontsForNames(fontLatin == null ? Theme.fontFamilies[2] : fontLatin, fontAsian == null ? Theme.fontFamilies[0] : fontAsian, fontComplexText == null ? DefaultFontName.complexFontName : fontComplexText,
                fontReplace, fontStyle, fontStylecomplex, fontLatinSize, fontComplexTextSize);
    }

    /**
     * Cached by type, width and dash contents. A non-null dash array needs at least one element,
     * because StrokeKey.hashCode reads dashes[0]. From type 5 on, the stroke gets cap 0, join 0,
     * miter limit 10 and phase 0.
     */
    public static final synchronized BasicStroke getStroke(int type, float orgWidth, float[] dashes) {

        BasicStroke strk;
        // strokeKey is shared with getDashEffect. Both run under the class lock, so the probe is
        // not refilled mid-lookup.
        strokeKey.setValues(type, orgWidth, dashes);
        strk = strokeCache.get(strokeKey);

        if (strk == null) {
            strokeCache = (Hashtable<StrokeKey, BasicStroke>) trimCache(strokeCache);
            if (type < 5) {
                // types below 5 use a plain stroke without dashes
                strk = new BasicStroke(orgWidth);
            } else {
                strk = new BasicStroke(orgWidth, 0, 0, 10f, dashes, 0.0f);
            }

            StrokeKey key = new StrokeKey(type, orgWidth, dashes);
            strokeCache.put(key, strk);
        }

        return strk;
    }

    /**
     * Starts from a copy of the style's attributes and carries over two values from the run: the
     * latin family, only when it is the one name tested, and the replacement family, when FontUtil
     * reports it available. The set serves as both run and paragraph attributes.
     */
    public static synchronized EIOCmpstFont getStyleCmpstFont(STAttrStyleManager manager, AttributeSet2 les, AttributeSet2 pel, int styleId) {
        ESimpleAttributeSet set = new ESimpleAttributeSet(manager.getStyle(manager.getStyleIndexByID(styleId)));
        String latin = manager.getLatinName(les, pel);
        if ("Lucida Sans".equals(latin)) {
            manager.setLatinName(set, latin);
        }
        String replace = manager.getReplaceFontName(les, pel);
        if (replace != null && FontUtil.isAvailableFont(replace)) {
            manager.setReplaceFontName(set, replace);
        }
        return getCmpstFontFromManager(set, set, manager);
    }

    public static synchronized EIOCmpstFont getStyleCmpstFontForView(STAttrStyleManager manager, AttributeSet2 les, AttributeSet2 pel,
            DocAttrs docAttrs, int styleId) {
        ESimpleAttributeSet set = new ESimpleAttributeSet(manager.getStyle(manager.getStyleIndexByID(styleId)));
        String latin = manager.getLatinName(les, pel);
        if ("Lucida Sans".equals(latin)) {
            manager.setLatinName(set, latin);
        }
        // For document type 27, the latin and asian names are both forced to the theme default.
        // The replacement check below still runs afterwards.
        if (docAttrs.viewInfo.docType == 27) {
            String fixedName = Theme.defaultFontName;
            manager.setLatinName(set, fixedName);
            manager.setAsiaName(set, fixedName);
        }
        String replace = manager.getReplaceFontName(les, pel);
        if (replace != null && FontUtil.isAvailableFont(replace)) {
            manager.setReplaceFontName(set, replace);
        }
        return getCmpstFontFromManager(set, set, manager);
    }

    /**
     * When attrs is given, its attributes are added onto the style copy before resolving. Null
     * attrs leaves the style as it is.
     */
    public static synchronized EIOCmpstFont getWPStyleCmpstFont(WPStyleManager manager, int styleId, ESimpleAttributeSet attrs) {
        ESimpleAttributeSet set = new ESimpleAttributeSet(manager.getStyle(manager.getStyleIndexByID(styleId)));
        if (attrs != null) {
            AttributeUtil.addAttributes(set, attrs);
        }
        return getCmpstFontFromManager(set, set, manager);
    }

    /**
     * Case-insensitive aliasing. Three groups of names map to the platform's serif, sans-serif and
     * monospace families, and one name maps to the fallback family. Null or any other name returns
     * null.
     */
    private static final String getSystemFamily(String family) {
        if (family != null) {
            if (family.equalsIgnoreCase("Droid Serif") || family.equalsIgnoreCase("Serif") || family.equalsIgnoreCase("TimesRoman")) {
                return "serif";
            }
            if (family.equalsIgnoreCase("Droid Sans") || family.equalsIgnoreCase("SansSerif") || family.equalsIgnoreCase("Helvetica")) {
                return "sans-serif";
            }
            if (family.equalsIgnoreCase("Droid Sans Mono") || family.equalsIgnoreCase("Monospaced")
                    || family.equalsIgnoreCase("Courier")) {
                return "monospace";
            }
            if (family.equalsIgnoreCase("Droid Sans Fallback")) {
                return "DroidSansFallback";
            }
        }
        return null;
    }

    /**
     * Style uses Font bit values: 0 plain, 1 bold, 2 italic, 3 bold italic. Platform families are
     * created on each call, and an unknown style returns the default typeface for them. Other
     * families are checked against three bundled special typefaces, then typefaceCache, then a
     * font file path. Only file-loaded typefaces are cached. When nothing matches, styles 1 and 3
     * get the default bold typeface.
     */
    public static Typeface getTypeface(String family, int style) {
        boolean bold = style == 1 || style == 3;
        String systemFamily = getSystemFamily(family);
        if (systemFamily != null) {
            switch (style) {
            case 0:
                return Typeface.create(systemFamily, Typeface.NORMAL);
            case 1:
                return Typeface.create(systemFamily, Typeface.BOLD);
            case 2:
                return Typeface.create(systemFamily, Typeface.ITALIC);
            case 3:
                return Typeface.create(systemFamily, Typeface.BOLD_ITALIC);
            default:
                return Typeface.DEFAULT;
            }
        }
        if (family != null) {
            // bundled typefaces are matched by the hash code of the family name
            int hash = family.hashCode();
            // When a special typeface is unavailable, the default typeface is returned without
            // trying a file.
            if (hash == -1803656776) {
                return SpecialFontHelper.getSymbolTypeface() == null ? Typeface.DEFAULT : SpecialFontHelper.getSymbolTypeface();
            }
            if (hash == -723146697) {
                return SpecialFontHelper.getMTExtraTypeface() == null ? Typeface.DEFAULT : SpecialFontHelper.getMTExtraTypeface();
            }
            if (hash == 1862291946) {
                return SpecialFontHelper.getWingdingsTypeface() == null ? Typeface.DEFAULT : SpecialFontHelper.getWingdingsTypeface();
            }
            if (typefaceCache.get(family) != null) {
                return typefaceCache.get(family);
            }
            // The path must exist on disk. A missing file falls through to the default typeface
            // without caching.
            String path = (String) FontFileParseKit.fontPaths.get(family);
            if (path != null && new File(path).exists()) {
                Typeface typeface = Typeface.createFromFile(path);
                typefaceCache.put(family, typeface);
                return typeface;
            }
        }
        return bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    /**
     * Platform aliases count as fallback only for the fallback family. Other names ask FontRecord,
     * and an unknown or null family gives false.
     */
    public static final boolean isFallbackFont(String family) {
        String systemFamily = getSystemFamily(family);
        if (systemFamily == null && family != null) {
            FontRecord record = FontRecord.find(family);
            return record != null ? record.usesFallback() : false;
        }
        return systemFamily != null && systemFamily.equalsIgnoreCase("DroidSansFallback");
    }

    /**
     * Directional font key for derived fonts.
     * 
     * @see #deriveTransformedFont
     */
    public static class DirFontKey {
        /**
         * font is dereferenced in equals and hashCode, so it must be non-null. hash holds the
         * transform's hashCode, so two transforms with the same hash code, font and direction
         * share an entry.
         */
        Font font;

        byte charDir;

        int hash;

        public DirFontKey(Font font, byte charDir, int hash) {
            this.font = font;
            this.charDir = charDir;
            this.hash = hash;
        }

        public void setValues(Font font, byte charDir, int hash) {
            this.font = font;
            this.charDir = charDir;
            this.hash = hash;
        }

        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o instanceof DirFontKey) {
                DirFontKey that = (DirFontKey) o;
                return that.font.equals(this.font) && that.charDir == this.charDir && that.hash == this.hash;
            } else {
                return false;
            }
        }

        public int hashCode() {
            // With font hash 5, charDir 1 and hash 2: (5 * 17 + 1) * 17 + 2 = 86 * 17 + 2 = 1464.
            return (font.hashCode() * 17 + charDir) * 17 + hash;
        }

        public String toString() {
            return "DirKey: [ font: " + font.toString() + ", charDir: " + charDir;
        }
    }

    /**
     * Cache entry for metrics.
     * 
     * @see #metricsEntries
     */
    private static class MetricsEntry {
        /**
         * table is the 73-row array handed out by getCharWidthCache, and widths the 25-row array
         * handed out by getCharWidths. widths stays null until getCharWidths first reaches the
         * entry.
         */
        protected MetricsEntry(int hash, int style, float[][] table) {
            this.hash = hash;
            this.style = style;
            this.table = table;
        }

        int hash, style;

        float[][] table;

        float[][] widths;
    }

    /**
     * Dash stroke path key.
     * 
     * @see #getStroke
     */
    private static class StrokeKey {

        /**
         * type picks solid or dashed in getStroke. The same key type also indexes dashCache.
         */
        private int type;

        private float width;

        private float[] dashes;

        public StrokeKey(int type, float width, float[] dashes) {
            this.type = type;
            this.width = width;
            this.dashes = dashes;
        }

        public void setValues(int type, float width, float[] dashes) {
            this.type = type;
            this.width = width;
            this.dashes = dashes;
        }

        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o instanceof StrokeKey) {
                StrokeKey that = (StrokeKey) o;

                // Dash arrays match by content. Both null counts as equal; one null does not.
                boolean dashEqual = false;
                if (that.dashes != null && this.dashes != null) {
                    dashEqual = Arrays.equals(that.dashes, this.dashes);
                } else {
                    if (that.dashes == null && this.dashes == null) {
                        dashEqual = true;
                    }
                }
                return that.type == this.type && that.width == this.width && dashEqual;
            } else {
                return false;
            }
        }

        public int hashCode() {
            // Example: type 6, width 1.5 and dashes {3, 2} give 6000 ^ 1500 ^ 3 = 4780 ^ 3 = 4783.
            // A null dash array contributes 1.
            int h0 = type * 1000;
            h0 ^= (int) (width * 1000);
            h0 ^= (int) (dashes != null ? dashes[0] : 1);
            return h0;
        }
    }

    /**
     * Key for the composite font cache.
     */
    public static class CompositeFontKey {
        /**
         * All six parts must be non-null, because equals and hashCode call methods on each of
         * them.
         */
        private Font normal;

        private Font asian;

        private Font arab;

        private Font reserved;

        private Font latinLink;

        private Font asianLink;

        public CompositeFontKey(Font normal, Font asian, Font arab, Font reserved, Font latinLink, Font asianLink) {
            this.normal = normal;
            this.asian = asian;
            this.arab = arab;
            this.reserved = reserved;
            this.latinLink = latinLink;
            this.asianLink = asianLink;
        }

        protected void setFonts(Font normal, Font asian, Font arab, Font reserved, Font latinLink, Font asianLink) {
            this.normal = normal;
            this.asian = asian;
            this.arab = arab;
            this.reserved = reserved;
            this.latinLink = latinLink;
            this.asianLink = asianLink;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o instanceof CompositeFontKey) {
                CompositeFontKey that = (CompositeFontKey) o;
                // Parts are compared with Font.equals, so equal but distinct font objects share a
                // cache entry.
                return that.normal.equals(normal) && that.asian.equals(asian) && that.arab.equals(arab)
                        && that.reserved.equals(reserved) && that.latinLink.equals(latinLink) && that.asianLink.equals(asianLink);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return ((((normal.hashCode() * 17 + asian.hashCode()) * 17 + arab.hashCode()) * 17 + reserved.hashCode()) * 17
                    + latinLink.hashCode()) * 17 + asianLink.hashCode();
        }
    }

    /**
     * Key for the font caches: family, style, key size and the similar family name.
     */
    public static class FontKey {
        /**
         * Family used to create the font. It must be non-null before the key is hashed or
         * compared.
         */
        public String family;

        public int style;

        public int size;

        public String beFamily;

        public FontKey(String family, int style, int size, String beFamily) {
            this.family = family;
            this.style = style;
            this.size = size;
            // a similar name equal to the family itself is not stored
            if (family != null && family.equals(beFamily)) {
                this.beFamily = null;
            } else {
                this.beFamily = beFamily;
            }
        }

        /**
         * Changes only the family and similar name. Style and size stay as the last setKey left
         * them, which the composite lookups rely on.
         */
        public void setFamilyPair(String family, String beFamily) {
            this.family = family;
            if (family != null && family.equals(beFamily)) {
                this.beFamily = null;
            } else {
                this.beFamily = beFamily;
            }
        }

        public void setKey(String family, int style, int size, String beFamily) {
            this.family = family;
            this.style = style;
            this.size = size;
            if (family != null && family.equals(beFamily)) {
                this.beFamily = null;
            } else {
                this.beFamily = beFamily;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o instanceof FontKey) {
                FontKey that = (FontKey) o;
                // When this key has no similar name, the other key must lack one too. Otherwise
                // both similar names must be equal.
                boolean same = size == that.size && style == that.style && family.equals(that.family);
                if (beFamily != null) {
                    return same && beFamily.equals(that.beFamily);
                }
                return same && that.beFamily == null;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Multiplication binds before XOR, so style 1 and size 120 XOR the family hash with 34
            // and 2040. A similar name is folded in with factor 31.
            int h0 = family.hashCode() ^ (style + 1) * 17 ^ size * 17;
            return beFamily != null ? h0 * 31 + beFamily.hashCode() : h0;
        }

        @Override
        public String toString() {
            return "befamily: " + beFamily + "family: " + family + " style: " + style + " size: " + size;
        }
    }

    /**
     * Size in tenths, truncated toward zero: 12.0 gives 120 and 12.39 gives 123, so sizes
     * differing by less than a tenth share a key.
     */
    public static int toKeySize(float size) {
        return (int) (size * 10f);
    }

    /**
     * Grows all eight row arrays to the same new length when cachedCount + more would reach the
     * current length, copying only the filled rows. With 100 slots, cachedCount 99 and more 1, the
     * new length is 100 + ((100 - 100) / 100 + 1) * 100 = 200.
     */
    private static void ensureFontCapacity(int more) {
        if (more <= 0)
            return;

        int max = attrIds.length;
        if (cachedCount + more >= max) {
            // add a page
            int p = max + ((cachedCount + more - max) / 100 + 1) * 100;

            Font[] temp = new Font[p];
            System.arraycopy(latinFonts, 0, temp, 0, cachedCount);
            latinFonts = temp;

            temp = new Font[p];
            System.arraycopy(asianFonts, 0, temp, 0, cachedCount);
            asianFonts = temp;

            temp = new Font[p];
            System.arraycopy(reservedFonts, 0, temp, 0, cachedCount);
            reservedFonts = temp;

            temp = new Font[p];
            System.arraycopy(arabFonts, 0, temp, 0, cachedCount);
            arabFonts = temp;

            temp = new Font[p];
            System.arraycopy(latinLinkFonts, 0, temp, 0, cachedCount);
            latinLinkFonts = temp;

            temp = new Font[p];
            System.arraycopy(asianLinkFonts, 0, temp, 0, cachedCount);
            asianLinkFonts = temp;

            int[] temp2 = new int[p];
            System.arraycopy(attrIds, 0, temp2, 0, cachedCount);
            attrIds = temp2;

            temp2 = new int[p];
            System.arraycopy(paraIds, 0, temp2, 0, cachedCount);
            paraIds = temp2;
        }
    }

    /**
     * Acts only when the map holds exactly 128 entries. It then removes the first 64 keys the
     * enumeration yields, which follow no recency order.
     */
    private static void trimRectCache(ConcurrentHashMap table) {
        int size = table.size();
        if (size == 128) {
            int half = 64;
            Enumeration iter = table.keys();
            while (iter.hasMoreElements() && half-- > 0) {
                table.remove(iter.nextElement());
            }
        }
    }

    /**
     * Empties every row and sets cachedCount to 0. The arrays keep their current, possibly grown,
     * length.
     */
    public static synchronized void resetFontArrays(STAttrStyleManager newManager) {
        Arrays.fill(latinFonts, null);
        Arrays.fill(asianFonts, null);
        Arrays.fill(reservedFonts, null);
        Arrays.fill(arabFonts, null);
        Arrays.fill(latinLinkFonts, null);
        Arrays.fill(asianLinkFonts, null);
        Arrays.fill(attrIds, 0);
        Arrays.fill(paraIds, 0);
        cachedCount = 0;

    }

    /**
     * Same halving rule for a Hashtable: at exactly 128 entries, 64 keys are removed in
     * enumeration order. The same table is returned, which is why callers can assign the result
     * back to their field.
     */
    public static synchronized Hashtable trimCache(Hashtable table) {
        int size = table.size();
        if (size == 128) {

            int half = 64;
            Enumeration iter = table.keys();
            while (iter.hasMoreElements() && half-- > 0) {
                table.remove(iter.nextElement());
            }
        }
        return table;
    }

    /**
     * Empties the font, composite and metrics caches plus the helper caches. The link-font,
     * rectangle, stroke, dash, shader and transformed-font caches are left as they are. Clearing
     * lastManager makes the next getCmpstFontForView reset the per-paragraph rows.
     */
    public static synchronized void clearCaches() {
        fontCache.clear();
        compositeFontCache.clear();

        metricsCache.clear();
        compositeMetricsCache.clear();

        if (FontFileParseKit.ratioCache != null) {
            FontFileParseKit.ratioCache.clear();
        }
        if (FontFileParseKit.kerningCache != null) {
            FontFileParseKit.kerningCache.clear();
        }
        if (GraphicsContext.ANTICLOCKWISE_SHEAR_AT != null) {
            GraphicsContext.ANTICLOCKWISE_SHEAR_AT = null;
        }
        if (lastManager != null) {
            lastManager = null;
        }

        FontUtil.clearCache();

    }

    /**
     * strokeCache and dashCache share the StrokeKey type but are separate tables.
     */
    public static Hashtable<StrokeKey, BasicStroke> strokeCache = new Hashtable<StrokeKey, BasicStroke>();

    /**
     * Probe for both stroke and dash lookups. Its initial values are overwritten before every use.
     */
    private static StrokeKey strokeKey = new StrokeKey(2, 1, null);

    public static Hashtable<StrokeKey, DashPathEffect> dashCache = new Hashtable<StrokeKey, DashPathEffect>();

    /**
     * Bitmaps mapped to shaders built from them. recycleBitmapShaders releases the bitmaps.
     */
    public static Hashtable<Bitmap, Shader> shaderCache = new Hashtable<Bitmap, Shader>();

    /**
     * Recycles every bitmap key before clearing the map, so neither those bitmaps nor their
     * shaders can be drawn afterwards.
     */
    public static void recycleBitmapShaders() {
        for (Bitmap key : shaderCache.keySet()) {
            key.recycle();
        }
        shaderCache.clear();
    }

    /**
     * Same move-to-front search as getCharWidths, but keyed by a caller-supplied hash and
     * returning the 73-row table. A new entry gets a table but no widths array.
     */
    public static synchronized float[][] getCharWidthCache(int hash, int style) {
        int i = 0, l = metricsEntries.length;

        while (i < l) {
            MetricsEntry en = metricsEntries[i];

            if (en == null) {
                break;
            }

            if (en.hash == hash && en.style == style) {
                if (i > 1) {
                    System.arraycopy(metricsEntries, 0, metricsEntries, 1, i);
                    metricsEntries[0] = en;
                }

                return en.table;
            }

            i += 1;
        }

        if (i == l) {
            System.arraycopy(metricsEntries, 0, metricsEntries, 1, i - 1);
        } else {
            System.arraycopy(metricsEntries, 0, metricsEntries, 1, i);
        }

        float[][] table = new float[73][];
        metricsEntries[0] = new MetricsEntry(hash, style, table);
        return table;
    }

    /**
     * right and bottom hold the width and height that getRect passes in.
     */
    private static class RectKey {
        int x, y, right, bottom;

        public RectKey() {
        }

        public RectKey(int x, int y, int right, int bottom) {
            this.x = x;
            this.y = y;
            this.right = right;
            this.bottom = bottom;
        }

        public void setBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.right = width;
            this.bottom = height;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o instanceof RectKey) {
                RectKey r = (RectKey) o;
                // True only when all four fields match.
                return (r.x != this.x || r.y != this.y || r.right != this.right || r.bottom != this.bottom) == false;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // The hash is 17 plus 31 times the sum of the four fields, so rectangles with equal
            // sums collide and fall back to equals. x 1, y 2, width 3, height 4 give 17 + 310 =
            // 327.
            int code = 17;
            code += this.x * 31 + this.y * 31 + this.right * 31 + this.bottom * 31;
            return code;
        }
    }

    /**
     * Typefaces loaded from font files, by family name. Only getTypeface fills it.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    /**
     * Reads the cell's attribute array from the workbook's shared library under a fixed group id,
     * then builds the font from it.
     */
    public static synchronized EIOCmpstFont getFontByAttrs(int cellAttrId, DoorsWorkbook book) {
    	
        SharedAttrLib sal = book.getSharedAttrLib();

        short[] attrs = sal.getAttrs(268435470, cellAttrId);
        return createFontFromAttrs(attrs, book);
    }

    /**
     * Before the cache lookup, normal and asian are replaced by an EIOFont of the real family name
     * when FontUtil knows one, keeping style and size. The other four parts are used as given. The
     * first four must be EIOFont instances, because a miss casts them.
     */
    public static synchronized EIOCmpstFont getCmpstFontFromParts(Font normal, Font asian, Font arab, Font reserved, Font latinLink, Font asianLink) {
        String slinkLatinfontFamily;
        // 获得真实的字体名称
        slinkLatinfontFamily = FontUtil.getRealFontName(normal.getFamily());
        if (slinkLatinfontFamily != null) {
            normal = getEIOFontByName(slinkLatinfontFamily, normal.getStyle(), normal.getSize());
        }
        
        // 获得真实的字体名称
        slinkLatinfontFamily = FontUtil.getRealFontName(asian.getFamily());
        if (slinkLatinfontFamily != null) {
            asian = getEIOFontByName(slinkLatinfontFamily, asian.getStyle(), asian.getSize());
        }
        // The replaced parts, not the originals, form the key, so callers passing different
        // aliases of one family get the same composite.
        compositeKey.setFonts(normal, asian, arab, reserved, latinLink, asianLink);

        EIOCmpstFont sub = compositeFontCache.get(compositeKey);


        if (sub == null) {
            compositeFontCache = trimCache(compositeFontCache);
            sub = new EIOCmpstFont((EIOFont)normal, (EIOFont)asian,(EIOFont) arab,(EIOFont) reserved, latinLink, asianLink);
            CompositeFontKey key = new CompositeFontKey(normal, asian, arab, reserved, latinLink, asianLink);
            compositeFontCache.put(key, sub);
        }

        return sub;
    }

    /**
     * 得到一个派生字体.
     * 
     * @param font
     *            EIOCmpstFont
     * @param familyName
     *            String
     * @return EIOCmpstFont
     */
    public static synchronized EIOCmpstFont deriveFontFamily(EIOCmpstFont font, String familyName) {
        // Only the normal part changes: it becomes familyName at the normal font's size and the
        // composite's style, with no similar name. The asian, arab, reserved and link fonts are
        // reused as they are.
        EIOCmpstFont result = null;
        Font slinkLatinfont;

        int style = font.getStyle();
        float size = font.normalFont.getFontSize();
        int keySize = toKeySize(size);

        fontKey.setKey(familyName, style, keySize, null);

        slinkLatinfont = fontCache.get(fontKey);

        if (slinkLatinfont == null) {

            fontCache = FontCache.trimCache(fontCache);
            slinkLatinfont = (Font) new EIOFont(familyName, style, size, null);
            FontKey subkey = new FontKey(familyName, style, keySize, null);
            fontCache.put(subkey, slinkLatinfont);
        }
        Font normal = slinkLatinfont;

        result = FontCache.getCmpstFontFromParts(normal, font.asianFont,
                font.arabFont,font.reservedFont, font.latinLinkFont, font.asianLinkFont);

        return result;
    }

    /**
     * getZoomFont is a percentage: 150 becomes 1.5 before deriveZoomedFont. Without gotoFront, the
     * unzoomed view font is returned.
     */
    public static synchronized EIOCmpstFont getZoomedCmpstFont(AttributeSet2 les, AttributeSet2 pel, STAttrStyleManager manager, boolean gotoFront) {
        EIOCmpstFont font = FontCache.getCmpstFontForView(les, pel, manager, false);
        if (gotoFront) {
            float zoom = manager.getZoomFont() / 100.0F;
            font = FontCache.deriveZoomedFont(font, zoom);
        }
        return font;
    }

    /**
     * Same as getZoomedCmpstFont, but passes the print flag through to the view lookup.
     */
    public static synchronized EIOCmpstFont getZoomedCmpstFontForView(AttributeSet2 les, AttributeSet2 pel, WPStyleManager manager, boolean gotoFront, boolean isPrint) {
        EIOCmpstFont font = FontCache.getCmpstFontForView(les, pel, manager, isPrint);
        if (gotoFront) {
            float zoom = manager.getZoomFont() / 100.0F;
            font = FontCache.deriveZoomedFont(font, zoom);
        }
        return font;
    }

    /**
     * Missing values come back as Integer.MIN_VALUE and are read as 0. Only the lowest bit of each
     * flag counts: a bold value of 3 sets BOLD, 2 does not.
     */
    public static synchronized EIOCmpstFont createFontFromAttrs(short[] attrs, DoorsWorkbook book) {
        SharedAttrLib sal = book.getSharedAttrLib();

        int bold = ShortTableSearch.findValue(attrs, -306);
        if (bold == Integer.MIN_VALUE)
            bold = 0;

        int italic = ShortTableSearch.findValue(attrs, -305);
        if (italic == Integer.MIN_VALUE)
            italic = 0;

        int complexBold = ShortTableSearch.findValue(attrs, -284);
        if (complexBold == Integer.MIN_VALUE)
            complexBold = 0;

        int complexItalic = ShortTableSearch.findValue(attrs, -283);
        if (complexItalic == Integer.MIN_VALUE)
            complexItalic = 0;

        int latinStyle = (bold & 1) == 1 ? Font.BOLD : Font.PLAIN;
        latinStyle |= (italic & 1) == 1 ? Font.ITALIC : Font.PLAIN;

        int complexStyle = (complexBold & 1) == 1 ? Font.BOLD : Font.PLAIN;
        complexStyle |= (complexItalic & 1) == 1 ? Font.ITALIC : Font.PLAIN;

        // Family entries are indexes into the shared library's object table. A negative index uses
        // the theme family or the default complex family.
        int latinIdx = ShortTableSearch.findValue(attrs, 106);
        int asianIdx = ShortTableSearch.findValue(attrs, 107);
        int complexIdx = ShortTableSearch.findValue(attrs, 108);
        int replaceIdx = ShortTableSearch.findValue(attrs, 109);

        String latinFamily = latinIdx < 0 ? Theme.fontFamilies[2] : (String) sal.getObject(536870972, latinIdx);

        String asianFamily = asianIdx < 0 ? Theme.fontFamilies[0] : (String) sal.getObject(536870972, asianIdx);

        String complexFamily = complexIdx < 0 ? DefaultFontName.complexFontName : (String) sal.getObject(536870972, complexIdx);
        String arabFamily = replaceIdx < 0 ? Theme.fontFamilies[2] : (String) sal.getObject(536870972, replaceIdx);

        // Sizes are stored in thousandths of a point, so 10500 gives 10.5. A negative or missing
        // value gives 12.
        int size = ShortTableSearch.findValue(attrs, -304);
        float latinSize = (size < 0) ? 12f : ((float) size) / 1000;

        size = ShortTableSearch.findValue(attrs, -302);
        float cmpSize = (size < 0) ? 12f : ((float) size) / 1000;

        // getFontsForNames applies Units.fontScale. The per-paragraph rows are not used for cells.
        Font[] fs = FontCache.getFontsForNames(latinFamily, asianFamily, complexFamily,arabFamily, latinStyle, complexStyle, latinSize, cmpSize);

        return FontCache.getCmpstFontFromParts(fs[0], fs[1],fs[2], fs[3], fs[4], fs[5]);
    }

    public static synchronized EIOCmpstFont getCmpstFontFromManager(AttributeSet2 les, AttributeSet2 pel, STAttrStyleManager manager) {
        return getCmpstFontFromManagerZoom(les, pel, manager, false);
    }

    /**
     * gach turns on zooming by the manager's percentage. Slots are passed in index order, so slot
     * 2 (complex) fills the arab parameter and slot 3 (replacement) the reserved one.
     */
    public static synchronized EIOCmpstFont getCmpstFontFromManagerZoom(AttributeSet2 les, AttributeSet2 pel, STAttrStyleManager manager, boolean gach) {
        Font[] fs = getFontsForAttrs(les, pel, manager);
        EIOCmpstFont font = FontCache.getCachedCmpstFont(fs[0], fs[1], fs[2],fs[3],fs[4], fs[5]);
        if (gach) {
            float zoom = manager.getZoomFont() / 100.0F;
            font = FontCache.deriveZoomedFont(font, zoom);
        }
        return font;
    }

    /**
     * 调整字体大小，字体不变，创建一个EIOCmpstFont.
     * 
     * @param font
     *            EIOCmpstFont
     * @param size
     *            float
     * @return EIOCmpstFont
     */
    public static synchronized EIOCmpstFont deriveCmpstFontSize(EIOCmpstFont font, float size) {

        // Every part, including the arabic one, is rebuilt at the exact new size and the
        // composite's style, keeping each part's family and similar name.
        int keySize = toKeySize(size);
        int style = font.getStyle();

        String family = font.normalFont.family;

        fontKey.setKey(family, style, keySize, font.normalFont.beSimilarfont);

        Font sub = fontCache.get(fontKey);

        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, font.normalFont.beSimilarfont);
            FontKey subkey = new FontKey(family, style, keySize, font.normalFont.beSimilarfont);
            fontCache.put(subkey, sub);
        }
        EIOFont normalFont = (EIOFont) sub;

        family = font.asianFont.family;

        fontKey.setFamilyPair(family, font.asianFont.beSimilarfont);

        sub = fontCache.get(fontKey);

        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, font.asianFont.beSimilarfont);
            FontKey subkey = new FontKey(family, style, keySize, font.asianFont.beSimilarfont);
            fontCache.put(subkey, sub);
        }

        EIOFont EIOAsianFont = (EIOFont) sub;

        family = font.reservedFont.family;

        fontKey.setFamilyPair(family, font.reservedFont.beSimilarfont);

        sub = fontCache.get(fontKey);
        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, font.reservedFont.beSimilarfont);
            FontKey subkey = new FontKey(family, style, keySize, font.reservedFont.beSimilarfont);
            fontCache.put(subkey, sub);
        }

        EIOFont EIOReservedFont = (EIOFont) sub;
        family = font.arabFont.family;

        fontKey.setFamilyPair(family, font.arabFont.beSimilarfont);

        sub = fontCache.get(fontKey);

        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, font.arabFont.beSimilarfont);
            FontKey subkey = new FontKey(family, style, keySize, font.arabFont.beSimilarfont);
            fontCache.put(subkey, sub);
        }

        EIOFont EIOArabFont = (EIOFont) sub;

        // Link fonts go through createFontFromFile at the new size. Without a file, the new normal
        // or asian font fills the slot and is not cached.
        String fontFamily = font.latinLinkFont.getFamily();
        fontKey.setFamilyPair(fontFamily, null);
        Font latinFont;
        if ((latinFont = linkFontCache.get(fontKey)) == null) {
            linkFontCache = FontCache.trimCache(linkFontCache);
            latinFont = createFontFromFile(fontKey.family, fontKey.style, size);
            if (latinFont == null) {
                latinFont = normalFont;
            } else {
                // createFontFromFile already cached the loaded font under an equal key, so this
                // put replaces it with an equal entry.
                FontKey subkey = new FontKey(fontFamily, style, keySize, null);
                linkFontCache.put(subkey, latinFont);
            }
        }
        Font latinLinkFont = latinFont;

        fontFamily = font.asianLinkFont.getFamily();
        fontKey.setFamilyPair(fontFamily, null);

        Font asianFont;
        if ((asianFont = linkFontCache.get(fontKey)) == null) {
            linkFontCache = FontCache.trimCache(linkFontCache);
            asianFont = createFontFromFile(fontKey.family, fontKey.style, size);
            if (asianFont == null) {
                asianFont = EIOAsianFont;
            } else {
                FontKey subkey = new FontKey(fontFamily, style, keySize, null);
                linkFontCache.put(subkey, asianFont);
            }
        }

        Font asianLinkFont = asianFont;

        EIOCmpstFont result = FontCache.getCmpstFontFromParts(normalFont, EIOAsianFont,
                EIOArabFont,EIOReservedFont, latinLinkFont, asianLinkFont);


        return result;
    }

    /**
     * 调整字体样式，字体不变，创建新的EIOCmpstFont.
     * 
     * @param font
     *            EIOCmpstFont
     * @param style
     *            int
     * @return EIOCmpstFont
     */
    public static synchronized EIOCmpstFont deriveCmpstFontStyle(EIOCmpstFont font, int style) {

        // Size comes from the normal font and applies to the normal, asian and reserved parts. The
        // arabic part keeps its own size but takes the new style.
        EIOCmpstFont result = null;

        Font sub = null;

        float size = font.normalFont.getFontSize();
        int keySize = toKeySize(size);

        String family = font.normalFont.family;

        fontKey.setKey(family, style, keySize, font.normalFont.beSimilarfont);

        sub = fontCache.get(fontKey);

        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, font.normalFont.beSimilarfont);

            FontKey subkey = new FontKey(family, style, keySize, font.normalFont.beSimilarfont);

            fontCache.put(subkey, sub);
        }
        EIOFont normalFont = (EIOFont) sub;

        family = font.asianFont.family;
        fontKey.setFamilyPair(family, font.asianFont.beSimilarfont);
        sub = fontCache.get(fontKey);
        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, font.asianFont.beSimilarfont);

            FontKey subkey = new FontKey(family, style, keySize, font.asianFont.beSimilarfont);

            fontCache.put(subkey, sub);
        }

        EIOFont EIOAsianFont = (EIOFont) sub;

        family = font.reservedFont.family;
        fontKey.setFamilyPair(family, font.reservedFont.beSimilarfont);

        sub = fontCache.get(fontKey);
        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, size, font.reservedFont.beSimilarfont);

            FontKey subkey = new FontKey(family, style, keySize, font.reservedFont.beSimilarfont);

            fontCache.put(subkey, sub);
        }

        EIOFont EIOReservedFont = (EIOFont) sub;
        family = font.arabFont.family;
        float arabSize = font.arabFont.getFontSize();
        int arabKeySize = toKeySize(arabSize);

        // setKey switches the key size to the arabic one here, so the link-font lookups after it
        // also use arabSize.
        fontKey.setKey(family, style, arabKeySize, font.arabFont.beSimilarfont);

        sub = fontCache.get(fontKey);

        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(fontKey.family, fontKey.style, arabSize, font.arabFont.beSimilarfont);
            FontKey subkey = new FontKey(family, style, arabKeySize, font.arabFont.beSimilarfont);
            fontCache.put(subkey, sub);
        }

        EIOFont EIOArabFont = (EIOFont) sub;

        String fontFamily = font.latinLinkFont.getFamily();
        fontKey.setFamilyPair(fontFamily, null);

        Font latinFont;
        if ((latinFont = linkFontCache.get(fontKey)) == null) {
            linkFontCache = FontCache.trimCache(linkFontCache);
            latinFont = createFontFromFile(fontKey.family, fontKey.style, arabSize);
            if (latinFont == null) {
                latinFont = normalFont;
            } else {
                FontKey subkey = new FontKey(fontFamily, style, arabKeySize, null);
                linkFontCache.put(subkey, latinFont);
            }
        }
        
        Font asianFont;

        Font latinLinkFont = latinFont;

        fontFamily = font.asianLinkFont.getFamily();
        fontKey.setFamilyPair(fontFamily, null);
        if ((asianFont = linkFontCache.get(fontKey)) == null) {
            linkFontCache = FontCache.trimCache(linkFontCache);
            asianFont = createFontFromFile(fontKey.family, fontKey.style, arabSize);
            if (asianFont == null) {
                asianFont = EIOAsianFont;
            } else {
                FontKey subkey = new FontKey(fontFamily, style, arabKeySize, null);
                linkFontCache.put(subkey, asianFont);
            }
        }
        Font asianLinkFont = asianFont;

        result = FontCache.getCmpstFontFromParts(normalFont, EIOAsianFont,
                EIOArabFont,EIOReservedFont, latinLinkFont, asianLinkFont);


        return result;
    }

    /**
     * 与deriveFontFamily 相同，只是西文与中文字体都改成familyName
     * 
     * @param font
     *            EIOCmpstFont
     * @param familyName
     *            String
     * @return EIOCmpstFont
     */
    public static synchronized EIOCmpstFont deriveCmpstFontFamily(EIOCmpstFont font, String familyName) {
        // Builds one font of the new family and uses it for both the normal and asian parts. The
        // other parts come from the given composite.
        Font slinkLatinfont;

        int style = font.getStyle();
        float size = font.normalFont.getFontSize();

        int keySize = toKeySize(size);

        fontKey.setKey(familyName, style, keySize, null);

        slinkLatinfont = fontCache.get(fontKey);

        if (slinkLatinfont == null) {
            fontCache = FontCache.trimCache(fontCache);
            slinkLatinfont = new EIOFont(familyName, style, size, null);
            FontKey subkey = new FontKey(familyName, style, keySize, null);
            fontCache.put(subkey, slinkLatinfont);
        }
        Font normal = slinkLatinfont;

        EIOCmpstFont result = FontCache.getCmpstFontFromParts(normal,
        		normal, font.arabFont,font.reservedFont, font.latinLinkFont, font.asianLinkFont);

        return result;
    }

    /**
     * Unlike getCmpstFontFromParts, no real-name mapping is applied; the parts are keyed as given.
     */
    public static synchronized EIOCmpstFont getCachedCmpstFont(Font normal, Font asian, Font arab, Font reserved, 
            Font latinLink, Font asianLink) {
        
        compositeKey.setFonts(normal, asian, arab, reserved, latinLink, asianLink);

        EIOCmpstFont sub = compositeFontCache.get(compositeKey);

        if (sub == null) {
            compositeFontCache = FontCache.trimCache(compositeFontCache);
            sub = new EIOCmpstFont((EIOFont)normal, (EIOFont)asian,(EIOFont) arab,(EIOFont) reserved, latinLink, asianLink);
            CompositeFontKey key = new CompositeFontKey(normal, asian,arab,reserved, latinLink, asianLink);
            compositeFontCache.put(key, sub);
        }

        return sub;
    }

    /**
     * A single font becomes a composite whose six parts are that font, so plain fonts still get
     * composite metrics. Fonts of neither EIO type are converted through toEIOFont first.
     */
    public static synchronized EIOCmpstFontMetrics getCmpstMetricsFor(Font sub) {
        EIOCmpstFont cmpstFont = null;
        if (sub instanceof EIOCmpstFont) {
            cmpstFont = (EIOCmpstFont) sub;
        }
        else if (sub instanceof EIOFont) {
            cmpstFont = FontCache.getCmpstFontFromParts(sub, sub, sub, sub, sub, sub);
        } else {
        	EIOFont font2 = FontCache.toEIOFont(sub);
            cmpstFont = FontCache.getCmpstFontFromParts(font2, font2, font2, font2, font2, font2);
        }
        return FontCache.getCmpstMetrics(cmpstFont);
    }

    public static synchronized EIOCmpstFont getCmpstFontForView(AttributeSet2 les, AttributeSet2 pel, STAttrStyleManager manager, boolean isPrint) {
        // Rows belong to one manager, so switching managers clears them before the lookup.
        if (FontCache.lastManager != manager) {
            FontCache.resetFontArrays(FontCache.lastManager);
            FontCache.lastManager = manager;
        }
        Font[] fs = getFontsForView(les, pel, manager, isPrint);
        EIOCmpstFont font = FontCache.getCachedCmpstFont(fs[0], fs[1],fs[2], fs[3], fs[4], fs[5]);
        // In double-line mode, runs whose getDoubleline value is 2 are halved via
        // deriveZoomedFont: 12 becomes 12 * 0.5 + 0.5 = 6.5, key 65.
        if (manager.getIsDobleline()) {
        	if(manager.getDoubleline(les) == 2){
        		float zoom = 0.5f;
                font = FontCache.deriveZoomedFont(font, zoom);
        	}
        }
        return font;          
    }

    public static final DashPathEffect getDashEffect(int type, float[] pattern, BasicStroke stroke) {
        // Locks the class, as getStroke does, since both refill strokeKey.
        synchronized (FontCache.class) {
            // The key holds the type, the given pattern and stroke.w(). The effect itself is built
            // from the stroke's own dash array and stroke.t().
            float width = stroke.w();
            strokeKey.setValues(type, width, pattern);
            DashPathEffect dashEffect = dashCache.get(strokeKey);


            if (dashEffect == null) {
                dashCache = (Hashtable<StrokeKey, DashPathEffect>) trimCache(dashCache);
                StrokeKey key = new StrokeKey(type, width, pattern);
                dashEffect = new DashPathEffect(stroke.getDashArray(), stroke.t());
                dashCache.put(key, dashEffect);
            }

            return dashEffect;
        }
    }

    /**
     * 
     * 根据图形变换(一般是拉伸或旋转)得到新字体
     * 
     * @param font
     *            Font
     * @param dir
     *            byte
     * @param transform
     *            AffineTransform
     * @return Font
     */
    public static synchronized Font deriveTransformedFont(Font font, byte dir, AffineTransform transform) {

        // Matches by font, direction byte and the transform's hash code. The direction only
        // separates entries; it does not change the derived font.
        if (dirFontKey == null) {
            dirFontKey = new DirFontKey(font, dir, transform.hashCode());
            dirFontCache = new Hashtable<DirFontKey, Font>(24, 1);
        } else {
            dirFontKey.setValues(font, dir, transform.hashCode());
        }

        Font sub = dirFontCache.get(dirFontKey);

        if (sub == null) {
            sub = font.deriveFont(transform);
            DirFontKey key = new DirFontKey(font, dir, transform.hashCode());
            dirFontCache.put(key, sub);
        }

        return sub;
    }

    /**
     * An EIOFont is returned as is. Any other font is replaced by a cached EIOFont with the same
     * family, style and size, keyed with no similar name.
     */
    public static synchronized EIOFont toEIOFont(Font font) {
        if (font instanceof EIOFont) {
            return (EIOFont) font;
        }
        float size = font.getSize();
        int keySize = toKeySize(size);
        String family = font.getFamily();
        int style = font.getStyle();
        fontKey.setKey(family, style, keySize, null);
        Font sub = fontCache.get(fontKey);
        if (sub == null) {
            fontCache = FontCache.trimCache(fontCache);
            sub = new EIOFont(family, style, size, null);
            FontKey subkey = new FontKey(family, style, keySize, null);
            fontCache.put(subkey, sub);
        }
        return (EIOFont) sub;
    }

    public static synchronized EIOFont getEIOFontByName(String name, int style, float size) {
        // The size is used unscaled, unlike getFontBySize. The cast below holds because fontCache
        // only receives EIOFont values.
        String family = FontUtil.normalizeFontName(FontUtil.normalizeFontName(name));
        int keySize = toKeySize(size);
        fontKey.setKey(family, style, keySize, null);
        EIOFont font = (EIOFont) fontCache.get(fontKey);
        if (font == null) {
            fontCache = FontCache.trimCache(fontCache);
            font = new EIOFont(family, style, size, null);
            FontKey subkey = new FontKey(family, style, keySize, null);
            fontCache.put(subkey, font);
        }
        return font;
    }

    /**
     * Scales by Units.fontScale, keeps the localized name as the similar name, and switches the
     * family to FontUtil's real name when one exists.
     */
    public static synchronized Font getFontBySize(String name, int style, float size) {
        String family = FontUtil.normalizeFontName(FontUtil.normalizeFontName(name));
        float scaledSize = size * Units.fontScale;
        int keySize = toKeySize(scaledSize);
        String beFamily = FontFileParseKit.getLocalizedName(family);
        String realFamily = FontUtil.getRealFontName(beFamily);
        if (realFamily != null) {
            family = realFamily;
        }
        fontKey.setKey(family, style, keySize, beFamily);
        Font font = fontCache.get(fontKey);
        if (font == null) {
            fontCache = FontCache.trimCache(fontCache);
            font = new EIOFont(family, style, scaledSize, beFamily);
            FontKey subkey = new FontKey(family, style, keySize, beFamily);
            fontCache.put(subkey, font);
        }
        return font;
    }

    private static synchronized Font[] getFontsForParagraph(int lesId, int pelId, String latin, String asian, String complex,
            String replace, int latinStyle, int complexStyle, float latinSize, float complexSize, boolean caching) {
        // ensureFontCapacity(1) grows the arrays whenever cachedCount + 1 reaches their length, so
        // the current count is always a valid index.
        if (caching) {
            ensureFontCapacity(1);
            // The ids are written first, but the row only counts once cachedCount is incremented
            // after the complex font.
            attrIds[cachedCount] = lesId;
            paraIds[cachedCount] = pelId;
        }
        float scale = Units.fontScale;
        float scaledLatinSize = latinSize * scale;
        int latinKeySize = toKeySize(scaledLatinSize);

        // getSimilarFontName with false maps the latin family. A match becomes the key family,
        // with the requested name as the similar name.
        String beSimilarLatin = FontUtil.getSimilarFontName(latin, false);
        if (beSimilarLatin == null) {
            fontKey.setKey(latin, latinStyle, latinKeySize, null);
        } else {
            fontKey.setKey(beSimilarLatin, latinStyle, latinKeySize, latin);
        }

        Font subFont = fontCache.get(fontKey);
        if (subFont == null) {
            fontCache = FontCache.trimCache(fontCache);
            subFont = new EIOFont(fontKey.family, fontKey.style, scaledLatinSize, latin);
            FontKey subkey = new FontKey(fontKey.family, latinStyle, latinKeySize, latin);
            fontCache.put(subkey, subFont);
        }
        if (caching) {
            latinFonts[cachedCount] = subFont;
        }
        fontBuffer[0] = subFont;

        // Asian and replacement lookups reuse the latin style and key size set above and map names
        // with getSimilarFontName(…, true).
        String beSimilarAsian = FontUtil.getSimilarFontName(asian, true);
        if (beSimilarAsian == null) {
            fontKey.setFamilyPair(asian, null);
        } else {
            fontKey.setFamilyPair(beSimilarAsian, asian);
        }

        subFont = fontCache.get(fontKey);
        if (subFont == null) {
            fontCache = FontCache.trimCache(fontCache);
            subFont = new EIOFont(fontKey.family, fontKey.style, scaledLatinSize, asian);
            FontKey subkey = new FontKey(fontKey.family, latinStyle, latinKeySize, asian);
            fontCache.put(subkey, subFont);
        }
        if (caching) {
            asianFonts[cachedCount] = subFont;
        }
        fontBuffer[1] = subFont;

        String beSimilarReplace = FontUtil.getSimilarFontName(replace, true);
        if (beSimilarReplace == null) {
            fontKey.setFamilyPair(replace, null);
        } else {
            fontKey.setFamilyPair(beSimilarReplace, replace);
        }

        subFont = fontCache.get(fontKey);
        if (subFont == null) {
            fontCache = FontCache.trimCache(fontCache);
            subFont = new EIOFont(fontKey.family, fontKey.style, scaledLatinSize, replace);
            FontKey subkey = new FontKey(fontKey.family, latinStyle, latinKeySize, replace);
            fontCache.put(subkey, subFont);
        }
        if (caching) {
            arabFonts[cachedCount] = subFont;
        }
        fontBuffer[3] = subFont;

        // the link fonts reuse the latin and asian fonts
        String beSimilarLink = FontUtil.getSimilarFontName(latin, true);
        if (beSimilarLink == null) {
            fontKey.setFamilyPair(latin, null);
        } else {
            fontKey.setFamilyPair(beSimilarLink, latin);
        }
        subFont = fontBuffer[0];
        if (caching) {
            latinLinkFonts[cachedCount] = subFont;
        }
        fontBuffer[4] = subFont;

        beSimilarLink = FontUtil.getSimilarFontName(asian, true);
        if (beSimilarLink == null) {
            fontKey.setFamilyPair(asian, null);
        } else {
            fontKey.setFamilyPair(beSimilarLink, asian);
        }
        subFont = fontBuffer[1];
        if (caching) {
            asianLinkFonts[cachedCount] = subFont;
        }
        fontBuffer[5] = subFont;

        float scaledComplexSize = complexSize * scale;
        int complexKeySize = toKeySize(scaledComplexSize);
        // setKey resets style and size for the complex font, replacing the family pairs set during
        // the link steps.
        fontKey.setKey(complex, complexStyle, complexKeySize, null);
        String beSimilarComplex = FontUtil.getSimilarFontName(complex, true);
        if (beSimilarComplex != null) {
            fontKey.setFamilyPair(beSimilarComplex, complex);
        }

        subFont = fontCache.get(fontKey);
        if (subFont == null) {
            fontCache = FontCache.trimCache(fontCache);
            subFont = new EIOFont(fontKey.family, fontKey.style, scaledComplexSize, complex);
            FontKey subkey = new FontKey(fontKey.family, complexStyle, complexKeySize, complex);
            fontCache.put(subkey, subFont);
        }
        if (caching) {
            reservedFonts[cachedCount] = subFont;
            cachedCount++;
        }
        fontBuffer[2] = subFont;

        // past 100 entries, drop everything after the first 50
        if (cachedCount > 100) {
            // end is one past cachedCount. Trace: the arrays grow to 200 slots at cachedCount 99,
            // the row stored at index 100 makes cachedCount 101, and rows 50 through 101 are then
            // cleared.
            int end = cachedCount + 1;
            Arrays.fill(latinFonts, 50, end, null);
            Arrays.fill(asianFonts, 50, end, null);
            Arrays.fill(reservedFonts, 50, end, null);
            Arrays.fill(arabFonts, 50, end, null);
            Arrays.fill(latinLinkFonts, 50, end, null);
            Arrays.fill(asianLinkFonts, 50, end, null);
            Arrays.fill(attrIds, 50, end, 0);
            Arrays.fill(paraIds, 50, end, 0);
            cachedCount = 50;
        }
        return fontBuffer;
    }

    /**
     * Like getFontBySize, but the family maps through getSimilarFontName with true instead of
     * getRealFontName.
     */
    public static synchronized Font getSimilarFontBySize(String family, int style, float size) {
        float scaledSize = size * Units.fontScale;
        int keySize = toKeySize(scaledSize);
        String beFamily = FontFileParseKit.getLocalizedName(family);
        String similarFamily = FontUtil.getSimilarFontName(beFamily, true);
        if (similarFamily != null) {
            family = similarFamily;
        }
        fontKey.setKey(family, style, keySize, beFamily);
        Font font = fontCache.get(fontKey);
        if (font == null) {
            fontCache = FontCache.trimCache(fontCache);
            font = new EIOFont(family, style, scaledSize, beFamily);
            FontKey subkey = new FontKey(family, style, keySize, beFamily);
            fontCache.put(subkey, font);
        }
        return font;
    }

}
