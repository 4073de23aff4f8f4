package com.cydetia.swing.event;

import java.util.EventListener;

/**
 * Hears that the state of an object changed.
 */
public interface ChangeListener extends EventListener {

    void stateChanged(ChangeEvent e);
}
