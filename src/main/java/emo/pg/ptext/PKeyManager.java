/*
 * Resolves key strokes to text actions for a view. Each action is created on first use through the
 * inherited createAction and cached by key stroke for later calls. The form that takes an editor
 * context builds PAction instances, and the two-argument form returns null.
 */
package emo.pg.ptext;

import app.editor2.EditorContext;

import com.cydetia.swing.KeyStroke;

import emo.simpletext.control.KeyActionHandler;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.WpShortcutControl;

import java.util.Hashtable;

/**
 * 文本快捷键管理类。
 */
public final class PKeyManager extends WpShortcutControl {

    /**
     * 存放Key-Action的表
     */
    private Hashtable keyActionMap;

    private Hashtable getKeyActionMap() {
        if (keyActionMap == null) {
            keyActionMap = new Hashtable();
        }
        return keyActionMap;
    }

    /**
     * 返回与keyStroke对应的Action
     */
    public KeyActionHandler getAction(KeyStroke keyStroke, SimpleTextView word) {
        KeyActionHandler operate = (KeyActionHandler) getKeyActionMap().get(keyStroke);
        if (operate == null) {
            // A null from createAction is not cached, so that stroke is tried again on each call.
            operate = createAction(keyStroke, word);
            if (operate != null) {
                getKeyActionMap().put(keyStroke, operate);
            }
        }
        return operate;
    }

    public KeyActionHandler newAction(int actionType, int control) {
        return null;
    }

    @Override
    public KeyActionHandler newAction(int actionType, int control, EditorContext core) {
        return new PAction(actionType, control);
    }
}
