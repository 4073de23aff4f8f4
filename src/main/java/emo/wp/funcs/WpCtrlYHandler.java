package emo.wp.funcs;

import emo.system.link.ClipItem;
import emo.wp.control.EWord;
import emo.wp.control.WPClipManager;

/**
 * The repeat (Ctrl+Y) record of a text view: the last repeatable command and what it applied, as
 * the commands report it - setDialogModel(type, values) after a dialog or ruler command (2
 * paragraph format, 15 tab stops, 27 symbol), copypaste(item, text) for an object pasted as a
 * clip. The view drops the record when its repeatable edit type goes back to -1 (clearData).
 */
public class WpCtrlYHandler {

    private final EWord word;
    private int type = -1;
    private Object[] values;
    private ClipItem clipItem;
    private String text;

    public WpCtrlYHandler(EWord word) {
        this.word = word;
    }

    /** Records the command of the given type and the values it applied. */
    public void setDialogModel(int type, Object... values) {
        clearData();
        this.type = type;
        this.values = values;
    }

    /**
     * Pastes the item over the view's selection and records it, with the object's text, as the
     * action to repeat.
     */
    public void copypaste(ClipItem item, String text) {
        WPClipManager.INSTANCE.paste(word, item, null);
        clearData();
        this.clipItem = item;
        this.text = text;
    }

    public void clearData() {
        type = -1;
        values = null;
        clipItem = null;
        text = null;
    }
}
