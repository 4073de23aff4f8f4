/*
 * A panel that refreshes, accepts StateMarker listeners, and reports or sets whether it shows.
 */
package app.editor2;

public interface RulerPanel {
    void refresh();
    void addListener(StateMarker pListener);
    boolean isShowing();
    void setShowFlag(boolean pShow);
}
