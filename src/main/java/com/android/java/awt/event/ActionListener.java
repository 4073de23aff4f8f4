/*
 * Single-method callback that handles an ActionEvent passed to it.
 */
package com.android.java.awt.event;

import java.util.EventListener;

/**
 * Receives action events.
 */
public interface ActionListener extends EventListener {

    void actionPerformed(ActionEvent e);
}
