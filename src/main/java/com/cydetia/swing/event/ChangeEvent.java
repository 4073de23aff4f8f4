package com.cydetia.swing.event;

import java.util.EventObject;

/**
 * Tells a ChangeListener that its source changed.
 */
public class ChangeEvent extends EventObject {

    public ChangeEvent(Object source) {
        super(source);
    }
}
