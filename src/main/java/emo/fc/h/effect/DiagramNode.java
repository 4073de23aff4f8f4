/*
 * Builds an in-memory node from one XML element and links such nodes together. The constructor
 * maps the element's type attribute to a numeric code from 1 to 6, falling back to 2. By that code
 * it chooses which child elements and attributes to keep: configuration attributes, placeholder
 * flags, text and shape-property elements, or presentation attributes and layout variables. Later
 * calls wire nodes together. Each link or add method checks both nodes' type codes and silently
 * ignores pairings it does not accept. The three index-based add methods share one slot rule, and
 * clear nulls the fields and calls dispose on the held elements.
 */
package emo.fc.h.effect;

import java.util.ArrayList;
import java.util.List;

import emo.fc.image.BorderTypes;

import orge.dom4j.Element;

public class DiagramNode {
    private DiagramNode parentNode;
    private DiagramNode peerNode;
    private String animLevel;
    private String animOne;
    private String bulletEnabled;
    private String chMax;
    private String chPref;
    private String direction;
    private String hierBranch;
    private String orgChart;
    private String resizeHandles;
    private DiagramNode prevNode;
    /**
     * Ordered child slots filled by addChild. The list is null until the first accepted add, and
     * it may hold null gaps where an index beyond the end was requested.
     */
    private List<DiagramNode> children;
    /**
     * Filled only by addSecondaryNode, so it holds only type 5 nodes and possibly null gaps. It
     * stays null on a type 5 node.
     */
    private List<DiagramNode> secondaryNodes;
    /**
     * Filled only by addTertiaryNode on a type 5 node, with nodes of any other type and possibly
     * null gaps.
     */
    private List<DiagramNode> tertiaryNodes;
    /**
     * Numeric kind code set by the constructor. It is 1 to 6 when the type attribute matches one
     * of the first six BorderTypes.nodeTypeNames entries, and otherwise stays 2. Every add and
     * attach method branches on it. Because it is public it can be changed after construction,
     * which changes what later calls accept.
     */
    public int type = 2;
    public String modelId;
    public String loType;
    public String csType;
    public String qsType;
    /**
     * True only when a prSet child of a type 1, 2 or 6 node had phldr equal to "1". Once set it is
     * never turned back to false, not even by clear.
     */
    private boolean placeholder;
    private String presAssocId;
    private String presName;
    private String presStyleLabel;
    public Element styleElement;
    public Element shapeProps;
    public Element textElement;
    private String placeholderText;

    /**
     * The node keeps the parsed element's own child elements in shapeProps, textElement and
     * styleElement, so those fields refer to the same objects as the source tree.
     */
    public DiagramNode(Element element) {
        String typeName = element.attributeValue("type");
        String[] nodeTypes = BorderTypes.nodeTypeNames;
        // Matching is exact and case-sensitive. With a missing attribute, typeName is null and
        // every equals call fails, so type stays at its default of 2.
        if (nodeTypes[0].equals(typeName)) {
            type = 1;
        } else if (nodeTypes[1].equals(typeName)) {
            type = 2;
        } else if (nodeTypes[2].equals(typeName)) {
            type = 3;
        } else if (nodeTypes[3].equals(typeName)) {
            type = 4;
        } else if (nodeTypes[4].equals(typeName)) {
            type = 5;
        } else if (nodeTypes[5].equals(typeName)) {
            type = 6;
        }
        modelId = element.attributeValue("modelId");
        List<Element> children = element.elements();
        // An element without children keeps only its type and modelId.
        if (children == null || children.size() == 0) {
            return;
        }
        int idx;
        int count;
        // Type 1 reads only prSet children. If several appear, the last one's loTypeId, csTypeId
        // and qsTypeId win, while any one with phldr "1" sets the flag.
        if (type == 1) {
            count = children.size();
            for (idx = 0; idx < count; idx++) {
                Element child = children.get(idx);
                String name = child.getName();
                if ("prSet".equals(name)) {
                    loType = child.attributeValue("loTypeId");
                    child.attributeValue("loCatId");
                    child.attributeValue("csCatId");
                    csType = child.attributeValue("csTypeId");
                    child.attributeValue("qsCatId");
                    qsType = child.attributeValue("qsTypeId");
                    if ("1".equals(child.attributeValue("phldr"))) {
                        placeholder = true;
                    }
                }
            }
        } else if (type == 2 || type == 6) {
            count = children.size();
            for (idx = 0; idx < count; idx++) {
                Element child = children.get(idx);
                String name = child.getName();
                if ("prSet".equals(name)) {
                    placeholderText = child.attributeValue("phldrT");
                    if ("1".equals(child.attributeValue("phldr"))) {
                        placeholder = true;
                    }
                } else if ("t".equals(name)) {
                    textElement = child;
                } else if ("spPr".equals(name)) {
                    shapeProps = child;
                }
            }
        } else if (type == 3 || type == 4) {
            count = children.size();
            for (idx = 0; idx < count; idx++) {
                Element child = children.get(idx);
                String name = child.getName();
                if ("t".equals(name)) {
                    textElement = child;
                } else if ("spPr".equals(name)) {
                    shapeProps = child;
                }
            }
        } else if (type == 5) {
            count = children.size();
            for (idx = 0; idx < count; idx++) {
                Element child = children.get(idx);
                String name = child.getName();
                if ("prSet".equals(name)) {
                    presAssocId = child.attributeValue("presAssocID");
                    presName = child.attributeValue("presName");
                    presStyleLabel = child.attributeValue("presStyleLbl");
                    child.attributeValue("presStyleIdx");
                    child.attributeValue("presStyleCnt");
                    child.attributeValue("coherent3DOff");
                    child.attributeValue("custAng");
                    child.attributeValue("custFlipHor");
                    child.attributeValue("custFlipVert");
                    child.attributeValue("custLinFactNeighborX");
                    child.attributeValue("custLinFactX");
                    child.attributeValue("custLinFactNeighborY");
                    child.attributeValue("custLinFactY");
                    child.attributeValue("custRadScaleInc");
                    child.attributeValue("custRadScaleRad");
                    child.attributeValue("custScaleX");
                    child.attributeValue("custScaleY");
                    child.attributeValue("custSzX");
                    child.attributeValue("custSzY");
                    child.attributeValue("custT");
                    // Layout variables and style are looked up by name inside prSet, not among the
                    // node element's direct children.
                    Element variEle = child.element("presLayoutVars");
                    if (variEle != null) {
                        parseLayoutVars(variEle);
                    }
                    Element styleEle = child.element("style");
                    if (styleEle != null) {
                        styleElement = styleEle;
                    }
                } else if ("spPr".equals(name)) {
                    shapeProps = child;
                }
            }
        }
    }

    /**
     * Stores the val attribute of each recognised layout-variable element as an unparsed string.
     * Unknown element names are skipped, and a repeated name overwrites the earlier value.
     */
    private void parseLayoutVars(Element variEle) {
        int idx;
        int size;
        Element child;
        List<Element> varEles = variEle.elements();
        if (varEles == null || varEles.size() == 0) {
            return;
        }
        size = varEles.size();
        for (idx = 0; idx < size; idx++) {
            child = varEles.get(idx);
            String name = child.getName();
            if ("animLvl".equals(name)) {
                animLevel = child.attributeValue("val");
            } else if ("animOne".equals(name)) {
                animOne = child.attributeValue("val");
            } else if ("bulletEnabled".equals(name)) {
                bulletEnabled = child.attributeValue("val");
            } else if ("chMax".equals(name)) {
                chMax = child.attributeValue("val");
            } else if ("chPref".equals(name)) {
                chPref = child.attributeValue("val");
            } else if ("dir".equals(name)) {
                direction = child.attributeValue("val");
            } else if ("hierBranch".equals(name)) {
                hierBranch = child.attributeValue("val");
            } else if ("orgChart".equals(name)) {
                orgChart = child.attributeValue("val");
            } else if ("resizeHandles".equals(name)) {
                resizeHandles = child.attributeValue("val");
            }
        }
    }

    /**
     * Records prevNode only for compatible kinds. A type 2 or 6 node accepts a predecessor of type
     * 1, 2 or 6, and a type 5 node accepts only type 5. Any other pairing leaves the existing link
     * unchanged; for example, a type 6 node given a type 3 predecessor keeps its old prevNode. The
     * argument must be non-null because its type is read first.
     */
    public void attachPrevNode(DiagramNode prevNode) {
        int prevType = prevNode.type;
        if ((type == 2
                || type == 6)
                && (prevType == 1 || prevType == 2 || prevType == 6)) {
            this.prevNode = prevNode;
        } else if (type == 5 && prevType == 5) {
            this.prevNode = prevNode;
        }
    }

    /**
     * Only a type 5 node links to a parent, and only to a parent of another type, so a type 5
     * parent is ignored. The parent is not told about this node; adding the node to the parent's
     * lists is a separate call.
     */
    public void attachParentNode(DiagramNode parent) {
        if (type == 5 && parent.type != 5) {
            this.parentNode = parent;
        }
    }

    /**
     * Accepts a child only when the kinds fit. Types 0, 3 and 4 take none, types 1, 2 and 6 take
     * children of type 2 or 6, and type 5 takes only type 5. Anything else, or a negative idx,
     * returns without change. The child's own parent link is not set here.
     */
    public void addChild(DiagramNode child, int idx) {
        int childNodeType = child.type;
        if (type == 0
                || type == 3
                || type == 4) {
            return;
        }
        if (type == 1
                || type == 2
                || type == 6) {
            if (childNodeType != 2 && childNodeType != 6) {
                return;
            }
        }
        if (type == 5 && childNodeType != 5) {
            return;
        }
        if (idx < 0) {
            return;
        }
        if (children == null) {
            children = new ArrayList<>();
        }
        // Slot rule: an idx past the end pads with nulls up to idx and then appends, an idx inside
        // the list overwrites that slot, and an idx equal to size appends. Example: on an empty
        // list, idx 2 gives [null, null, child], and a later call with idx 0 replaces the first
        // null rather than shifting the others.
        int size = children.size();
        if (idx > size) {
            for (int i = size; i < idx; i++) {
                children.add(i, null);
            }
        } else if (idx != size) {
            children.set(idx, child);
            return;
        }
        children.add(idx, child);
    }

    /**
     * Lets a node of any type other than 5 collect type 5 nodes. It uses the same null-padding
     * slot rule as addChild.
     */
    public void addSecondaryNode(DiagramNode node, int idx) {
        if (node.type != 5) {
            return;
        }
        if (type == 5) {
            return;
        }
        if (idx < 0) {
            return;
        }
        if (secondaryNodes == null) {
            secondaryNodes = new ArrayList<>();
        }
        int size = secondaryNodes.size();
        if (idx > size) {
            for (int i = size; i < idx; i++) {
                secondaryNodes.add(i, null);
            }
        } else if (idx != size) {
            secondaryNodes.set(idx, node);
            return;
        }
        secondaryNodes.add(idx, node);
    }

    /**
     * The reverse pairing of addSecondaryNode: only a type 5 node collects here, and only nodes
     * that are not type 5. It uses the same slot rule.
     */
    public void addTertiaryNode(DiagramNode node, int idx) {
        if (type != 5 || node.type == 5) {
            return;
        }
        if (idx < 0) {
            return;
        }
        if (tertiaryNodes == null) {
            tertiaryNodes = new ArrayList<>();
        }
        int size = tertiaryNodes.size();
        if (idx > size) {
            for (int i = size; i < idx; i++) {
                tertiaryNodes.add(i, null);
            }
        } else if (idx != size) {
            tertiaryNodes.set(idx, node);
            return;
        }
        tertiaryNodes.add(idx, node);
    }

    /**
     * The three lists are emptied before being dropped. A caller still holding a list from
     * getChildren, getSecondaryNodes or getTertiaryNodes therefore sees it empty, while the linked
     * nodes themselves are not cleared. The three held elements have dispose called before their
     * fields are nulled. type and placeholder keep their values.
     */
    public void clear() {
        this.animLevel = null;
        this.animOne = null;
        if (this.children != null) {
            this.children.clear();
            this.children = null;
        }
        this.chMax = null;
        this.chPref = null;
        this.csType = null;
        this.direction = null;
        this.hierBranch = null;
        this.loType = null;
        this.modelId = null;
        this.orgChart = null;
        this.prevNode = null;
        this.presAssocId = null;
        this.parentNode = null;
        this.presName = null;
        if (this.secondaryNodes != null) {
            this.secondaryNodes.clear();
            this.secondaryNodes = null;
        }
        this.presStyleLabel = null;
        this.qsType = null;
        this.resizeHandles = null;
        this.bulletEnabled = null;
        if (this.shapeProps != null) {
            this.shapeProps.dispose();
            this.shapeProps = null;
        }

        if (this.peerNode != null) {
            this.peerNode = null;
        }
        if (this.tertiaryNodes != null) {
            this.tertiaryNodes.clear();
            this.tertiaryNodes = null;
        }
        if (this.styleElement != null) {
            this.styleElement.dispose();
            this.styleElement = null;
        }
        if (this.textElement != null) {
            this.textElement.dispose();
            this.textElement = null;
        }
        this.placeholderText = null;
    }

    public String getAnimLevel() {
        return this.animLevel;
    }

    public String getAnimOne() {
        return this.animOne;
    }

    public String getChMax() {
        return this.chMax;
    }

    public String getChPref() {
        return this.chPref;
    }

    /**
     * Returns the live list, not a copy. It is null before any accepted addChild and may contain
     * null gaps.
     */
    public List<DiagramNode> getChildren() {
        return this.children;
    }

    public String getDirection() {
        return this.direction;
    }

    public String getHierBranch() {
        return this.hierBranch;
    }

    public String getOrgChart() {
        return this.orgChart;
    }

    public DiagramNode getPrevNode() {
        return this.prevNode;
    }

    public String getPresAssocId() {
        return this.presAssocId;
    }

    public DiagramNode getParentNode() {
        return this.parentNode;
    }

    public String getPresName() {
        return this.presName;
    }

    /**
     * Live list, null until addSecondaryNode accepts a node.
     */
    public List<DiagramNode> getSecondaryNodes() {
        return this.secondaryNodes;
    }

    public String getPresStyleLabel() {
        return this.presStyleLabel;
    }

    public String getResizeHandles() {
        return this.resizeHandles;
    }

    public String getBulletEnabled() {
        return this.bulletEnabled;
    }

    public DiagramNode getPeerNode() {
        return this.peerNode;
    }

    /**
     * Live list, null until addTertiaryNode accepts a node.
     */
    public List<DiagramNode> getTertiaryNodes() {
        return this.tertiaryNodes;
    }

    /**
     * Set only for type 2 and 6 nodes, from prSet's phldrT attribute.
     */
    public String getPlaceholderText() {
        return this.placeholderText;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }


    public void checkLinkType(DiagramNode preNode) {
        int preType = 0;
        if (type == 2 || type == 6) {
            preType = preNode.type;
        }
    }
}
