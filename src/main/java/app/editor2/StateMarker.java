/*
 * Empty interface with no methods; RulerPanel.addListener takes instances of it.
 */
package app.editor2;

public interface StateMarker {
}
