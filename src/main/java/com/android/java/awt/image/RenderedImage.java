package com.android.java.awt.image;

/**
 * An image whose pixels already exist.
 */
public interface RenderedImage {
}
