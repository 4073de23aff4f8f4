package orge.dom4j;

/**
 * A text node, escaped on output unless escaping is turned off.
 */
public interface Text extends Node, org.dom4j.Text {

    boolean isEscapeText();
}
