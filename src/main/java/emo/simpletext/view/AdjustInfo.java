package emo.simpletext.view;

/**
 * How a line spreads its free space over its characters (justification, distributed alignment,
 * character width adjustment): the range of character positions (relative to the line's start)
 * that take extra space, the extra width each of them takes, and the packed per-character entries
 * (character index in the low 16 bits, adjustment type above) that a justified line records.
 */
public class AdjustInfo {
    /** First and last character position (relative to the line) that take extra space, or all of them. */
    public int[] positions;
    /** Extra width given to each adjusted character. */
    public float gap;
    /** Ranges of the line that are adjusted separately (none: the whole line is one range). */
    public int[] ranges;
    /** Packed entries of the adjusted characters, in character order. */
    public int[] entries;
    /** Codes of the characters the line may not adjust. */
    public int[] codes;
}
