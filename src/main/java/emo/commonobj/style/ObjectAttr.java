package emo.commonobj.style;

/**
 * The page-number start of one sheet's section in the header/footer document (attribute 144,
 * object type 0x20000040 of the section element in row 101): HeaderFooterBuilder writes it for
 * every sheet with a start number, FieldCodeWriter reads it back when it writes the sheet's page
 * setup. A fresh one is empty (no start number: 0xFFFF is written).
 */
public class ObjectAttr {

    private int index;
    private boolean empty = true;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
