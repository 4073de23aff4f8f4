/*
 * A table model for cell-watch rows built from string vectors and column names, in which every
 * cell is read-only.
 */
package emo.ss.model.data;

import com.cydetia.swing.table.DefaultTableModel;

import java.util.Vector;

public class CellWatchTableModel extends DefaultTableModel {


    public CellWatchTableModel(Vector<Vector<String>> data, Vector<String> columnNames){
        super(data,columnNames);
    }


    @Override
    public boolean isCellEditable(int i, int i1) {
        return false;
    }
}
