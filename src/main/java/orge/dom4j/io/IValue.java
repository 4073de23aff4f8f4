package orge.dom4j.io;

import java.nio.charset.CharsetEncoder;

import orge.dom4j.Attribute;

/**
 * The value of a compound attribute: an ordered list of name:value pairs turned into one text,
 * such as the declarations of an HTML style attribute or of a style rule.
 */
public interface IValue {

    /** Values are quoted only when they hold whitespace. */
    int ADD_QUOTE_IFNECESSARY = 0;

    /** Values are always quoted. */
    int ADD_QUOTE_ALWAYS = 1;

    /** Values are never quoted. */
    int ADD_QUOTE_NONE = 2;

    void addAttribute(String name, String value);

    void addAttribute(Attribute attribute);

    void replaceAttribute(String name, String value);

    void remove(int index);

    void remove(Attribute attribute);

    Attribute getAttribute(int index);

    int size();

    /** The pairs as one text, escaped for no particular charset. */
    String getValue();

    /** The pairs as one text, escaping what the encoder cannot write. */
    String getValue(CharsetEncoder encoder);

    int getQuoteStrategy();

    void setQuoteStrategy(int quoteStrategy);

    boolean isEscapeText();

    void setEscapeText(boolean escapeText);

    /**
     * In CSS mode the text is the body of a style rule: no enclosing quotes and a ';' after the
     * last pair.
     */
    boolean isCSS();

    void setCSS(boolean isCSS);
}
