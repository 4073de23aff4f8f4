package orge.dom4j;

/**
 * A CDATA section of the office XML tree.
 */
public interface CDATA extends Node, org.dom4j.CDATA {
}
