package emo.ss.ctrl;

/**
 * Options of content inserted at a sheet's active cell (SheetPane.insertContents: pictures and
 * media handed in by file path).
 */
public final class InsertOptions {

    /**
     * The undo name such an insert is recorded under: "插入对象" (insert object), one of the names
     * UndoHelper.createStateEdit wraps in a state edit that restores the shape selection.
     */
    public static final String mode = "\u63d2\u5165\u5bf9\u8c61";

    private InsertOptions() {
    }
}
