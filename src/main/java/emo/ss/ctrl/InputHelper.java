package emo.ss.ctrl;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Binds the input method to a sheet view. When the view becomes active for cell selection, the
 * input method is restarted on it, so typed text reaches the view's own input connection
 * (SheetView.onCreateInputConnection) and goes into the active cell.
 */
public final class InputHelper {

    private InputHelper() {
    }

    public static void attach(SheetView view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.restartInput(view);
        }
    }
}
