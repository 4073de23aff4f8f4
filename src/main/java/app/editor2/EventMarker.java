/*
 * Declares EventMarker, an empty interface with no methods to implement.
 */
package app.editor2;

public interface EventMarker {
}
