package orge.dom4j;

import java.util.List;

/**
 * An element of the office XML tree. Besides dom4j's element it knows the conditional blocks and
 * style rules that the HTML export writes, per-node escaping, and case-insensitive attribute
 * look-ups for HTML input.
 */
public interface Element extends Branch, org.dom4j.Element {

    @Override
    Element addAttribute(String name, String value);

    @Override
    Element addAttribute(org.dom4j.QName qName, String value);

    /**
     * Adds or replaces an attribute; escape false writes the value exactly as given.
     */
    Element addAttribute(String name, String value, boolean escape);

    @Override
    Element addText(String text);

    /**
     * Adds a text node; escape false writes the text exactly as given (markup, style sheet text,
     * runs of spaces).
     */
    Element addText(String text, boolean escape);

    @Override
    Element addCDATA(String cdata);

    @Override
    Element addComment(String comment);

    @Override
    Element addNamespace(String prefix, String uri);

    @Override
    Element addEntity(String name, String text);

    @Override
    Element element(String name);

    @Override
    Element element(org.dom4j.QName qName);

    @Override
    List elements();

    @Override
    List elements(String name);

    @Override
    List elements(org.dom4j.QName qName);

    @Override
    Attribute attribute(int index);

    @Override
    Attribute attribute(String name);

    @Override
    Attribute attribute(org.dom4j.QName qName);

    @Override
    Element createCopy();

    /**
     * The value of the attribute with this name, compared without case when ignoreCase is set;
     * null when there is none.
     */
    String attributeValue(String name, boolean ignoreCase);

    /**
     * Removes the first attribute with this name, compared without case when ignoreCase is set.
     */
    boolean removeAttribute(String name, boolean ignoreCase);

    /**
     * Adds a downlevel-hidden conditional comment, {@code <!--[if ...]> ... <![endif]-->}, and
     * returns it for its content. An empty condition gives a plain {@code <!-- ... -->} block.
     */
    Element addIFComment(String condition);

    /**
     * Adds a downlevel-revealed conditional block. Type 15 wraps its content in
     * {@code <![if ...]>} and {@code <![endif]>}, type 18 writes the opening mark alone and type 19
     * the closing mark alone.
     */
    Element addIFElement(String condition, short type);

    /**
     * Adds a node that is not a tag. Type 20 is a style rule: the name is the selector and the
     * attributes are its declarations.
     */
    Element addSpeicalElement(String name, short type);

    /**
     * With ignore set, the writer leaves this element's attribute values unescaped and writes its
     * content without indenting or line breaks.
     */
    void setIgnoreFormat(boolean ignore);

    boolean isIgnoreFormat();
}
