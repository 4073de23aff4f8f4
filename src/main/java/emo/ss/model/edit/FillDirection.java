package emo.ss.model.edit;

/**
 * The direction of the fill being run: reverse is true while a fill goes up or left (the source
 * is the last line of the selection), which turns the default step of a series negative.
 */
public final class FillDirection {

    public static boolean reverse;

    private FillDirection() {
    }
}
