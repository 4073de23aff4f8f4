package orge.dom4j;

/**
 * A comment of the office XML tree (HTML input keeps them, as Word's conditional comments).
 */
public interface Comment extends Node, org.dom4j.Comment {
}
