package emo.wp.control;

import android.view.KeyEvent;

/**
 * Maps an arrow key to the direction that EditorController.nudgeObjects takes:
 * 0 left, 1 right, 2 up, 3 down; -1 for any other key.
 */
public final class NudgeKeys {
    private NudgeKeys() {
    }

    public static int keyDiversion(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 0;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 1;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 2;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 3;
            default:
                return -1;
        }
    }
}
