package com.draletia.bean;

/**
 * One entry of a tree before it is built: its id, its parent's id (0 for a top-level entry), its
 * label and whether it starts expanded.
 */
public class OrgBean {

    private final int id;
    private final int pId;
    private final String label;
    private final boolean expand;

    public OrgBean(int id, int pId, String label, boolean expand) {
        this.id = id;
        this.pId = pId;
        this.label = label;
        this.expand = expand;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getLabel() {
        return label;
    }

    public boolean isExpand() {
        return expand;
    }
}
