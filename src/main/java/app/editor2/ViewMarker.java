/*
 * Empty interface that declares no methods, so any class may implement it.
 */
package app.editor2;

public interface ViewMarker {
}
