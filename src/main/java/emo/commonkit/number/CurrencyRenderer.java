package emo.commonkit.number;

/** Formats with conditions and currency sections, rendered through the pattern engine. */
public class CurrencyRenderer extends PatternNumberFormat {
}
