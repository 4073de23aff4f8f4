package emo.doors;

/**
 * A list of cell-object indexes of one kind (for a chart, the kind-49 shape objects it draws),
 * kept itself as a kind-95 cell object of the sheet.
 */
public class IndexList implements DoorsAttribute {

    /** The cell-object kind the indexes point at. */
    private final int itemKind;

    private int[] indexes;

    public IndexList(int itemKind, int[] indexes) {
        this.itemKind = itemKind;
        this.indexes = indexes;
    }

    public int getItemKind() {
        return itemKind;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    /** The indexes, as getIndexes. */
    public int[] getItems() {
        return indexes;
    }

    @Override
    public int getDoorsObjectType() {
        return 95;
    }

    @Override
    public int getInternalType() {
        return 95;
    }

    @Override
    public void adjustAfterSave(DoorsSheet sheet, int row, int col) {
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int row, int col) {
    }

    @Override
    public void adjustBeforeSave(DoorsSheet sheet, int row, int col) {
    }

    @Override
    public void prepareMove(DoorsSheet sheet, int s1, DoorsSheet sheet2, int s2, int s3, int s4) {
    }

    @Override
    public byte[] getBytes(DoorsSheet sheet, int row) {
        return null;
    }

    @Override
    public DoorsAttribute clone(DoorsSheet sheet, int r1, DoorsSheet sheet2, int r2, int r3) {
        return (DoorsAttribute) clone();
    }

    /** A copy with its own index array. */
    @Override
    public Object clone() {
        return new IndexList(itemKind, indexes == null ? null : indexes.clone());
    }

    @Override
    public void clear(DoorsSheet sheet, int row, int col) {
        indexes = null;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }
}
