package emo.ss.ctrl;

/**
 * Whether the active sheet is protected (1) or not (0), as the sheet view last saw it: refreshed
 * when the selection or the active sheet changes.
 */
public class ProtectState {

    public static int sheetProtected;
}
