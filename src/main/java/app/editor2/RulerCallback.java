package app.editor2;

import emo.simpletext.control.TextWriter;

/**
 * Receives the TextWriter, the same type that RulerController.getRuler returns.
 */
public interface RulerCallback {
    void onRulerEvent(TextWriter pWriter);
}
