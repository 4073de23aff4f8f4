package orge.dom4j;

/**
 * The elements from the root down to the one being read, as handed to an ElementHandler.
 */
public interface ElementPath {

    int size();

    /** The element at this depth, 0 being the root. */
    Element getElement(int depth);

    /** The path of the current element, such as "/HTML/BODY/TABLE/TR". */
    String getPath();

    Element getCurrent();
}
