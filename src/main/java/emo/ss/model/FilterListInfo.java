package emo.ss.model;

import java.util.Vector;

/**
 * What a pivot field's filter list shows, as FilterListHandler.buttonProcessed fills it from the
 * current field: sort mode (2 for a date field), level (the field's sort order - 1), box type (9
 * list, 10 marked), filter type (the rule's format, 0 none), format index (with whether it
 * applies), the item labels and the selected item indexes, the field name, the names of the fields
 * to choose between (null with one field), multi-select and whether the field is filtered.
 */
public class FilterListInfo {
    private int compare;
    private int level;
    private int page;
    private int row;
    private int size;
    private boolean sizeSet;
    private Vector<String> items;
    private int[] indexes;
    private String title;
    private String[] names;
    private boolean visibility;
    private boolean flag;

    public void setCompare(int compare) {
        this.compare = compare;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setSize(int size, boolean set) {
        this.size = size;
        this.sizeSet = set;
    }

    public void setItems(Vector<String> items) {
        this.items = items;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
