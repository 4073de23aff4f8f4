package emo.fc.export;

import java.util.List;

import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;

import org.dom4j.QName;

/**
 * Builds the elements and attributes of a UOF document. Every UOF element carries its location id
 * (uof:locID, e.g. "s0029") and, when it has attributes, the names of those attributes
 * (uof:attrList, space separated). The first letter of a location id names the element's
 * namespace: u uof, t 字 (text), s 表 (sheet), p 演 (presentation), g 图 (graphics); other ids
 * (extension elements) use uof. Attributes take the namespace of the location id or of the
 * prefix ("uof:", "u", "t" ...) that they are given.
 */
public final class XmlBuilder {

    private XmlBuilder() {
    }

    /** The namespace of a location id or prefix. */
    static Namespace namespaceOf(String locIdOrPrefix) {
        if (locIdOrPrefix == null || locIdOrPrefix.length() == 0) {
            return ExportConstants.UOF_NAMESPACE;
        }
        if (locIdOrPrefix.endsWith(":")) {
            String prefix = locIdOrPrefix.substring(0, locIdOrPrefix.length() - 1);
            Namespace[] all = {ExportConstants.UOF_NAMESPACE, ExportConstants.TEXT_NAMESPACE,
                    ExportConstants.SHEET_NAMESPACE, ExportConstants.PRESENTATION_NAMESPACE,
                    ExportConstants.GRAPHICS_NAMESPACE};
            for (Namespace ns : all) {
                if (ns.getPrefix().equals(prefix)) {
                    return ns;
                }
            }
            return ExportConstants.UOF_NAMESPACE;
        }
        switch (locIdOrPrefix.charAt(0)) {
            case 't':
                return ExportConstants.TEXT_NAMESPACE;
            case 's':
                return ExportConstants.SHEET_NAMESPACE;
            case 'p':
                return ExportConstants.PRESENTATION_NAMESPACE;
            case 'g':
                return ExportConstants.GRAPHICS_NAMESPACE;
            default:
                return ExportConstants.UOF_NAMESPACE;
        }
    }

    /**
     * A new element named name in the namespace of locId, with its uof:locID; it is added to
     * parent, or stands alone when parent is null.
     */
    public static Element addChild(Element parent, String name, String locId) {
        QName qname = new QName(name, namespaceOf(locId));
        Element e = parent != null ? parent.addElement(qname) : DocumentHelper.createElement(qname);
        if (locId != null) {
            e.addAttribute(new QName("locID", ExportConstants.UOF_NAMESPACE), locId);
        }
        return e;
    }

    /** addChild, and uof:attrList naming the attributes the element will carry. */
    public static Element addChildWithAttributes(Element parent, String name, String locId, String attrList) {
        Element e = addChild(parent, name, locId);
        if (attrList != null) {
            e.addAttribute(new QName("attrList", ExportConstants.UOF_NAMESPACE), attrList);
        }
        return e;
    }












    /**
     * Sets attribute name, in the namespace of locIdOrPrefix, to value as text. A null value or
     * element sets nothing.
     */
    public static void setAttribute(Element e, String locIdOrPrefix, String name, Object value) {
        if (e == null || value == null) {
            return;
        }
        e.addAttribute(new QName(name, namespaceOf(locIdOrPrefix)), String.valueOf(value));
    }



    /** A child element holding one boolean attribute (e.g. 粗体 值="true"). */
    public static Element setBooleanAttribute(Element parent, String name, String locId, String attrName,
                                              boolean value) {
        Element e = addChildWithAttributes(parent, name, locId, attrName);
        setAttribute(e, locId, attrName, value ? "true" : "false");
        return e;
    }


    /** The text of e is text (a null text clears it). */
    public static void setText(Element e, String text) {
        if (e != null) {
            e.setText(text != null ? text : "");
        }
    }



    /** child gets text; without a text (null or empty) child is taken out of parent. */
    public static void setChildText(Element parent, Element child, String text) {
        if (child == null) {
            return;
        }
        if (text == null || text.length() == 0) {
            if (parent != null) {
                parent.remove(child);
            }
        } else {
            child.setText(text);
        }
    }


    /** The first child of e whose uof:locID is locId, or null. */
    public static Element findChild(Element e, String locId) {
        if (e == null) {
            return null;
        }
        List children = e.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            if (locId.equals(child.attributeValue("locID"))) {
                return child;
            }
        }
        return null;
    }

}
