package com.android.java.awt.image.renderable;

/**
 * An image that can be rendered at any resolution.
 */
public interface RenderableImage {
}
