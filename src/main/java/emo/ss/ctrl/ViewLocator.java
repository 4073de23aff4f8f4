package emo.ss.ctrl;

import android.view.View;

/**
 * Finds views by id for SheetPane.getApplicationInfo case 19 (the id travels in the high 16 bits of
 * the info id). No caller asks for case 19 yet, so this is not reached.
 */
public class ViewLocator {
    /** Whether the view, or a view inside it, carries the id. A null view holds nothing. */
    public static boolean contains(View view, int id) {
        return view != null && view.findViewById(id) != null;
    }
}
