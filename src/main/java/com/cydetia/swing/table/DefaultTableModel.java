package com.cydetia.swing.table;

import java.util.Vector;

/**
 * A table of rows (vectors of cell values) under named columns. Every cell can be edited unless
 * a subclass says otherwise.
 */
public class DefaultTableModel {

    protected Vector<Vector<Object>> dataVector;
    protected Vector<Object> columnIdentifiers;

    public DefaultTableModel() {
        this(0, 0);
    }

    public DefaultTableModel(int rowCount, int columnCount) {
        dataVector = new Vector<>();
        columnIdentifiers = new Vector<>();
        columnIdentifiers.setSize(columnCount);
        setRowCount(rowCount);
    }

    @SuppressWarnings("unchecked")
    public DefaultTableModel(Vector<?> data, Vector<?> columnNames) {
        dataVector = new Vector<>();
        if (data != null) {
            for (Object row : data) {
                dataVector.add(new Vector<Object>((Vector<Object>) row));
            }
        }
        columnIdentifiers = columnNames == null ? new Vector<>() : new Vector<Object>(columnNames);
        justifyRows(0, dataVector.size());
    }

    public int getRowCount() {
        return dataVector.size();
    }

    public int getColumnCount() {
        return columnIdentifiers.size();
    }

    public String getColumnName(int column) {
        Object id = column < columnIdentifiers.size() ? columnIdentifiers.get(column) : null;
        return id == null ? "" : id.toString();
    }

    public Object getValueAt(int row, int column) {
        return dataVector.get(row).get(column);
    }

    public void setValueAt(Object value, int row, int column) {
        dataVector.get(row).set(column, value);
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public void addColumn(Object columnName) {
        columnIdentifiers.add(columnName);
        justifyRows(0, dataVector.size());
    }

    public void addRow(Object[] rowData) {
        Vector<Object> row = new Vector<>();
        if (rowData != null) {
            for (Object value : rowData) {
                row.add(value);
            }
        }
        dataVector.add(row);
        justifyRows(dataVector.size() - 1, dataVector.size());
    }

    public void removeRow(int row) {
        dataVector.remove(row);
    }

    public void setRowCount(int rowCount) {
        int old = dataVector.size();
        dataVector.setSize(rowCount);
        justifyRows(old, rowCount);
    }

    /**
     * Tells the table's listeners that every cell may have changed. Nothing registers a listener
     * on these models (the views read them when they draw), so there is no one to tell.
     */
    public void fireTableDataChanged() {
    }

    public Vector<Vector<Object>> getDataVector() {
        return dataVector;
    }

    /** Gives each row in [from, to) one cell per column. */
    private void justifyRows(int from, int to) {
        for (int i = from; i < to; i++) {
            if (dataVector.get(i) == null) {
                dataVector.set(i, new Vector<>());
            }
            dataVector.get(i).setSize(getColumnCount());
        }
    }
}
