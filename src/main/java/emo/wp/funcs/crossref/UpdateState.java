package emo.wp.funcs.crossref;

/**
 * Set while CrossRefHandler.autoUpdate refreshes the reference field at a position, cleared when
 * it is done.
 */
final class UpdateState {

    private static boolean updating;

    private UpdateState() {
    }

    static void setUpdating(boolean b) {
        updating = b;
    }
}
