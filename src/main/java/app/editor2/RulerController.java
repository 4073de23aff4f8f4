/*
 * Controls a ruler: start and stop, unit, orientation, offset, margins, lock and enabled state.
 * The ruler parts come from getRuler and getStatusBar, which both return RulerControl, and from
 * getRulerModel and getRulerPanel, which both return RulerPanel. getCallback hands out the
 * RulerCallback, whose onRulerEvent receives a RulerControl.
 */
package app.editor2;

import emo.simpletext.control.RulerControl;

public interface RulerController extends Disposable2 {
    void start();
    void setStatus(String pStatus);
    void stop();
    void setUnit(int pUnit);
    RulerControl getRuler();
    /** The part that shows the status the text view reports (the protected state). */
    RulerControl getStatusBar();
    RulerPanel getRulerModel();
    void reset();
    void setVertical(boolean pVertical);
    void setHorizontal(boolean pHorizontal);
    RulerCallback getCallback();
    void setOffset(long pOffset);
    boolean isActive();
    void update();
    RulerPanel getRulerPanel();
    void setMarginsShown(boolean pShown);
    void repaint();
    boolean isScrolling();
    void lock();
    void setLocked(boolean pLocked);
    void setEnabled(boolean pEnabled);
    void dispose();
    void fireRulerEvent();
}
