/*
 * Builds Nodes from OrgBeans in passes: index by id, link each node to its parent, then apply each
 * bean's expand flag. getSortedNodes lists the roots' subtrees depth-first, opening shallow
 * levels. filterVisibleNodes keeps the nodes whose ancestors are all expanded and sets their arrow
 * icons; callers run it again after each expand change.
 */
package com.draletia.utils;

import com.draletia.bean.OrgBean;
import com.syrotro.office.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the tree of Nodes from OrgBeans and lists the nodes in display order.
 */
public class TreeHelper {

    /**
     * Only static helpers; no instances.
     */
    private TreeHelper() {
    }

    /**
     * All nodes in depth-first order. A node starts expanded when its level is below
     * defaultExpandLevel or its bean says so.
     */
    public static List<Node> getSortedNodes(List<?> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> nodes = convertDatasToNodes(datas);
        List<Node> result = new ArrayList<>();
        for (Node root : nodes) {
            // Only parentless nodes start a walk; addNode reaches their children.
            if (root.isRoot()) {
                addNode(result, root, defaultExpandLevel);
            }
        }
        return result;
    }

    /** The nodes whose ancestors are all expanded, in the same order, with their icons set. */
    public static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isParentExpand()) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    private static List<Node> convertDatasToNodes(List<?> datas) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        Map<Integer, Node> byId = new HashMap<>();
        Map<Node, Boolean> expand = new HashMap<>();
        for (Object data : datas) {
            // Any entry that is not an OrgBean stops the whole build with IllegalAccessException.
            if (!(data instanceof OrgBean)) {
                throw new IllegalAccessException("Not a tree entry: " + data);
            }
            OrgBean bean = (OrgBean) data;
            Node node = new Node(bean.getId(), bean.getpId(), bean.getLabel());
            nodes.add(node);
            // A later bean with the same id replaces the earlier one here, so children link to the
            // later node.
            byId.put(node.getId(), node);
            expand.put(node, bean.isExpand());
        }
        for (Node node : nodes) {
            Node parent = byId.get(node.getpId());
            // A pId with no matching node, such as 0, leaves the node a root, and so does a pId
            // naming the node itself.
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        // Flags go on after linking; setExpend(true) leaves the children's state alone.
        for (Node node : nodes) {
            if (expand.get(node)) {
                node.setExpend(true);
            }
        }
        return nodes;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        // Opens by level on top of the bean's flag and never closes a node; with level 1, every
        // root opens and deeper nodes keep their bean's flag.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpend(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    private static void setNodeIcon(Node node) {
        // A leaf gets -1, no icon; otherwise a down arrow when expanded and a right arrow when
        // collapsed.
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            node.setIcon(node.isExpend() ? R.drawable.yozo_office_ss_icon_arrow_down
                    : R.drawable.yozo_office_ss_icon_arrow_right);
        }
    }
}
