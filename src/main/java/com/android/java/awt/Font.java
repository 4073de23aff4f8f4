/*
 * Describes a font by family name, PLAIN/BOLD/ITALIC style bits and a float point size with a
 * rounded integer copy, plus an optional non-identity transform, and maps it onto an Android
 * Typeface. The typeface is created lazily by typeface() from the name and style, unless
 * createFont loaded one from a file or a derive call carried one over. applyTo configures a Paint,
 * faking bold or italic when the face lacks them, and both getStringBounds and FontMetrics measure
 * through that Paint. getAttributes writes the five supported TextAttribute keys and the map
 * constructor reads them back, which deriveFont(Map) relies on.
 */
package com.android.java.awt;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.font.TextAttribute;
import com.android.java.awt.font.TransformAttribute;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;

import java.io.File;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

/**
 * A font: family name, style (PLAIN, BOLD, ITALIC or BOLD|ITALIC) and size in points, drawn with
 * the android.graphics.Typeface of that family.
 */
public class Font {
    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int TRUETYPE_FONT = 0;

    /**
     * The keys the map constructor and getAttributes handle; getAvailableAttributes hands out a
     * clone so this shared array is never exposed.
     */
    private static final AttributedCharacterIterator.Attribute[] ATTRIBUTES = {
            TextAttribute.FAMILY, TextAttribute.WEIGHT, TextAttribute.POSTURE, TextAttribute.SIZE, TextAttribute.TRANSFORM};

    protected String name;
    protected int style;
    protected int size;
    protected float pointSize;
    /**
     * Null stands for the identity; setTransform stores only a copy of a non-identity transform.
     */
    private AffineTransform transform;
    /**
     * Filled lazily by typeface(), or earlier by createFont or a derive call, so a face loaded
     * from a file survives derivation.
     */
    private Typeface typeface;

    public Font(String name, int style, int size) {
        this(name, style, (float) size);
    }

    private Font(String name, int style, float size) {
        this.name = name == null ? "Default" : name;
        // Any bit outside BOLD|ITALIC resets the whole style to PLAIN: 3 stays 3, but 4 or 5
        // becomes 0.
        this.style = (style & ~(BOLD | ITALIC)) == 0 ? style : PLAIN;
        this.pointSize = size;
        // Rounds half up for positive sizes: 10.5 gives 11 and 10.4 gives 10; pointSize keeps the
        // exact value.
        this.size = (int) (size + 0.5);
    }

    /** A font from FAMILY, WEIGHT, POSTURE, SIZE and TRANSFORM attributes; others are ignored. */
    public Font(Map<?, ?> attributes) {
        // Starts from Default, plain, 12 points, so absent or wrongly typed entries keep these
        // values.
        this("Default", PLAIN, 12f);
        if (attributes == null) {
            return;
        }
        Object v = attributes.get(TextAttribute.FAMILY);
        if (v instanceof String) {
            name = (String) v;
        }
        v = attributes.get(TextAttribute.WEIGHT);
        // Weights at or above WEIGHT_BOLD add the bold bit and postures at or above
        // POSTURE_OBLIQUE add italic; lower values leave the style plain.
        if (v instanceof Number && ((Number) v).floatValue() >= TextAttribute.WEIGHT_BOLD) {
            style |= BOLD;
        }
        v = attributes.get(TextAttribute.POSTURE);
        if (v instanceof Number && ((Number) v).floatValue() >= TextAttribute.POSTURE_OBLIQUE) {
            style |= ITALIC;
        }
        v = attributes.get(TextAttribute.SIZE);
        if (v instanceof Number) {
            pointSize = ((Number) v).floatValue();
            size = (int) (pointSize + 0.5);
        }
        v = attributes.get(TextAttribute.TRANSFORM);
        // Accepts either a TransformAttribute or a bare AffineTransform; anything else leaves the
        // transform null.
        if (v instanceof TransformAttribute) {
            setTransform(((TransformAttribute) v).getTransform());
        } else if (v instanceof AffineTransform) {
            setTransform((AffineTransform) v);
        }
    }

    /** Loads a TrueType font file; the font is named after the file and is 1 point in size. */
    public static Font createFont(int fontFormat, File fontFile) throws IOException {
        if (fontFormat != TRUETYPE_FONT) {
            throw new IllegalArgumentException("font format not recognized");
        }
        if (!fontFile.canRead()) {
            throw new IOException("Can't read " + fontFile);
        }
        String fileName = fontFile.getName();
        int dot = fileName.lastIndexOf('.');
        // Only the text after the last dot is dropped: "Serif.ttf" gives "Serif", while ".hidden"
        // keeps its whole name because the dot must come after the first character. At 1 point,
        // callers are expected to derive a usable size.
        Font font = new Font(dot > 0 ? fileName.substring(0, dot) : fileName, PLAIN, 1f);
        try {
            font.typeface = Typeface.createFromFile(fontFile);
        } catch (RuntimeException e) {
            throw new IOException("Bad font file " + fontFile, e);
        }
        return font;
    }

    private void setTransform(AffineTransform at) {
        transform = at == null || at.isIdentity() ? null : new AffineTransform(at);
    }

    public String getName() {
        return name;
    }

    public String getFontName() {
        return name;
    }

    public String getFamily() {
        return name;
    }

    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    public float getSize2D() {
        return pointSize;
    }

    public boolean isPlain() {
        return style == PLAIN;
    }

    public boolean isBold() {
        return (style & BOLD) != 0;
    }

    public boolean isItalic() {
        return (style & ITALIC) != 0;
    }

    /** The transform applied to the glyphs, the identity when there is none. */
    public AffineTransform getTransform() {
        // Returns a fresh copy on each call, so callers may modify the result freely.
        return transform == null ? new AffineTransform() : new AffineTransform(transform);
    }

    public Map<?, ?> getAttributes() {
        Map<AttributedCharacterIterator.Attribute, Object> m = new HashMap<>();
        m.put(TextAttribute.FAMILY, name);
        // Bold and italic are written as the exact threshold values the map constructor tests
        // against, so deriveFont(Map) reads them back as the same style bits.
        m.put(TextAttribute.WEIGHT, isBold() ? TextAttribute.WEIGHT_BOLD : 1.0f);
        m.put(TextAttribute.POSTURE, isItalic() ? TextAttribute.POSTURE_OBLIQUE : 0.0f);
        m.put(TextAttribute.SIZE, pointSize);
        m.put(TextAttribute.TRANSFORM, new TransformAttribute(getTransform()));
        return m;
    }

    public AttributedCharacterIterator.Attribute[] getAvailableAttributes() {
        return ATTRIBUTES.clone();
    }

    /**
     * The new font copies the transform through setTransform. An existing typeface is reused as is
     * when the style is unchanged, restyled with Typeface.create when it differs, and left null to
     * be created lazily when none existed.
     */
    private Font derive(int newStyle, float newSize, AffineTransform at) {
        Font f = new Font(name, newStyle, newSize);
        f.setTransform(at);
        if (typeface != null && newStyle == style) {
            f.typeface = typeface;
        } else if (typeface != null) {
            f.typeface = Typeface.create(typeface, androidStyle(newStyle));
        }
        return f;
    }

    public Font deriveFont(float size) {
        // Each variant keeps the current transform except those taking one; passing null there
        // clears it.
        return derive(style, size, transform);
    }

    public Font deriveFont(int style) {
        return derive(style, pointSize, transform);
    }

    public Font deriveFont(int style, float size) {
        return derive(style, size, transform);
    }

    public Font deriveFont(AffineTransform trans) {
        return derive(style, pointSize, trans);
    }

    public Font deriveFont(int style, AffineTransform trans) {
        return derive(style, pointSize, trans);
    }

    /** This font with the FAMILY, WEIGHT, POSTURE, SIZE and TRANSFORM of the map put over its own. */
    public Font deriveFont(Map<?, ?> attributes) {
        // The caller's entries override this font's own, so omitted keys keep their current
        // values; a null map makes HashMap.putAll throw NullPointerException.
        Map<Object, Object> m = new HashMap<>(getAttributes());
        m.putAll(attributes);
        Font f = new Font(m);
        // The typeface is carried over and restyled only when the family name is unchanged; a new
        // family gets its face lazily from its name.
        if (f.name.equals(name)) {
            f.typeface = typeface == null ? null : Typeface.create(typeface, androidStyle(f.style));
        }
        return f;
    }

    private static int androidStyle(int style) {
        // Only the two style bits choose the Android constant: BOLD|ITALIC, which is 3, maps to
        // BOLD_ITALIC.
        switch (style & (BOLD | ITALIC)) {
            case BOLD:
                return Typeface.BOLD;
            case ITALIC:
                return Typeface.ITALIC;
            case BOLD | ITALIC:
                return Typeface.BOLD_ITALIC;
            default:
                return Typeface.NORMAL;
        }
    }

    /** The Android typeface that draws this font. */
    Typeface typeface() {
        if (typeface == null) {
            typeface = Typeface.create(name, androidStyle(style));
        }
        return typeface;
    }

    /** Sets the typeface, size and simulated styles of this font on an Android paint. */
    void applyTo(Paint p) {
        Typeface tf = typeface();
        p.setTypeface(tf);
        p.setTextSize(pointSize);
        // Bold is faked only when the face itself is not bold, so a real bold face is not
        // thickened a second time.
        p.setFakeBoldText(isBold() && !tf.isBold());
        // A skew of -0.25 slants glyphs to imitate italic, but only when the face has no italic of
        // its own.
        p.setTextSkewX(isItalic() && !tf.isItalic() ? -0.25f : 0f);
    }

    /** The logical bounds of the string relative to its baseline origin. */
    public Rectangle2D getStringBounds(String str, FontRenderContext frc) {
        Paint p = new Paint();
        applyTo(p);
        Paint.FontMetrics fm = p.getFontMetrics();
        float width = p.measureText(str);
        // Android ascent is negative, so the rectangle starts above the baseline. With ascent -9,
        // descent 3 and leading 1, y is -9 and the height is 13. frc is not used.
        return new Rectangle2D.Float(0, fm.ascent, width, fm.descent - fm.ascent + fm.leading);
    }

    @Override
    public int hashCode() {
        // The transform is left out of the hash; fonts that equals accepts still hash alike
        // because name, style and pointSize must all match.
        return name.hashCode() ^ style ^ Float.floatToIntBits(pointSize);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Font)) {
            return false;
        }
        Font f = (Font) obj;
        // Transforms are compared through getTransform, which maps null to the identity, so a font
        // without a transform equals one with an explicit identity.
        return style == f.style && pointSize == f.pointSize && name.equals(f.name)
                && getTransform().equals(f.getTransform());
    }

    @Override
    public String toString() {
        String s = isBold() ? (isItalic() ? "bolditalic" : "bold") : (isItalic() ? "italic" : "plain");
        return getClass().getName() + "[family=" + getFamily() + ",name=" + name + ",style=" + s + ",size=" + size + "]";
    }
}
