package emo.commonkit.number;

/**
 * The pattern a renderer works from. setPattern checks it; disabled (and formatDisabled, set by
 * PatternSource.parse) tell the renderers that the pattern cannot be used, so they show nothing.
 */
public class FormatOptions {

    /** Set when the last pattern given to setPattern is not a valid format. */
    public static boolean disabled;

    /** Set when the last pattern PatternSource parsed is not a valid format. */
    public static boolean formatDisabled;

    private String pattern;

    private boolean invalid;

    public void setPattern(String pattern) {
        this.pattern = pattern;
        String[] sections = pattern == null ? null : FormatScanner.splitSections(pattern);
        invalid = sections == null || sections.length > 4;
        disabled = invalid;
    }

    /** The section that formats positive numbers, without its colour and condition tags. */
    public String computeText() {
        if (invalid || pattern == null) {
            return "";
        }
        return PatternSource.stripTags(FormatScanner.splitSections(pattern)[0]);
    }
}
