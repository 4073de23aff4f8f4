/*
 * Holds one watched range together with a singly linked list of the listeners that depend on it,
 * each optionally tagged with the worksheet in which the dependency was registered. RangeIndex
 * builds a one-node chain per registration and, when a chain with an equal range already exists,
 * merges the new head node into it through insert. remove unlinks one matching node, and
 * RangeIndex drops the chain once head becomes null. Node matching goes through sameNode and
 * sameTarget, which compare sheets by identity and listeners by identity or by kind-specific
 * fields.
 */
package emo.ss.calc.recalc;

import app.calc.TableEntry;
import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.RangeHolder;
import emo.ss.model.data.SharedData;

/**
 * Recalc链
 *
 */
public class RecalcChain {

    /**
     * 依赖关系链
     */
    ChainNode head;

    /**
     * 此链对应的range
     */
    BasicRange range;

    /**
     * Starts the chain with exactly one node: a null sheet yields a plain ChainNode, otherwise a
     * SheetNode, which later affects matching in sameNode and remove.
     */
    RecalcChain(BasicRange r, Worksheet wksht, RecalcListener depend) {
        range = r;
        if (wksht == null) {
            head = new ChainNode(null, depend);
        } else {
            //SheetNode是ChainNode的子类
            head = new SheetNode(null, wksht, depend);
        }
    }

    /**
     * 判断两个节点是否相同：sheet不同时不同，否则比较其关联的目标
     */
    private boolean sameNode(ChainNode tail, ChainNode node) {
        // Different sheets never match; when only one node carries a sheet, or neither does, the
        // sheet is ignored and only the listeners are compared.
        if (tail instanceof SheetNode && node instanceof SheetNode
                && ((SheetNode) tail).sheet != ((SheetNode) node).sheet) {
            return false;
        }
        return sameTarget(tail.listener, node.listener);
    }

    /**
     * 判断两个节点是否在同一个目标上，即相关性目标相同
     *
     * @param n1 节点1
     * @param n2 节点2
     * @return 如果两个节点在同一个目标上，返回true，否则返回false
     */
    private boolean sameTarget(RecalcListener n1, RecalcListener n2) {
        // Identity first, then kind-specific equality; listeners of different kinds never match.
        // TableEntry listeners match on equal corner coordinates, and RangeListener ones need the
        // same sheet object and index, with ranges compared only when the first listener's
        // checkRange is set.
        if (n1 == n2) {
            return true;
        }
        if (n1 instanceof RangeHolder && n2 instanceof RangeHolder) {
            return ((RangeHolder) n1).equals((RangeHolder) n2);
        }
        if (n1 instanceof TableEntry && n2 instanceof TableEntry) {
            TableEntry area1 = (TableEntry) n1;
            TableEntry area2 = (TableEntry) n2;
            return area1.getStartRow() == area2.getStartRow()
                    && area1.getStartColumn() == area2.getStartColumn()
                    && area1.getEndRow() == area2.getEndRow()
                    && area1.getEndColumn() == area2.getEndColumn();
        }
        if (n1 instanceof RangeListener && n2 instanceof RangeListener) {
            RangeListener listener1 = (RangeListener) n1;
            RangeListener listener2 = (RangeListener) n2;
            if (listener1.sheet == listener2.sheet && listener1.index == listener2.index) {
                if (listener1.checkRange) {
                    return listener1.range.equals(listener2.range);
                }
                return true;
            }
        }
        return false;
    }

    void insert(ChainNode node, boolean insertAnySituation) {
        // Unless insertAnySituation is set, a node matching one already in the chain is not added
        // and DepUtil.markTraced() is called instead; otherwise it is pushed at the head, so the
        // newest listener comes first.
        if (!insertAnySituation) {
            ChainNode node_in_chain = head;
            while (node_in_chain != null) {
                if (RecalcChain.this.sameNode(node, node_in_chain)) {
                    DepUtil.markTraced();
                    return;
                }
                node_in_chain = node_in_chain.next;
            }
        }
        node.next = head;
        head = node;
    }

    void remove(Worksheet wksht, RecalcListener depend) {
        ChainNode node = head;
        ChainNode preNode = null;
        while (node != null) {
            Worksheet curNodewsht = (node instanceof RecalcChain.SheetNode)
                    ? ((RecalcChain.SheetNode) node).sheet : null;
            RecalcListener targetOfNode = node.listener;
            // A node matches when its sheet, null for a plain ChainNode, is the same object as
            // wksht and its listener matches depend. Only the first match is unlinked, and nothing
            // changes when none matches.
            if (curNodewsht == wksht
                    && RecalcChain.this.sameTarget(depend, targetOfNode)) {
                //找到匹配的node
                if (head == node) {
                    head = node.next;
                } else {
                    preNode.next = node.next;
                }
                return;
            }
            preNode = node;
            node = node.next;
        }
    }

    @Override
    public String toString() {
        // Returns null rather than text when no range is set.
        if (range == null) {
            return null;
        }
        return range.toString();
    }

    /**
     * DepChain 基本节点
     * 记录插入node在节点链中的位置
     * 记录插入node的相关依赖关系
     *
     */
    static class ChainNode {

        /**
         * 链中的下一个节点
         */
        ChainNode next;
        //关联的目标node
        RecalcListener listener;

        ChainNode(ChainNode nxt, RecalcListener gn) {
            next = nxt;
            listener = gn;
        }
    }

    /**
     * SheetNode继承自ChainNode
     * 另外记录节点所在的sheet
     */
    static class SheetNode extends ChainNode {

        /**
         * node做相关性计算操作所在sheet
         */
        Worksheet sheet;

        SheetNode(ChainNode nxt, Worksheet wksht,
                  RecalcListener gn) {
            super(nxt, gn);
            sheet = wksht;
        }
    }

    /**
     * Singly linked entry pairing a sheet with a range and an active flag; the no-argument form
     * starts with no successor, no sheet, a new BasicRange and active set.
     */
    static class ListEntry {

        ListEntry next;
        Worksheet sheet;
        BasicRange range;
        boolean active;

        ListEntry() {
            this.next = null;
            this.sheet = null;
            this.range = new BasicRange();
            this.active = true;
        }

        ListEntry(ListEntry nxt, Worksheet wksht, BasicRange range, boolean active) {
            this.next = nxt;
            this.sheet = wksht;
            this.range = range;
            this.active = active;
        }
    }

    /**
     * Listener matched in sameTarget by sheet identity and index; its range counts only when
     * checkRange is set on the listener compared first.
     */
    static class RangeListener implements RecalcListener {

        BasicRange range;
        SharedData sheet;
        int index;
        boolean checkRange;

        RangeListener(BasicRange range, SharedData sheet, int index, boolean checkRange) {
            this.range = range;
            this.sheet = sheet;
            this.index = index;
            this.checkRange = checkRange;
        }
    }
}
