/*
 * Declares the writes on an attribute set: add or remove attributes singly, by names or from
 * another set, and set the resolve parent.
 */
package com.cydetia.swing.text;

import java.util.Enumeration;

/**
 * An AttributeSet that can be changed.
 */
public interface MutableAttributeSet extends AttributeSet {

    void addAttribute(Object name, Object value);

    void addAttributes(AttributeSet attributes);

    void removeAttribute(Object name);

    void removeAttributes(Enumeration<?> names);

    void removeAttributes(AttributeSet attributes);

    void setResolveParent(AttributeSet parent);
}
