package emo.fc.h.effect;

import orge.dom4j.Element;

/**
 * A filter ShapeImporter consults before it reads a VML shape element: while active, an element
 * it rejects is not read, added or registered. Nothing in the program sets one on the importer,
 * so every shape is read until something does.
 */
public abstract class ShapeSkipFilter {

    /** Whether the filter is consulted at all. */
    public boolean active;

    /** True when the shape element is to be left out of the read. */
    public abstract boolean shouldSkip(Element element);
}
