package emo.commonkit.border;

/**
 * Border of a character run (the run's own box): the spaces before and after the text along the
 * line direction widen the run's span.
 */
public class CharBorder extends BoxBorder {
}
