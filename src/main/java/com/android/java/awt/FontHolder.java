package com.android.java.awt;

/**
 * Something that carries a font, such as the base text attributes of a chart.
 */
public interface FontHolder {

    Object getFont();
}
