package com.android.java.awt.geom;

/**
 * Thrown when a transform with a zero determinant is asked for its inverse.
 */
public class NoninvertibleTransformException extends Exception {
    public NoninvertibleTransformException(String message) {
        super(message);
    }
}
