package app.ui.dialog;

import android.app.Dialog;

public class SheetDialog extends Dialog {
    /**
     * A null Context is passed to Dialog. Only subclasses can call this constructor.
     */
    protected SheetDialog() {
        super(null);
    }
}
