package app.editor2;

import emo.simpletext.control.RulerControl;

/**
 * Receives the RulerControl, the same type that RulerController.getRuler returns.
 */
public interface RulerCallback {
    void onRulerEvent(RulerControl pWriter);
}
