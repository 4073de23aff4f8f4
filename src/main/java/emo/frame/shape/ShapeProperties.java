package emo.frame.shape;

/**
 * The property state of one shape while its office-drawing records are read.
 */
public class ShapeProperties implements Cloneable {
}
