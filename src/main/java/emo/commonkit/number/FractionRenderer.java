package emo.commonkit.number;

/** Fraction and percent formats, rendered through the pattern engine. */
public class FractionRenderer extends PatternNumberFormat {
}
