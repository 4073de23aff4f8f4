package emo.table.view;

import java.util.ArrayList;

/**
 * The row views of one table in row order, kept by its TableViewStrategy (FTView.constructTableView
 * fills a new list for every rebuild).
 */
public class RowViewList {
    private final ArrayList<TableChildView> rows;

    public RowViewList(int capacity) {
        rows = new ArrayList<>(Math.max(capacity, 0));
    }

    public int getSize() {
        return rows.size();
    }

    /** The row at index, or null outside the list. */
    public TableChildView get(int index) {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    public void add(TableChildView row) {
        rows.add(row);
    }

    public void add(int index, TableChildView row) {
        rows.add(index, row);
    }

    public TableChildView remove(int index) {
        return rows.remove(index);
    }

    public int indexOf(TableChildView row) {
        return rows.indexOf(row);
    }

    /** Drops the spare capacity once a rebuild has added every row. */
    public void trim() {
        rows.trimToSize();
    }

    public void clear() {
        rows.clear();
    }
}
