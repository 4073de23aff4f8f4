package emo.simpletext.control;

/**
 * The pointer state that the text views share: whether the current press came from a mouse's
 * secondary (right) button. WordViewState clears it whenever a view property changes.
 */
public final class Window {

    private static boolean rightClick;

    private Window() {
    }

    public static void setRightClick(boolean rightClick) {
        Window.rightClick = rightClick;
    }
}
