package emo.fc.h.effect;

import java.util.ArrayList;
import java.util.List;

import orge.dom4j.Element;

/**
 * One node of a diagram's layout definition (layoutN.xml), read by DiagramModel: a layoutNode, or
 * one of the structure elements inside it - forEach, choose and its if / else branches. Only those
 * elements become children; alg, presOf, constrLst, ruleLst and varLst are left to the element.
 * nodeType is 1 for a layoutNode, 2 for a choose, 3 for an if (a rule: func, arg, op, val, axis,
 * ptType), 4 for an else and 5 for a forEach. drawing is the node's own shape element, if any.
 */
public class LayoutNode {
    public Element element;
    public LayoutNode parent;
    public String name;
    public int nodeType;
    public Element drawing;
    public List<LayoutNode> children;
    /**
     * A layoutNode: it presents points itself.
     */
    public boolean presentation;
    /**
     * A forEach, choose, if or else: its content is laid out within the enclosing layoutNode.
     */
    public boolean sameLayout;
    /**
     * The node can lead to a drawing: it holds a shape or child nodes.
     */
    public boolean enabled;

    public LayoutNode(Element elem, LayoutNode parent) {
        this.element = elem;
        this.parent = parent;
        this.name = elem.attributeValue("name");
        this.nodeType = typeOf(elem.getName());
        this.presentation = this.nodeType == 1;
        this.sameLayout = this.nodeType >= 2;
        List list = elem.elements();
        if (list != null) {
            for (int i = 0, len = list.size(); i < len; i++) {
                Element child = (Element) list.get(i);
                String type = child.getName();
                if ("shape".equals(type)) {
                    if (this.drawing == null) {
                        this.drawing = child;
                    }
                } else if (typeOf(type) > 0) {
                    if (this.children == null) {
                        this.children = new ArrayList<LayoutNode>();
                    }
                    this.children.add(new LayoutNode(child, this));
                }
            }
        }
        this.enabled = this.drawing != null || (this.children != null && this.children.size() > 0);
    }

    private static int typeOf(String elementName) {
        if ("layoutNode".equals(elementName)) {
            return 1;
        } else if ("choose".equals(elementName)) {
            return 2;
        } else if ("if".equals(elementName)) {
            return 3;
        } else if ("else".equals(elementName)) {
            return 4;
        } else if ("forEach".equals(elementName)) {
            return 5;
        }
        return 0;
    }

    /** The rule's function (cnt, pos, var, ...), from an if. */
    public String function() {
        return this.element != null ? this.element.attributeValue("func") : null;
    }

    /** The variable a var rule tests. */
    public String argName() {
        return this.element != null ? this.element.attributeValue("arg") : null;
    }

    /** The rule's operator (equ, neq, gt, lt, gte, lte). */
    public String operator() {
        return this.element != null ? this.element.attributeValue("op") : null;
    }

    public String value() {
        return this.element != null ? this.element.attributeValue("val") : null;
    }

    /** The axis the rule counts along (ch, self, precedSib, followSib, ...). */
    public String axis() {
        return this.element != null ? this.element.attributeValue("axis") : null;
    }

    /** The kind of points the rule counts (node, all, ...). */
    public String ptType() {
        return this.element != null ? this.element.attributeValue("ptType") : null;
    }

    public void clear() {
        if (this.children != null) {
            for (int i = 0, len = this.children.size(); i < len; i++) {
                this.children.get(i).clear();
            }
            this.children.clear();
            this.children = null;
        }
        this.element = null;
        this.parent = null;
        this.drawing = null;
    }
}
