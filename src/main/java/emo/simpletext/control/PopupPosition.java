package emo.simpletext.control;

/**
 * The y of the point the text view's copy/paste popup is shown at (SimpleTextView.processPopupMenu,
 * with the mouse manager's x). No line sets it: that path is reached only through
 * MouseInputHandler's popupRunnable, which only setPopupPending/updatePopup post, and nothing calls
 * those.
 */
public class PopupPosition {

    public static float lastY;
}
