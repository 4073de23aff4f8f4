package com.android.java.awt;

/**
 * Turns a shape's outline into the area that drawing the outline covers.
 */
public interface Stroke {

    Shape createStrokedShape(Shape p);
}
