package emo.ss.plugins.shape;

/**
 * The shared lock of sheet shape editing: while set, SheetShapeView starts no shape edit and a
 * touch on no object counts as no hit.
 */
public final class GlobalState {

    public static boolean locked;

    private GlobalState() {
    }
}
