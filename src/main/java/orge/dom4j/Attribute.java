package orge.dom4j;

/**
 * An attribute whose value is escaped on output unless escaping is turned off.
 */
public interface Attribute extends Node, org.dom4j.Attribute {

    void setEscapeText(boolean escape);

    boolean isEscapeText();
}
