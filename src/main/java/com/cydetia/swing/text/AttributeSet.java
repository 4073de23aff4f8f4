package com.cydetia.swing.text;

import java.util.Enumeration;

/**
 * Named attributes, read-only; a value missing here is looked up in the resolve parent.
 */
public interface AttributeSet {

    int getAttributeCount();

    boolean isDefined(Object attrName);

    boolean isEqual(AttributeSet attr);

    AttributeSet copyAttributes();

    Object getAttribute(Object key);

    Enumeration<?> getAttributeNames();

    boolean containsAttribute(Object name, Object value);

    boolean containsAttributes(AttributeSet attributes);

    AttributeSet getResolveParent();
}
