/*
 * Marker interface that adds nothing to the selection-change listener it extends.
 */
package emo.ss.model.listener;

import emo.ss.model.event.SelectionChangeListener;

public interface SheetListener extends SelectionChangeListener {
}
