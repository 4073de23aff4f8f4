package com.cydetia.swing;

/**
 * A picture of a fixed size, such as an ImageIcon.
 */
public interface Icon {

    int getIconWidth();

    int getIconHeight();
}
