package emo.wp.funcs.list;

/**
 * Words of a list's description (BNUtility.listToString): the kind of list, then
 * " + Level: n" and the level's own description.
 */
public final class ListStrings {

    /** A list of bullets (list type 0). */
    public static final String BULLET = "Bulleted";

    /** A list of numbers (list type 1). */
    public static final String NUMBER = "Numbered";

    /** A multi-level outline list (list type 2). */
    public static final String MIXED = "Outline numbered";

    /** Read trimmed before ": " and the level number. */
    public static final String LEVEL = "Level";

    private ListStrings() {
    }
}
