/*
 * Keeps one shared instance that is built lazily and prepared again on every getInstance call.
 * onClick clears the static reference, so the next getInstance builds a fresh one.
 */
package emo.pg.animatic;

public class SharedPlayController extends FoldClickListener {
    private static SharedPlayController instance;

    private SharedPlayController(Projector projector) {

    }

    public static SharedPlayController getInstance(Projector projector) {
        if (instance == null) {
            instance = new SharedPlayController(projector);
        }
        instance.prepare();
        return instance;
    }

    private void prepare() {

    }

    @Override
    public void onClick() {
        instance = null;
    }

}
