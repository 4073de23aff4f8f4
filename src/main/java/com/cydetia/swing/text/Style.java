package com.cydetia.swing.text;

import com.cydetia.swing.event.ChangeListener;

/**
 * Named attributes, such as a style sheet rule, whose changes can be heard.
 */
public interface Style extends MutableAttributeSet {

    String getName();

    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);
}
