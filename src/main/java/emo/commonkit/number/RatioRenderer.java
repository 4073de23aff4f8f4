package emo.commonkit.number;

/** Date formats, rendered through the pattern engine. */
public class RatioRenderer extends PatternNumberFormat {
}
