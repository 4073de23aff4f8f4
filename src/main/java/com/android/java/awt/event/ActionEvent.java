/*
 * Immutable action event carrying an id, a command string and a modifier mask, with the source
 * kept by EventObject.
 */
package com.android.java.awt.event;

import java.util.EventObject;

/**
 * Tells a listener that an action happened: which command, with which modifier keys.
 */
public class ActionEvent extends EventObject {
    public static final int ACTION_PERFORMED = 1001;

    private final int id;
    private final String actionCommand;
    private final int modifiers;

    public ActionEvent(Object source, int id, String command) {
        // Without explicit modifiers the mask is 0.
        this(source, id, command, 0);
    }

    public ActionEvent(Object source, int id, String command, int modifiers) {
        super(source);
        this.id = id;
        this.actionCommand = command;
        this.modifiers = modifiers;
    }

    public int getID() {
        return id;
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public int getModifiers() {
        return modifiers;
    }
}
