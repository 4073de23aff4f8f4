/*
 * Static helpers that report whether Alt, Ctrl or Shift was held during a key event, each asking
 * the event directly.
 */
package emo.wp.control;

import android.view.KeyEvent;

public class KeyModifiers {

    public static boolean isAltDown(KeyEvent keyEvent) {
        return keyEvent.isAltPressed();
    }

    public static boolean isCtrlDown(KeyEvent keyEvent) {
        return keyEvent.isCtrlPressed();
    }

    public static boolean isShiftDown(KeyEvent keyEvent) {
        return keyEvent.isShiftPressed();
    }
}
