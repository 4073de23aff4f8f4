package emo.interfaces.ss;

public interface PairCallback {

    /**
     * Reports a single move in one call, carrying both the old and the new index.
     */
    public void onChanged(int oldIndex, int newIndex);

    /** The same change, under the name some callers use. */
    default void onCellChanged(int oldIndex, int newIndex) {
        onChanged(oldIndex, newIndex);
    }


}
