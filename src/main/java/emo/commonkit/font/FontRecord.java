package emo.commonkit.font;

/**
 * A font family that FontFileParseKit knows: one with a font file on the device, or one of its
 * fallback families.
 */
public final class FontRecord {

    private final String family;

    private FontRecord(String family) {
        this.family = family;
    }

    /** The record of a family with a font file or a fallback family; null for any other name. */
    public static FontRecord find(String family) {
        if (family == null) {
            return null;
        }
        boolean known = FontFileParseKit.fontPaths.getProperty(family) != null
                || FontFileParseKit.getFallbackFamilies().contains(family);
        return known ? new FontRecord(family) : null;
    }

    /** Whether the family is one of the fallback families. */
    public boolean usesFallback() {
        return FontFileParseKit.getFallbackFamilies().contains(family);
    }
}
