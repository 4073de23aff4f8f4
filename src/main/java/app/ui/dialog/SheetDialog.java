package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class SheetDialog extends Dialog {
    /**
     * The context is passed to Dialog, which takes its theme and window from it. Only subclasses
     * can call this constructor.
     */
    protected SheetDialog(Context context) {
        super(context);
    }
}
