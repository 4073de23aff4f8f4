/*
 * Event listener whose single callback, caretUpdate, receives a WordRange.
 */
package app.editor2;

import emo.simpletext.control.WordRange;

import java.util.EventListener;

public interface CaretListener extends EventListener {
    void caretUpdate(WordRange range);
}
