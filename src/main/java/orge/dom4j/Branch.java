package orge.dom4j;

import java.util.List;

/**
 * A node that holds other nodes (an element or a document).
 */
public interface Branch extends Node, org.dom4j.Branch {

    @Override
    Node node(int index);

    @Override
    Element addElement(String name);

    @Override
    Element addElement(org.dom4j.QName qname);

    @Override
    Element addElement(String qualifiedName, String namespaceURI);

    @Override
    List content();

    /**
     * Adds a text node.
     */
    Branch addText(String text);

    /**
     * The child nodes. With live false the branch's own backing list is returned, without the
     * notifying wrapper that content() puts around it; removing a node from that list takes it out
     * of the tree while the node keeps its parent.
     */
    List content(boolean live);

    /**
     * Removes every child node; attributes stay.
     */
    void removeAllChild();
}
