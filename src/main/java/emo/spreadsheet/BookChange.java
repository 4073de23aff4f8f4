/*
 * Carries one workbook change: an index, a value and the affected sheets. Index and sheets are set
 * only within the package, while value has a public setter.
 */
package emo.spreadsheet;

import emo.interfaces.ss.Worksheet;

public class BookChange{

    private int index;

    private Object value;

    private Worksheet[] sheets;

    public int getIndex() {
        return index;
    }

    public Object getValue() {
        return value;
    }

    public Worksheet[] getSheets() {
        return sheets;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    void setSheets(Worksheet[] list) {
        this.sheets = list;
    }
}
